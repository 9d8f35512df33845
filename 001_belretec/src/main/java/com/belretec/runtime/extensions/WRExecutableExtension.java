package com.belretec.runtime.extensions;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Base class of the classes contributed to an extension point.
 */
public abstract class WRExecutableExtension extends PlatformObject implements IExecutableExtension {

	private IConfigurationElement fConfigElement;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		fConfigElement = config;
	}

	/**
	 * @return the configuration element this contribution was created from, or null
	 */
	public IConfigurationElement getConfigurationElement() {
		return fConfigElement;
	}
}
