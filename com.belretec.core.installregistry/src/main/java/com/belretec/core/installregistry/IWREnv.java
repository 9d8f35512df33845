package com.belretec.core.installregistry;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * Interface providing environment info for workbench and/or platform's installation. 
 */
public interface IWREnv {
    
    /**
     * Returns workbench or platform environment (exported environment variables)
     * in array of strings in format "KEY=VALUE".
     *
     * @param pkg a package to use to get the environment
     * @param wksp a workspace to use to expand ${workspace_home}, or null
     * @return String array of exported environment variables.
     */
    String[] getPackageEnvironment(IWRPackage pkg, IPath wksp); 
    
    /**
     * @param name the name to look up
     * 
     * @return name of the package matching the specified name.
     */
    String getPackageName(String name);
    
    /**
     * @return all currently available packages in this installation.
     */
    IWRPackage[] getAllPackages();
    
    /**
     * @return packages that are invalid.
     */
    IWRPackage[] getInvalidPackages();
    
    /**
     * @return packages that have compatible version with this
     * workbench.
     */
    IWRPackage[] getCompatiblePackages();
    
    /**
     * @return variables defined in this package. 
     */
    Map<String, String> getVars(IWRPackage pkg);

    /**
     * Returns environment variables exported by the specified package.
     * @param pkg a package to use to get the environment variables
     * 
     * @return variables exported by this package. 
     */
    Map<String, String> getExportedVars(IWRPackage pkg);

    /**
     * @return true if there are any errors.
     */
    boolean hasErrors();
    
    /**
     * @return list of error messages.
     */
    List<String> getErrors();

    /**
     * Returns process factory to be used to execute processes based on the current environment
     * @return process factory for the current environment
     */
    IWREnvProcessFactory getProcessFactory(); 
}
