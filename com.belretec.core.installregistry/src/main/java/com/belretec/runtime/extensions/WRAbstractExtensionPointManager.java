package com.belretec.runtime.extensions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the contributions to an extension point once.
 *
 * @param <T> the type of the contributed classes
 */
public abstract class WRAbstractExtensionPointManager<T> {

	private static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$

	private Map<String, WRExecutableExtensionProxy<T>> fExtensions;

	/**
	 * @return the full id of the extension point
	 */
	protected abstract String getExtensionPointId();

	/**
	 * @return the name of the elements that contribute a class
	 */
	protected abstract String getConfigurationElementName();

	/**
	 * @return the contributions, by their id, in the order the registry gives them
	 */
	public synchronized Map<String, WRExecutableExtensionProxy<T>> getExtensions() {
		// The registry is read only on the first call, so contributions added later are not seen.
		// Being synchronized, concurrent first callers build a single map.
		if (fExtensions == null) {
			fExtensions = new LinkedHashMap<String, WRExecutableExtensionProxy<T>>();
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(getExtensionPointId())) {
				if (getConfigurationElementName().equals(element.getName())) {
					// An element without an id lands under the null key. A repeated id replaces
					// the earlier proxy but keeps its position in the LinkedHashMap.
					fExtensions.put(element.getAttribute(ATTRIBUTE_ID), new WRExecutableExtensionProxy<T>(element));
				}
			}
		}
		// This is the internal map itself, shared by all callers.
		return fExtensions;
	}
}
