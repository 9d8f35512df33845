/*
 * Minimal IWREnv with one fixed package and no errors. Every variable lookup returns the same map,
 * filled from the constructor argument, and the package environment is always empty. The process
 * factory it returns is bound to this environment when the factory supports that.
 */
package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWREnv;
import com.belretec.core.installregistry.IWREnvProcessFactory;
import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.factories.AbstractProcessFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

public class DummyWREnv implements IWREnv {

	private final WRWorkbench workbench = new WRWorkbench("", "Wind River Workbench", "", "", null);
	private final Map<String, String> defaultVars = new HashMap<String, String>();
	private final IWRInstallRegistry.IWRPackage [] fAllPackages = new IWRInstallRegistry.IWRPackage [] { workbench };

	public DummyWREnv() {
		this(null);
	}
	
	/**
	 * The entries are copied, so later changes to the caller's map are not seen; null leaves the
	 * map empty.
	 */
	public DummyWREnv(Map<String, String> defaultVars) {
		if (defaultVars != null) {
			this.defaultVars.putAll(defaultVars);
		}
	}

	@Override
	public String getPackageName( String path) {
		return "";
	}

	@Override
	public Map<String, String> getVars(IWRInstallRegistry.IWRPackage pkg) {
		return defaultVars;
	}

	@Override
	public Map<String, String> getExportedVars(IWRInstallRegistry.IWRPackage pkg) {
		return defaultVars;
	}

	@Override
	public String[] getPackageEnvironment(IWRInstallRegistry.IWRPackage pkg, IPath path) {
		// An empty array rather than null, so factories merge or concatenate only the caller's
		// entries.
		return new String[] {};
	}

	@Override
	public IWRInstallRegistry.IWRPackage[] getAllPackages() {
		// A copy is returned, so callers cannot replace the stored package.
		return Arrays.copyOf(fAllPackages, fAllPackages.length);
	}

	@Override
	public IWRInstallRegistry.IWRPackage[] getInvalidPackages() {
		// Returns null rather than an empty array, so callers must check for null.
		return null;
	}

	@Override
	public IWRInstallRegistry.IWRPackage[] getCompatiblePackages() {
		return Arrays.copyOf(fAllPackages, fAllPackages.length);
	}

	@Override
	public boolean hasErrors() {
		return false;
	}

	@Override
	public List<String> getErrors() {
		return new ArrayList<String>();
	}

	@Override
	public IWREnvProcessFactory getProcessFactory() {
		// The environment is bound only when the factory extends AbstractProcessFactory, which
		// needs it for package lookups.
		final IWREnvProcessFactory factory = WREnvProcessFactoryExtensionPointManager.getInstance().getProcessFactory();
		if (factory instanceof AbstractProcessFactory) {
			((AbstractProcessFactory)factory).setWREnv(this);
		}
		return factory;
	}

}
