package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWRInstallRegistry;

public class WRWorkbenchExtension extends WRPackage implements IWRInstallRegistry.IWRWorkbenchExtension {

	/**
	 * Constructor for WRWorkbenchExtension
	 * @param name
	 * @param label
	 * @param version
	 * @param subType
	 */
    public WRWorkbenchExtension(String name, String label, String version, 
            String subType) {
		// Not a platform. It has no BDP values and always has type "workbench-extension".
		super(name, label, version, "workbench-extension", subType);
	}
}
