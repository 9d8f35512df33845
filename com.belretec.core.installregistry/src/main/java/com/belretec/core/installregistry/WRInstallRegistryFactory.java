/*
 * Static entry points that return the shared install registry instance and build package version
 * and package key objects by delegating to the internal WRInstallRegistry implementation classes.
 */
package com.belretec.core.installregistry;

import com.belretec.core.installregistry.internal.WRInstallRegistry;

public class WRInstallRegistryFactory {

    public static IWRInstallRegistry getInstance() {
        return WRInstallRegistry.getInstance();
    }

    public static IWRInstallRegistry.IWRPackageVersion getPackageVersion(String buf) {
        return new WRInstallRegistry.WRPackageVersion(buf);
    }

    
    public static IWRInstallRegistry.IWRPackageVersion getPackageVersion(int major, int minor, int service) {
        return new WRInstallRegistry.WRPackageVersion(major, minor, service);
    }
    
    
    /**
     * Builds a key from type and subtype alone; no version is passed to it here.
     */
    public static IWRInstallRegistry.IWRPackageKey getPackageKey(String packageType, String packageSubType) {
        return new WRInstallRegistry.WRPackageKey(packageType, packageSubType);
    }

}
