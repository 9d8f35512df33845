package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWRInstallRegistry;

public class WRWorkbench extends WRPlatform implements IWRInstallRegistry.IWRWorkbench {

    /**
     * Constructor for WRWorkbench
     * @param name
     * @param label
     * @param version
     * @param subType
     * @param BDP_Dir
     */
    public WRWorkbench(String name, String label, String version,
            String subType, String BDP_Dir) {
        // Gets type "workbench". All BDP values except the directory stay null.
        super(name, label, version, "workbench", subType, BDP_Dir);
    }
}
