package com.belretec.runtime.extensions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Stands for a contributed class until it is needed, then creates it once.
 *
 * @param <T> the type of the contribution
 */
public class WRExecutableExtensionProxy<T> {

	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

	private final IConfigurationElement fConfigElement;
	private T fInstance;

	public WRExecutableExtensionProxy(IConfigurationElement configElement) {
		fConfigElement = configElement;
	}

	/**
	 * @return the contributed object, or null if it cannot be created
	 */
	@SuppressWarnings("unchecked")
	public synchronized T getInstance() {
		// A failed creation leaves fInstance null, so every later call tries again and logs again.
		if (fInstance == null) {
			try {
				// T is erased, so this cast checks nothing at run time.
				fInstance = (T) fConfigElement.createExecutableExtension(ATTRIBUTE_CLASS);
			} catch (CoreException | ClassCastException e) {
				Platform.getLog(WRExecutableExtensionProxy.class).error("Cannot create the contribution " + fConfigElement.getAttribute(ATTRIBUTE_CLASS), e); //$NON-NLS-1$
			}
		}
		return fInstance;
	}
}
