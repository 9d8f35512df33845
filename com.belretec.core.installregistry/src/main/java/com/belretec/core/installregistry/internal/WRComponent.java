/*
 * A package whose type is fixed to "component"; the other values go unchanged to WRPackage.
 */
package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWRInstallRegistry;

public class WRComponent extends WRPackage implements IWRInstallRegistry.IWRComponent {

	public WRComponent(final String name, final String label, final String version, final String subType) {
		super(name, label, version, "component", subType);
	}

}
