/*
 * Platform entry for something not installed: only name and subType are known, the type is "n/a",
 * and the label is the name followed by " [not installed]".
 */
package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWRInstallRegistry;

public class WRUnavailablePlatform extends WRPlatform implements IWRInstallRegistry.IWRUnavailablePlatorm {

    protected WRUnavailablePlatform(String name, String subType) {
        super(name, null, null, "n/a", subType, null);
    }
    
    @Override
    public String getLabel() {
        return getName() + " [not installed]";
    }

}
