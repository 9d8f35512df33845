/*
 * A package whose type is fixed to "component-extension"; the other values go unchanged to
 * WRPackage.
 */
package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWRInstallRegistry;

public class WRComponentExtension extends WRPackage implements IWRInstallRegistry.IWRComponentExtension {

	public WRComponentExtension(final String name, final String label, final String version, final String subType) {
		super(name, label, version, "component-extension", subType);
	}

}
