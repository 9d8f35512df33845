/*
 * A package whose type is fixed to "extension"; the other values go unchanged to WRPackage.
 */
package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWRInstallRegistry;

public class WRExtension extends WRPackage implements IWRInstallRegistry.IWRExtension {

	public WRExtension(final String name, final String label, final String version, final String subType) {
		super(name, label, version, "extension", subType);
	}

}
