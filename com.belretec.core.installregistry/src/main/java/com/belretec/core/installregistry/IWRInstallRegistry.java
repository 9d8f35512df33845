package com.belretec.core.installregistry;

import java.util.List;

/**
 * Workbench installation registry API.
 */
public interface IWRInstallRegistry {

    /**
     * Installation platform or workbench
     */
    public interface IWRPackage {

        /**
         * Unknown/undefined package type
         */
        public String TYPE_UNKNOWN = "";

        /**
         * Subtype for package with <code>TYPE_UNKNOWN</code> type.
         */
        public String SUBTYPE_UNKNOWN = "";
        
        
        /**
         * Package with unknown version
         */
        public String VERSION_UNKNOWN = "";
        
        /**
         * Unavailable package type
         */
        public String TYPE_UNAVAIL = "n/a";

        /**
         * @return name of this package.
         */
        public String getName();

        /**
         * @return user friendly name of this package.
         */
        public String getLabel();

        /**
         * @return version
         */
        public String getVersion();

        /**
         * @return state of the package
         */
        public int getState();
        
        /**
         * @return the base package of this package.
         */
        public IWRPackage getBasePackage();
        
        /**
         * Sets the base package.
         * @param basePackage the base package to use.
         */
        public void setBasePackage(IWRPackage basePackage);
        
        /**
         * @return package type.
         */
        public String getType();

        /**
         * @return package sub-type.
         */
        public String getSubType();
        
        /**
         * Indicates that the given activity is (or should become) associated
         * with this package.
         * 
         * @param activityId the full WR Activity wizard id.
         *          [eclipse-project-names:extensionId]
         * @param wpKey the corresponding package key.
         */
        public void addActivityId(String activityId, IWRPackageKey wpKey);
    
        /**
         * Gets all activity ids that were added via addActivityId.
         */
        public String [] getActivityIds();
        
        /**
         * @return the package key for this package
         */
        public IWRPackageKey getWRPackageKey();
        
        /**
         * @param packageKey a package key to match.
         * @return If this package can be considered to match the packageKey passed in.
         */
        public boolean matches(IWRPackageKey packageKey);
        
        
    }

    /**
     * Platform package.
     */
    public interface IWRPlatform extends IWRPackage {
        
        /**
         * Platform package type.
         */
        public String TYPE_PLATFORM = "platform";
        
        /**
         * @return BDP type: "preference", "project", "template" or null.
         */
        public String get_BDP_Type();

        /**
         * @return BDP target directory attribute value or null.
         */
        public String get_BDP_Dir();

        /**
         * @return BDP object creation command attribute value or null.
         */
        public String get_BDP_CreationCmd();

        /**
         * @return BDP sample creation command attribute value or null.
         */
        public String get_BDP_SampleCreationCmd();

        /**
         * @return BDP template creation command attribute value or null.
         */
        public String get_BDP_TemplateCreationCmd();

        /**
         * @return BDP wizard initialization command attribute value or null.
         */
        public String get_BDP_WizardInitializationCmd();

        /**
         * BDP platform type for preference
         */
        public String BDP_TYPE_PREFERENCE = "preference";

        /**
         * BDP platform type for project
         */
        public String BDP_TYPE_PROJECT = "project";

        /**
         * BDP platform type for template
         */
        public String BDP_TYPE_TEMPLATE = "template";

    }

    /**
     * Unavailable platform type (a platform that is not found in the
     * installation registry).
     */
    public interface IWRUnavailablePlatorm extends IWRPlatform {
    }

    /**
     * Workbench package.
     */
    public interface IWRWorkbench extends IWRPlatform {
        /**
         * Workbench package type.
         */
        public String TYPE_WORKBENCH = "workbench";
    }

    /**
     * Extension of either workbench or platform.
     */
    public interface IWRExtension extends IWRPackage {
        /**
         * Extension package type.
         */
        public String TYPE_EXTENSION = "extension";
    }

    /**
     * Workbench extension.
     */
    public interface IWRWorkbenchExtension extends IWRPackage {
        /**
         * Workbench extension package type.
         */
        public String TYPE_WORKBENCH_EXTENSION = "workbench-extension";
    }

    /**
     * Component.
     */
    public interface IWRComponent extends IWRPackage {
        /**
         * Component package type.
         */
        public String TYPE_COMPONENT = "component";
    }

    /**
     * Component extension.
     */
    public interface IWRComponentExtension extends IWRPackage {
        /**
         * Component extension package type.
         */
        public String TYPE_COMPONENT_EXTENSION = "component-extension";
    }

    /**
     * Compiler.
     */
    public interface IWRCompiler extends IWRPackage {
        /**
         * Compiler package type.
         */
        public String TYPE_COMPILER = "compiler";
    }

    /**
     * Identifies packages by type, subtype and version, and any of the three may be null. Because
     * it extends Comparable<Object>, compareTo takes any object, and getOrder supplies the value
     * used when ordering keys. A key may describe a range rather than one package: contains tests
     * whether another key falls inside it, and registry lookups return every package matching the
     * key.
     */
    public interface IWRPackageKey extends Comparable<Object> {

        /**
         * @see IWRPackage#TYPE_UNKNOWN
         * @return the package type or null
         */
        public String getType();

        /**
         * @see IWRPackage#SUBTYPE_UNKNOWN
         * @return the package subtype or null
         */
        public String getSubType();
        
        /**
         * Used for comparison purposes. 
         * 
         * @return the package's order. 
         */
        public int getOrder();
        
        /**
         * @see IWRPackage#VERSION_UNKNOWN
         * @return the package version or null
         */
        public String getVersion();
        
        /**
         * @return the platform version - may be null
         */
        public IWRPackageVersion getWRPackageVersion();
        
        /**
         * @return if this key contains the given package key.
         */
        public boolean contains(IWRPackageKey packageKey);

    }

    /**
     * Represents the package version.
     *  
     */
    public interface IWRPackageVersion extends Comparable<Object> {

        /**
         * Numeric parts of the version, named from most to least significant. The factory can
         * build a version from major, minor and service alone, so callers cannot rely on a patch
         * level having been passed in.
         */
        public int getMajor();
        public int getMinor();
        public int getService();
        public int getPatchLevel();
        /**
         * String form of the version. Keys compare against VERSION_UNKNOWN, so this string, not
         * the numeric parts, is what identifies an unknown version.
         */
        public String getVersion();
        
        /**
         * @return true if this version can be considered to
         * contain the version specified.
         */
        public boolean contains(IWRPackageVersion pkgVersion);
    }

    /** Platform sub-type names */
    public interface IWRDefaultPlatformSubTypes {
        /**
         * Sub-type strings as written in the registry. They are passed as the subtype argument to
         * getPlatforms, getPackages and the factory's getPackageKey, and compared against
         * IWRPackage.getSubType. Changing a value here changes which installed packages a lookup
         * selects, so values must stay exactly as they are.
         */
        public String VXWORKS = "vxworks";
        public String VXWORKS7 = "vxworks7";
        public String VX7CERT = "vx7cert";
        public String VX7653 = "vx7653";
        public String VXWORKS_55 = "vxworks55";
        public String VXWORKS_653 = "vxworks653";
        public String VXWORKS_653_3 = "vxworks653-3";
        public String VXWORKS_CERT = "vxworkscert";
        public String VXWORKS_MILS = "vxworksmils";
        public String VXWORKS_MILS_HAE = "vxworksmilshae";
        public String VTHREADS = "vthreads";
        public String WRHV = "wrhv";
        public String WRHVCERT = "wrhvcert";
        public String WINDRIVER_LINUX = "wrlinux";
        public String VXMICRO3 = "vxmicro3";
        public String DIAB = "diab";
        public String NATIVE = "native";
    }


    /**
     * @return the environment of this installation.
     */
    IWREnv getWREnv();
    
    /**
     * @return WIND_HOME absolute path.
     */
    String getWindHome();
    
    /**
     * Helper method which gives the origin of the WIND_HOME value currently
     * set.
     * 
     * @return The label associated with where the Wind Home value originated
     */
    String getWindHomeOrigin();
    
    /**
     * Helper method which gives whether we should ask the user to set the Wind Home
     * value upon Workbench Startup.
     * 
     * @return true if the user should be asked to update Wind Home when
     * the Workbench first starts up.
     */
    boolean askForWindHomeOnUIStartup();
    
    /**
     * Returns the workbench package of this installation. WindUtils uses it when no package is
     * given and also handles a null result, so callers should be ready for null.
     */
    IWRWorkbench getCurrentWorkbench();
    
    /**
     * Gets an unavailable platform for the given platform type & subtype. 
     * <p>The difference with
     * attempting to find a package is that this will return a package
     * even if it is unavailable.
     * </p>
     * @param type
     * @param subtype
     * @return the unavailable package representation, or null if such a representation
     * is not possible.
     */
    IWRPlatform getUnavailablePlatform(String type, String subtype);
    
    /**
     * @param packageKey will return a package associated with the keys type/subtype/versionRange. 
     * @param bAcceptUnknownVersions if true, unknown versions will be accepted if a matching
     * version is not found.
     * @return  array of packages that match the packageKey passed in, 
     * or empty array if the package cannot be found. 
     */
    IWRPackage[] getPackages(IWRPackageKey packageKey, boolean bAcceptUnknownVersions);

    /**
     * @param packageKeys will return a package associated with one of the keys type/subtype/versionRange. 
     * @param bAcceptUnknownVersions if true, unknown versions will be accepted if a matching
     * version is not found.
     *
     * @return array of packages that match the packageKey passed in, 
     * or empty array if the package cannot be found. 
     */
    IWRPackage[] getPackages(IWRPackageKey[] packageKeys, boolean bAcceptUnknownVersions);

    
    /**
     * Indicates if the package key represents an invalid package.
     * @param pKey - a package key instance.
     * @return true if the package key represents an invalid package,
     *  false otherwise.
     */
    boolean bIsInvalidPackage(IWRPackageKey pKey);
    
    /**
     * Method to retrieve the array of platforms (wind.platform) for the given platform type.
     * 
     * @param type of platforms. See IWRPlatform.TYPE_*
     * @return array of platforms
     */
    IWRPlatform[] getPlatforms(String type);

    /**
     * Method to retrieve the array of platforms (wind.platform) for the given platform type.
     * 
     * @param type of platforms. See IWRPlatform.TYPE_*
     * @param subtype of platform.
     * @param bAllowVxworksMap - Indicates whether vxworksmap should be used.
     * @return array of platforms
     */
    IWRPlatform[] getPlatforms(String type, String subtype, boolean bAllowVxworksMap);
    
    /**
     * Gets the packages that match the given
     * parameters. Unmatchable arguments can be passed as null.
     * @param type the package type or null.
     * @param subtype the package subtype or null.
     * @param version the package version or null - this is not a version range, but just
     * a specific version to match.
     * @param include invalid packages
     */
    IWRPackage[] getPackages(String type, String subtype, String version, boolean include);
    
    /**
     * Gets the package with the given name or null.
     */
    IWRPackage getPackageByName(String name);

    /**
     * Method to retrieve the default package for the given key.
     * 
     * @param key denotes the type and sub-type.
     * @param bAllowVxworksMap - Indicates whether vxworksmap should be used.
     * @return default packages for the given type or null
     */
    IWRPackage getDefaultPackage(IWRPackageKey key, boolean bAllowVxworksMap);

    /**
     * Method to retrieve the default platform (wind.platform) for the given
     * target architecture and operating system.
     * 
     * @param targetArchStrSet combination of target architecture name and 
     * operating system name using format: TARGET_ARCH=OS
     * @return default platform for the given target or null
     */
    IWRPlatform getDefaultPlatform(String targetArchStrSet);

    /**
     * Method to retrieve the default platform (wind.platform) for the given
     * target architecture and operating system.
     * 
     * @param targetArchStrSet combination of target architecture name and 
     * operating system name using format: TARGET_ARCH=OS
     * @param bAllowVxworksMap - Indicates whether vxworksmap should be used.
     * @return default platform for the given target or null
     */
    IWRPlatform getDefaultPlatform(String targetArchStrSet, boolean bAllowVxworksMap);

    /**
     * @return true if there are any errors.
     */
    boolean hasErrors();

    /**
     * @return list of error messages.
     */
    List<String> getErrors();

    /**
     * @return IWRPackageActivityHandler which manages the saving and 
     * retrieval of Activity associations for a Package instance.
     */
    IWRPackageActivityHandler getActivityHandler();

    /**
     * Clears the error strings.
     */
    void clearErrors();

    /**
     * @return true if the current Workbench Installation matches the one
     * set in its registry file.
     */
    public boolean isWindHomeConsistent();

    /**
     * @return If the current Workbench Installation no longer matches
     * that found in the registry file, this returns the registry value, otherwise
     * null.
     */
    public String getInconsistentWindHome();

    /**
     * @return If the workspace no longer matches
     * that found in the registry file, this returns the registry's
     * version of the workspace location, otherwise null.
     */
    public String getInconsistentWorkbenchDir();
}
