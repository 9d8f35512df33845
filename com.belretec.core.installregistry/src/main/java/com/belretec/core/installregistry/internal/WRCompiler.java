/*
 * A package whose type is fixed to "compiler"; the other values go unchanged to WRPackage.
 */
package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWRInstallRegistry;

public class WRCompiler extends WRPackage implements IWRInstallRegistry.IWRCompiler {

	public WRCompiler(final String name, final String label, final String version, final String subType) {
		super(name, label, version, "compiler", subType);
	}

}
