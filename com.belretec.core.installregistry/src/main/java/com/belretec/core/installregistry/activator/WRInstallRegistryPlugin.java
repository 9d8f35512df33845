/*
 * Bundle activator that publishes its running instance for getDefault: start runs the parent
 * start, stores the instance and then initializes product information; stop shuts the install
 * registry down before clearing the instance.
 */
package com.belretec.core.installregistry.activator;

import com.belretec.core.installregistry.internal.WRInstallRegistry;
import com.belretec.core.productinfo.WRProductInfo;
import com.belretec.runtime.activator.WRAbstractPlugin;

import org.osgi.framework.BundleContext;

public class WRInstallRegistryPlugin extends WRAbstractPlugin {

	public static final String PLUGIN_ID = "com.belretec.core.installregistry"; //$NON-NLS-1$

	/**
	 * Holds null before start and after stop, so callers of getDefault must allow for null.
	 */
	private static WRInstallRegistryPlugin plugin  = null;

	public WRInstallRegistryPlugin() {
		super();
	}

	public static WRInstallRegistryPlugin getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		WRProductInfo.init();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		WRInstallRegistry.shutdown();
		plugin = null;
		super.stop(context);
	}
}
