/*
 * Singleton that reads processFactory elements from the processFactories extension point and
 * returns the factory to use, with the default factory as fallback.
 */
package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWREnvProcessFactory;
import com.belretec.core.installregistry.factories.WREnvProcessFactory;
import com.belretec.runtime.extensions.WRAbstractExtensionPointManager;
import com.belretec.runtime.extensions.WRExecutableExtensionProxy;

import java.util.Collection;

public class WREnvProcessFactoryExtensionPointManager extends
		WRAbstractExtensionPointManager<IWREnvProcessFactory> {

	/**
	 * The holder class is initialized on the first getInstance call, so the instance is created
	 * lazily and only once.
	 */
	private static class LazyInstanceHolder {
		public static WREnvProcessFactoryExtensionPointManager fInstance = new WREnvProcessFactoryExtensionPointManager();
	}

	public static WREnvProcessFactoryExtensionPointManager getInstance() {
		return LazyInstanceHolder.fInstance;
	}

	@Override
	protected String getExtensionPointId() {
		return "com.belretec.core.installregistry.processFactories";
	}

	@Override
	protected String getConfigurationElementName() {
		return "processFactory";
	}

	/**
	 * Each proxy overwrites the result, so the last extension in iteration order wins. When there
	 * is no extension, or the last one yields null, a new default factory is created on every
	 * call.
	 */
	public IWREnvProcessFactory getProcessFactory() {
		IWREnvProcessFactory contribution = null;
		final Collection<WRExecutableExtensionProxy<IWREnvProcessFactory>> proxies = getExtensions().values();
		for (WRExecutableExtensionProxy<IWREnvProcessFactory> proxy : proxies) {
			contribution = proxy.getInstance();
		}
		if (contribution == null) {
			return new WREnvProcessFactory();
		}
		return contribution;
	}

}
