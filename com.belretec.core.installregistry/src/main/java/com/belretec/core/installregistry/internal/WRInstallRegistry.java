package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWREnv;
import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.IWRPackageActivityHandler;
import com.belretec.core.installregistry.activator.WRInstallRegistryPlugin;
import com.belretec.core.installregistry.nls.Messages;
import com.belretec.runtime.jni.Env;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.util.NLS;

/**
 * Provides facilities to get information about Wind River Workbench
 * environments, platforms and packages.
 * 
 */
@SuppressWarnings("restriction")
public class WRInstallRegistry implements IWRInstallRegistry {

	/** Variable name for the windhome */
	private static final String VARIABLE_WIND_HOME = "WIND_HOME"; //$NON-NLS-1$

	// extension points for activity handlers
	/** Identifier of the activity handler extension point */
	private static final String ACTIVITY_HANDLER_EXTENSION_ID = "com.belretec.core.installregistry.activityHandlers"; //$NON-NLS-1$

	/** Identifier of the activity handler element */
	private static final String CONFIG_ELEMENT_ACTIVITY_HANDLER = "activityHandler"; //$NON-NLS-1$

	/** Identifier of the class element */
	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

	/** Identifier of the name element */
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$

	// extension points for registering package/activity integrations
	/** Identifier of the package binding extension point */
	public static final String ACTIVITY_BINDING_EXTENSION_ID = "com.belretec.core.installregistry.packageBindings"; //$NON-NLS-1$

	/** Identifier of the activity binding element */
	public static final String CONFIG_ELEMENT_ACTIVITY_BINDING = "activityBinding"; //$NON-NLS-1$

	/** Identifier of the package element under activity binding */
	public static final String CONFIG_ELEMENT_WR_PACKAGE = "wrPackage"; //$NON-NLS-1$

	/** Identifier of the activity id attribute of the activity binding */
	public static final String ATTRIBUTE_ACTIVITY_ID = "activityId"; //$NON-NLS-1$

	// package attribute identifiers
	/** Identifier of the package type attribute */
	public static final String ATTRIBUTE_TYPE_ID = "typeId"; //$NON-NLS-1$

	/** Identifier of the sub type attribute */
	public static final String ATTRIBUTE_SUB_TYPE_ID = "subTypeId"; //$NON-NLS-1$

	/** Identifier of the package version attribute */
	public static final String ATTRIBUTE_VERSION = "version"; //$NON-NLS-1$

	/** Debug flag. */
	private static final String DEBUG = "debug/util/wrenv"; //$NON-NLS-1$

	private IWREnv fWREnv;

	private IWRWorkbench fCurrentWorkbench;

	private final HashMap<String, IWRUnavailablePlatorm> fUnavailablePlatforms = new HashMap<String, IWRUnavailablePlatorm>();

	/**
	 * The holder class creates the single instance the first time the holder is touched. The two
	 * flags live here so that the registry and the package lists are each set up once per process.
	 */
	private static final class LazyWRInstallRegistryHolder {
		public static boolean fInitialized = false;
		public static boolean fPackagesInitialized = false;
		public static final WRInstallRegistry fInstance = new WRInstallRegistry();

		public static void setPackagesInitialized(boolean bInit) {
			fPackagesInitialized = bInit;
		}
	}

	/** Cached windhome */
	private String windhome = null;

	/**
	 * Whether the user needs to be asked for the windhome when the UI is
	 * launched.
	 */
	private boolean askForWindHomeOnUIStartup = false;

	/** If the WIND Home is consistent; default is true */
	private boolean isWindHomeConsistent = true;

	/** The value of the windhome when the inconsistency problem arises */
	private String inconsistentWindHome = null;

	/** The value of the workbench installation when the inconsistency problem arises */
	private String inconsistentWorkbenchDir = null;

	/** Activity handler for managing package enable/disable */
	private IWRPackageActivityHandler fActivityHandler;

	/** Dummy activity handler */
	private IWRPackageActivityHandler fDummyActivityHandler;

	/** Have the activities been initialized? */
	private boolean fActivitiesInitialized = false;

	/** list of errors */
	private final ArrayList<String> fErrors = new ArrayList<String>();

	/**
	 * Implementation of IWRPackageKey
	 */
	public static final class WRPackageKey implements IWRPackageKey {

		/** Package type */
		private final String fType;

		/** Package sub type */
		private final String fSubType;

		/** Package order */
		private int fOrder;

		/** Package version */
		private final IWRPackageVersion fVersion;

		/**
		 * Create package key with given type and sub type.
		 * 
		 * @param type
		 *            the package type
		 * @param subType
		 *            the package sub type
		 */
		public WRPackageKey(String type, String subType) {
			this(type, subType, null);
		}

		/**
		 * Create package key with given type, sub type and version.
		 * 
		 * @param type
		 *            the package type
		 * @param subType
		 *            the package sub type
		 * @param version
		 *            the package version
		 */
		public WRPackageKey(String type, String subType, String version) {
			this(type, subType, version, null);
		}

		/**
		 * Create package key with given type, sub type, version and order.
		 * 
		 * @param type
		 *            the package type
		 * @param subType
		 *            the package sub type
		 * @param version
		 *            the package version
		 * @param order
		 *            the package order
		 */
		public WRPackageKey(String type, String subType, String version, String order) {
			// Null type and sub type become "", which contains() treats as a wildcard. Order is
			// not part of equals() or hashCode(); only compareTo() looks at it.
			fType = (type != null ? type : ""); //$NON-NLS-1$
			fSubType = (subType != null ? subType : ""); //$NON-NLS-1$
			fVersion = new WRPackageVersion(version);

			// a missing, non-numeric or non-positive order is undefined (-1)
			if (order != null) {
				// For example, "3" gives 3, while "0", "-2" and "abc" all give -1.
				try {
					fOrder = Integer.parseInt(order);
					if (fOrder <= 0) {
						fOrder = -1;
					}
				} catch (Exception e) {
					fOrder = -1;
				}
			} else {
				fOrder = -1;
			}
		}

		/**
		 * Get the package type.
		 * 
		 * @return the package type
		 */
		public String getType() {
			return fType;
		}

		/**
		 * Get the package sub type.
		 * 
		 * @return the package sub type
		 */
		public String getSubType() {
			return fSubType;
		}

		/**
		 * Get the package order.
		 * 
		 * @return the package order
		 */
		public int getOrder() {
			return fOrder;
		}

		/**
		 * Get the package version.
		 * 
		 * @return the package version
		 */
		public String getVersion() {
			return fVersion.getVersion();
		}

		/**
		 * Get the package version as a wr package version
		 * 
		 * @return the package version
		 */
		public IWRPackageVersion getWRPackageVersion() {
			return fVersion;
		}

		/*
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if ((obj == null) || !(obj instanceof IWRPackageKey)) {
				return false;
			}
			if (this == obj) {
				return true;
			}
			IWRPackageKey other = (IWRPackageKey) obj;

			if (!getType().equals(other.getType())) {
				return false;
			}
			if (!getSubType().equals(other.getSubType())) {
				return false;
			}
			if (!getWRPackageVersion().equals(other.getWRPackageVersion())) {
				return false;
			}

			return true;
		}

		/*
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// This combines the same three parts that equals() compares, so equal keys always hash
			// alike.
			return getType().hashCode() + getSubType().hashCode() + getWRPackageVersion().hashCode();
		}

		/*
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(Object obj) {
			int compare = -1;
			if (obj instanceof IWRPackageKey) {
				IWRPackageKey other = (IWRPackageKey) obj;
				compare = 0;

				if (!getType().equals(other.getType())) {
					compare = getType().compareTo(other.getType());
				} else if (!getSubType().equals(other.getSubType())) {
					compare = getSubType().compareTo(other.getSubType());
				} else if (!getWRPackageVersion().equals(other.getWRPackageVersion())) {
					compare = getWRPackageVersion().compareTo(other.getWRPackageVersion());
				}

				// a defined order takes precedence over the natural ordering
				if (getOrder() != other.getOrder()) {
					if (getOrder() > other.getOrder()) {
						return (other.getOrder() > 0) ? 1 : -1;
					} else if (getOrder() < other.getOrder()) {
						return (getOrder() > 0) ? -1 : 1;
					}
				}
			}

			return compare;
		}

		/*
		 * @see IWRPackageKey#contains(IWRPackageKey)
		 */
		public boolean contains(IWRPackageKey other) {

			if (equals(other)) {
				return true;
			}

			boolean contains = true;
			// An empty type or sub type on this key matches any value in the other key. The
			// version check uses WRPackageVersion.contains(), where undefined components act as
			// wildcards.
			contains &= (getType().equals("") || getType().equals(other.getType())); //$NON-NLS-1$
			contains &= (getSubType().equals("") || getSubType().equals(other.getSubType())); //$NON-NLS-1$
			contains &= (getVersion().equals("") || getWRPackageVersion().contains(other.getWRPackageVersion())); //$NON-NLS-1$
			return contains;
		}

		/*
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return new StringBuilder().append(fType).append("/").append(fSubType).append("/").append(fVersion).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Implementation of IWRPackageVersion
	 */
	public static final class WRPackageVersion implements IWRPackageVersion {

		/** Delimiters for version parsing */
		private static final String DELIM = ". _"; //$NON-NLS-1$

		/** Separator for version string. */
		private static final String SEPARATOR = "."; //$NON-NLS-1$

		/** String representation of a wildcard. */
		private static final String UNDEFINED = "x"; //$NON-NLS-1$

		/** Version is not defined. */
		public static final int VERSION_UNDEFINED = -1;

		/** Major version. */
		private int fMajor;

		/** Minor version. */
		private int fMinor;

		/** Service version. */
		private int fService;

		/** Patch level. */
		private int fPatchLevel;

		/** Version string. */
		private String fVersion;

		/**
		 * Constructs a package version.
		 * 
		 * @param major
		 *            the major version
		 * @param minor
		 *            the minor version
		 * @param service
		 *            the service version
		 */
		public WRPackageVersion(int major, int minor, int service) {
			fMajor = VERSION_UNDEFINED;
			fMinor = VERSION_UNDEFINED;
			fService = VERSION_UNDEFINED;
			fPatchLevel = VERSION_UNDEFINED;
			fVersion = null;

			fMajor = ((major < 0) ? VERSION_UNDEFINED : major);
			fMinor = (fMajor < 0 || minor < 0 ? VERSION_UNDEFINED : minor);
			fService = (fMajor < 0 || fMinor < 0 || service < 0 ? VERSION_UNDEFINED : service);
		}

		/**
		 * Constructs a package version.
		 * 
		 * @param major
		 *            the major version
		 * @param minor
		 *            the minor version
		 * @param service
		 *            the service version
		 * @param patchLevel
		 *            the patch level
		 */
		public WRPackageVersion(int major, int minor, int service, int patchLevel) {
			// The same cascading rule applies here as in the three-argument constructor. A
			// negative component makes every later component undefined.
			fMajor = VERSION_UNDEFINED;
			fMinor = VERSION_UNDEFINED;
			fService = VERSION_UNDEFINED;
			fPatchLevel = VERSION_UNDEFINED;
			fVersion = null;

			fMajor = ((major < 0) ? VERSION_UNDEFINED : major);
			fMinor = (fMajor < 0 || minor < 0 ? VERSION_UNDEFINED : minor);
			fService = (fMajor < 0 || fMinor < 0 || service < 0 ? VERSION_UNDEFINED : service);
			fPatchLevel = (fMajor < 0 || fMinor < 0 || fService < 0 || patchLevel < 0 ? VERSION_UNDEFINED : patchLevel);
		}

		/**
		 * Constructs a package version. Last subversion is optional, e.g. only
		 * major and minor are used.
		 * In this case the remaining subversions will be set to 0.
		 * 
		 * @param version
		 *            the version string
		 */
		public WRPackageVersion(String version) {
			fMajor = VERSION_UNDEFINED;
			fMinor = VERSION_UNDEFINED;
			fService = VERSION_UNDEFINED;
			fPatchLevel = VERSION_UNDEFINED;
			fVersion = null;
			if (version == null) {
				return;
			}

			if (version.trim().equals("")) { //$NON-NLS-1$
				return;
			}

			StringTokenizer tokenizer = new StringTokenizer(version, DELIM);
			try {
				// find major version
				if (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					fMajor = Integer.parseInt(token);
					// A negative major such as "-1" makes minor and service negative too. The
					// patch level is already -1 from above.
					if (fMajor < 0) {
						fMinor = fMajor;
						fService = fMajor;
						return;
					}
				} else {
					fMinor = VERSION_UNDEFINED;
					fService = VERSION_UNDEFINED;
					fPatchLevel = VERSION_UNDEFINED;
					return;
				}

				// find minor version
				if (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					// A token that is not a number throws here. The catch below then leaves this
					// and every later component at VERSION_UNDEFINED.
					fMinor = Integer.parseInt(token);
					if (fMinor < 0) {
						fService = fMinor;
						return;
					}
				} else {
					// only the major version is given
					fMinor = 0;
					fService = 0;
					fPatchLevel = 0;
					return;
				}

				// find service version
				if (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					fService = Integer.parseInt(token);
					if (fService < 0) {
						fPatchLevel = fService;
						return;
					}
				} else {
					// only major and minor version are given
					fService = 0;
					fPatchLevel = 0;
				}

				// find patch level
				if (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					fPatchLevel = Integer.parseInt(token);
					if (fPatchLevel < 0) {
						return;
					}
				} else {
					// no patch level given
					fPatchLevel = 0;
					return;
				}
			} catch (NumberFormatException e) {
				// components that could not be parsed stay undefined
			}
		}

		/**
		 * Return the major version component.
		 * 
		 * @return the major version
		 */
		public int getMajor() {
			return fMajor;
		}

		/**
		 * Return the minor version component.
		 * 
		 * @return the minor version
		 */
		public int getMinor() {
			return fMinor;
		}

		/**
		 * Return the service version component.
		 * 
		 * @return the service version
		 */
		public int getService() {
			return fService;
		}

		/**
		 * Return the patch level.
		 * 
		 * @return the patch level
		 */
		public int getPatchLevel() {
			return fPatchLevel;
		}

		/**
		 * Return the version.
		 * 
		 * @return the version string
		 */
		public String getVersion() {
			if (fVersion == null) {
				// The string is built once and cached. No method of this class changes the
				// components after construction, so the cache stays consistent. For example, major
				// 6, minor 9 and the rest undefined gives "6.9.x.x".
				fVersion = (fMajor > VERSION_UNDEFINED ? fMajor + "" : UNDEFINED); //$NON-NLS-1$
				fVersion += (fMinor > VERSION_UNDEFINED ? SEPARATOR + fMinor : SEPARATOR + UNDEFINED);
				fVersion += (fService > VERSION_UNDEFINED ? SEPARATOR + fService : SEPARATOR + UNDEFINED);
				fVersion += (fPatchLevel > VERSION_UNDEFINED ? SEPARATOR + fPatchLevel : SEPARATOR + UNDEFINED);
			}
			return fVersion;
		}

		/*
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if ((obj == null) || !(obj instanceof IWRPackageVersion)) {
				return false;
			}
			return getVersion().equals(((IWRPackageVersion) obj).getVersion());
		}

		/*
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return getVersion().hashCode();
		}

		/*
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(Object obj) {
			if (obj == null || !(obj instanceof IWRPackageVersion)) {
				assert (false);
				return 0;
			}

			IWRPackageVersion other = (IWRPackageVersion) obj;

			if (getMajor() != other.getMajor()) {
				return (getMajor() < other.getMajor()) ? -1 : 1;
			}
			if (getMinor() != other.getMinor()) {
				return (getMinor() < other.getMinor()) ? -1 : 1;
			}
			if (getService() != other.getService()) {
				return (getService() < other.getService()) ? -1 : 1;
			}
			if (getPatchLevel() != other.getPatchLevel()) {
				return (getPatchLevel() < other.getPatchLevel()) ? -1 : 1;
			}
			return 0;
		}

		/*
		 * @see IWRPackageVersion#contains(IWRPackageVersion)
		 */
		public boolean contains(IWRPackageVersion version) {
			if (equals(version)) {
				return true;
			}
			if (getMajor() < 0) {
				return true;
			}
			if (getMajor() == version.getMajor() && getMinor() < 0) {
				return true;
			}
			if (getMajor() == version.getMajor() && getMinor() == version.getMinor() && getService() < 0) {
				return true;
			}
			if (getMajor() == version.getMajor() && getMinor() == version.getMinor() && getService() == version.getService() && fPatchLevel < 0) {
				return true;
			}

			if (getMajor() == version.getMajor() && getMinor() == version.getMinor() && getService() == version.getService() && getPatchLevel() == version.getPatchLevel()) {
				return true;
			}

			return false;
		}

		/*
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return getVersion();
		}
	}

	/**
	 * Constructs the WR install registry.
	 */
	WRInstallRegistry() {
	}

	/**
	 * Init the registry. Initialization is done lazy. This method might take a
	 * while to execute.
	 */
	private synchronized void init() {
		// This method is synchronized, so this check also catches a second caller that passed the
		// unsynchronized test in getInstance() while the first was still working. The flag is set
		// only at the very end. If anything above throws, the next getInstance() runs init()
		// again.
		if (LazyWRInstallRegistryHolder.fInitialized) {
			return;
		}

		WREnv.DEBUG_TIMING = Boolean.valueOf(Platform.getDebugOption(WRInstallRegistryPlugin.getDefault().getUniqueIdentifier() + "/debug/wrenv/timing")); //$NON-NLS-1$

		fWREnv = null;
		askForWindHomeOnUIStartup = false;
		fErrors.clear();

		// Without a windhome, the user is asked at UI start-up, except in products whose id has
		// the "com.belretec.workbench." prefix.
		String windHome = getWindHome();
		if (windHome == null || "".equals(windHome.trim())) { //$NON-NLS-1$
			IProduct product = Platform.getProduct();
			if (product != null && product.getId().startsWith("com.belretec.workbench.")) { //$NON-NLS-1$
				// windriver workbench does not need WR
			} else {
				askForWindHomeOnUIStartup = true;
			}
		} else {
			try {
				fWREnv = new WREnv(WRInstallRegistryPlugin.getDefault().getLogManager().getLog(), windHome);
			} catch (Exception e) {
				// If creating the environment fails, the user is asked again only when the
				// windhome came from preferences. Any other failure falls back to the dummy
				// environment below and records an error.
				if ("Preferences".equals(getWindHomeOrigin())) { //$NON-NLS-1$
					askForWindHomeOnUIStartup = true;
				}
			}
		}

		// From here on fWREnv is never null. The error is recorded only when the user will not be
		// asked, so a pending prompt does not also show up as an error.
		if (fWREnv == null) {
			// no valid WREnv
			fWREnv = new DummyWREnv();
			if (!askForWindHomeOnUIStartup) {
				WRInstallRegistryPlugin.getDefault().debug("[wrenv] Falling back to dummy install registry", 0, DEBUG, 2, this); //$NON-NLS-1$
				String errMessage = NLS.bind(Messages.WRInstallRegistry_error_install_registry, windHome);
				WRInstallRegistryPlugin.getDefault().logError(errMessage, null);
				fErrors.add(errMessage);
			}
		}

		// This must run after fWREnv has been set, because it reads the current workbench from it.
		initWorkbenchEnvironment();

		LazyWRInstallRegistryHolder.fInitialized = true;
	}

	/**
	 * Get the instance of the WR install registry.
	 * 
	 * @return the install registry
	 */
	public static IWRInstallRegistry getInstance() {
		// Unsynchronized fast path. init() re-checks the flag under the lock.
		if (!LazyWRInstallRegistryHolder.fInitialized) {
			LazyWRInstallRegistryHolder.fInstance.init();
		}
		return LazyWRInstallRegistryHolder.fInstance;
	}

	/**
	 * Shutdown the registry.
	 */
	public static void shutdown() {
	}

	/*
	 * @see IWRInstallRegistry#getWindHome()
	 */
	public final String getWindHome() {
		if (windhome == null) {
			// The origin property is cleared before resolving, so it reflects only this
			// resolution. If nothing resolves, windhome stays null and the lookup is repeated on
			// the next call.
			System.clearProperty("WIND_HOME_ORIGIN"); //$NON-NLS-1$
			windhome = resolveVariable(VARIABLE_WIND_HOME);
		}
		return windhome;
	}

	/*
	 * @see IWRInstallRegistry#getWindHomeOrigin()
	 */
	public final String getWindHomeOrigin() {
		// The origin is only meaningful after a resolution has run, so this forces one first.
		if (windhome == null) {
			getWindHome();
		}
		return System.getProperty("WIND_HOME_ORIGIN"); //$NON-NLS-1$
	}

	/*
	 * @see IWRInstallRegistry#askForWindHomeOnUIStartup()
	 */
	public final boolean askForWindHomeOnUIStartup() {
		return askForWindHomeOnUIStartup;
	}

	/**
	 * Initializes packages.
	 */
	private void initPackages() {

		// Every package other than the current workbench gets that workbench as its base package.
		IWRWorkbench workbench = getCurrentWorkbench();
		IWRPackage[] allPackages = getAllPackages();
		for (IWRPackage pkg : allPackages) {
			if (pkg != workbench) {
				pkg.setBasePackage(workbench);
				WRInstallRegistryPlugin.getDefault().debug("[wrenv] installed platforms: " + pkg, 0, DEBUG, 2, this); //$NON-NLS-1$
			}
		}

		IWRPackage[] compatiblePackages = getCompatiblePackages(); //get compatible packages
		// An empty compatible list means no compatibility information is available. In that case
		// no warnings are logged, and getPackages() accepts every platform.
		if (compatiblePackages.length != 0) {
			for (int i = 0; i < allPackages.length; i++) {
				if (allPackages[i] instanceof IWRPlatform && !(allPackages[i] instanceof IWRWorkbench)) {
					boolean found = false;
					for (IWRPackage compatiblePackage : compatiblePackages) {
						if (allPackages[i] == compatiblePackage) {
							found = true;
							break;
						}
					}
					if (!found) {
						WRInstallRegistryPlugin.getDefault().logWarning(NLS.bind(Messages.WREnv_warning_package_is_not_compatible, allPackages[i]), null);
					}
				}
			}
		}

		initActivities();
	}

	/**
	 * Initializes environment with the configuration of the default workbench.
	 */
	private void initWorkbenchEnvironment() {
		IWRWorkbench workbench = getCurrentWorkbench();
		// The current workbench's exported variables become the process environment through
		// WREnv.setSystemEnv(). The debug listing below only logs them, sorted by key.
		Map<String, String> workbenchEnv = fWREnv.getExportedVars(workbench);

		if (WRInstallRegistryPlugin.getDefault().getDebugManager().isDebugSlotEnabled(0, DEBUG)) {
			WRInstallRegistryPlugin.getDefault().debug("[wrenv] using environment of " + workbench, 0, DEBUG, 2, this); //$NON-NLS-1$
			ArrayList<String> keys = new ArrayList<String>(workbenchEnv.keySet());
			Collections.sort(keys);
			for (int i = 0, sz = keys.size(); i < sz; ++i) {
				String key = keys.get(i);
				String value = workbenchEnv.get(key);
				WRInstallRegistryPlugin.getDefault().debug("[wrenv] " + key + "=" + value, 0, DEBUG, 2, this); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		WREnv.setSystemEnv(workbenchEnv);
	}

	/**
	 * Flush Caches and completely re-initialize WREnv implementation.
	 */
	public static synchronized void flushCache() {
		// This only acts on a real WREnv; the dummy environment is left alone. The
		// packages-initialized flag stays true, which is why initPackages() is called directly
		// here.
		if (getInstance().getWREnv() instanceof WREnv) {
			WRInstallRegistryPlugin.getDefault().debug("[wrenv] flush cache and re-initialize", 0, DEBUG, 2, getInstance()); //$NON-NLS-1$
			getInstance().clearErrors();
			((WREnv) getInstance().getWREnv()).flushCache();
			// the packages are read anew: choose the workbench and bind the activities again
			LazyWRInstallRegistryHolder.fInstance.fCurrentWorkbench = null;
			LazyWRInstallRegistryHolder.fInstance.fActivitiesInitialized = false;
			LazyWRInstallRegistryHolder.fInstance.initPackages();
		}
	}

	public IWREnv getWREnv() {
		return fWREnv;
	}

	public IWRWorkbench getCurrentWorkbench() {
		// The result is cached once found. With no workbench installed, it stays null and is
		// looked up again on the next call.
		if (fCurrentWorkbench == null) {
			WRInstallRegistryPlugin.getDefault().debug("[wrenv] installed workbench versions:", 0, DEBUG, 2, this); //$NON-NLS-1$
			ArrayList<WRWorkbench> workbenchCandidates = new ArrayList<WRWorkbench>(3);
			for (IWRPackage pkg : fWREnv.getAllPackages()) {
				if (pkg instanceof IWRWorkbench) {
					WRInstallRegistryPlugin.getDefault().debug("[wrenv]   " + pkg, 0, DEBUG, 2, this); //$NON-NLS-1$
					workbenchCandidates.add((WRWorkbench) pkg);
				}
			}

			if (workbenchCandidates.size() == 1) {
				fCurrentWorkbench = workbenchCandidates.get(0);
				WRInstallRegistryPlugin.getDefault().debug("[wrenv] only one valid workbench version installed", 0, DEBUG, 2, this); //$NON-NLS-1$
			} else if (workbenchCandidates.size() == 0) {
				WRInstallRegistryPlugin.getDefault().debug("[wrenv] no workbench installed!", 0, DEBUG, 2, this); //$NON-NLS-1$
			} else {
				// multiple workbenches
				String workbenchName = null;
				// With several workbenches, the one named by the package at WIND_TOOLS wins.
				// Otherwise the first after sorting is used.
				String workbenchRoot = WREnv.getEnv("WIND_TOOLS"); //$NON-NLS-1$
				if (workbenchRoot != null) {
					WRInstallRegistryPlugin.getDefault().debug(
							"[wrenv] WIND_TOOLS=" + workbenchRoot, 0, DEBUG, 2, this); //$NON-NLS-1$
					workbenchName = fWREnv.getPackageName(workbenchRoot);
				}

				if (workbenchName != null) {
					WRInstallRegistryPlugin.getDefault().debug("[wrenv] workbenchName=" + workbenchName, 0, DEBUG, 2, this); //$NON-NLS-1$
					for (IWRWorkbench workbench : workbenchCandidates.toArray(new IWRWorkbench[workbenchCandidates.size()])) {
						if (workbench.getName().equals(workbenchName)) {
							fCurrentWorkbench = workbench;
							break;
						}
					}
				}

				// no env and no name of workbench found - select latest workbench as default
				if (fCurrentWorkbench == null) {
					WRInstallRegistryPlugin.getDefault().debug(
							"[wrenv] no valid workbench version specified - using highest workbench version", 0, DEBUG, 2, this); //$NON-NLS-1$
					Collections.sort(workbenchCandidates);
					fCurrentWorkbench = workbenchCandidates.get(0);
				}
			}
		}
		return fCurrentWorkbench;
	}

	public IWRUnavailablePlatorm getUnavailablePlatform(String name, String subType) {
		// The cache is keyed by name only. The sub type from the first request for a name sticks,
		// and later requests with another sub type get that same object.
		IWRUnavailablePlatorm unavailPlt = fUnavailablePlatforms.get(name);
		if (unavailPlt == null) {
			unavailPlt = new WRUnavailablePlatform(name, subType);
			fUnavailablePlatforms.put(name, unavailPlt);
		}
		return unavailPlt;
	}

	/**
	 * Get name of the packages that are available in this WR environment. The
	 * packages can either be enabled or disabled.
	 * The result array is sorted with <code>Arrays.sort()</code>.
	 * 
	 * @return the package data
	 */
	private IWRPackage[] getAllPackages() {
		// The flag is set before initPackages() runs. initPackages() calls back into
		// getAllPackages() and getCompatiblePackages(), and the flag keeps those calls from
		// recursing.
		if (!LazyWRInstallRegistryHolder.fPackagesInitialized) {
			LazyWRInstallRegistryHolder.setPackagesInitialized(true);
			initPackages();
		}
		IWRPackage[] pkgs = getWREnv().getAllPackages();
		// sort results with compareTo()
		Arrays.sort(pkgs);
		return pkgs;
	}

	/**
	 * Get name of the packages that are invalid in this WR environment.
	 * 
	 * @return the package data
	 */
	private IWRPackage[] getInvalidPackages() {
		if (!LazyWRInstallRegistryHolder.fPackagesInitialized) {
			LazyWRInstallRegistryHolder.setPackagesInitialized(true);
			initPackages();
		}
		return getWREnv().getInvalidPackages();
	}

	private IWRPackage[] getCompatiblePackages() {
		//init packages
		if (!LazyWRInstallRegistryHolder.fPackagesInitialized) {
			LazyWRInstallRegistryHolder.setPackagesInitialized(true);
			initPackages();
		}
		IWRPackage[] pkgs = getWREnv().getCompatiblePackages();
		//sort results with compareTo()
		Arrays.sort(pkgs);
		return pkgs;
	}

	/*
	 * @see IWRInstallRegistry#getPackages(IWRPackageKey, boolean)
	 */
	public IWRPackage[] getPackages(IWRPackageKey key, boolean onlyEnabled) {
		return getPackages(new IWRPackageKey[] { key }, onlyEnabled);
	}

	/*
	 * @see IWRInstallRegistry#getPackages(IWRPackageKey[], boolean)
	 */
	public IWRPackage[] getPackages(IWRPackageKey[] keys, boolean onlyEnabled) {
		IWRPackage[] allPackages = getAllPackages();
		List<IWRPackage> compatiblePackages = Arrays.asList(getCompatiblePackages());
		// initialize filter
		ArrayList<IWRPackage> pkgs = new ArrayList<IWRPackage>();

		if (keys != null) {
			for (IWRPackageKey key : keys) {
				// Results follow key order, then sorted package order. A package matched by
				// several keys appears once. Only the current workbench is returned among
				// workbenches. Platforms must be compatible unless the compatible list is empty,
				// and other package types are not filtered.
				for (IWRPackage pkg : allPackages) {
					if (onlyEnabled && pkg.getState() != IWRPackageActivityHandler.ACTIVITY_ENABLED) {
						continue;
					}
					if (pkg.matches(key) && !pkgs.contains(pkg)) {
						// check if package is compatible with current workbench & platform
						if (pkg instanceof IWRWorkbench) {
							if (pkg == getCurrentWorkbench()) {
								pkgs.add(pkg);
							}
						} else if (pkg instanceof IWRPlatform) {
							if (compatiblePackages.size() == 0 || compatiblePackages.contains(pkg)) {
								pkgs.add(pkg);
							}
						} else {
							pkgs.add(pkg);
						}
					}
				}
			}
		}
		return pkgs.toArray(new IWRPackage[pkgs.size()]);
	}

	/*
	 * @see IWRInstallRegistry#bIsInvalidPackage(IWRPackageKey)
	 */
	public boolean bIsInvalidPackage(IWRPackageKey key) {
		// in DummyWREnv return true
		if (fWREnv instanceof DummyWREnv) {
			return true;
		}

		IWRPackage[] allPackages = getInvalidPackages();
		// initialize filter
		if (allPackages == null) {
			return false;
		}
		for (IWRPackage pkg : allPackages) {
			if (pkg.matches(key)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * @see IWRInstallRegistry#getPlatforms(String, String, boolean)
	 */
	public IWRPlatform[] getPlatforms(String subType, String version, boolean onlyEnabled) {
		IWRPackage[] allPlatforms = getPackages(new WRPackageKey("platform", subType, version), onlyEnabled); //$NON-NLS-1$
		List<IWRPackage> platforms = Arrays.asList(allPlatforms);
		return platforms.toArray(new IWRPlatform[platforms.size()]);

	}

	/*
	 * @see IWRInstallRegistry#getPlatforms(String)
	 */
	public IWRPlatform[] getPlatforms(String subType) {
		return getPlatforms(subType, null, true);
	}

	/*
	 * @see IWRInstallRegistry#getPackages(String, String, String, boolean)
	 */
	public IWRPackage[] getPackages(String type, String subType, String version, boolean onlyEnabled) {
		return getPackages(new WRPackageKey(type, subType, version), onlyEnabled);
	}

	public IWRPackage getPackageByName(String name) {
		IWRPackage[] packages = getAllPackages();

		for (IWRPackage candidate : packages) {
			if (candidate.getName().equals(name)) {
				return candidate;
			}
		}

		return null;
	}

	/*
	 * @see IWRInstallRegistry#getDefaultPackage(IWRPackageKey, boolean)
	 */
	public IWRPackage getDefaultPackage(IWRPackageKey key, boolean onlyEnabled) {
		IWRPackage[] packages = getPackages(key, onlyEnabled);
		return (packages.length > 0) ? packages[0] : null;
	}

	/*
	 * @see IWRInstallRegistry#getDefaultPlatform(String)
	 */
	public IWRPlatform getDefaultPlatform(String subType) {
		return getDefaultPlatform(subType, true);
	}

	/*
	 * @see IWRInstallRegistry#getDefaultPlatform(String, boolean)
	 */
	public IWRPlatform getDefaultPlatform(String subType, boolean onlyEnabled) {
		IWRPlatform[] platforms = getPlatforms(subType, null, onlyEnabled);
		return (platforms.length > 0) ? platforms[0] : null;
	}

	/**
	 * Resolves the user-defined value of the given variable, looking at the
	 * registered dynamic variable, the system properties and the native
	 * environment in that order.
	 * 
	 * @param variable variable name
	 * @return the user defined variable value or <code>null</code> if none is set
	 */
	private String resolveVariable(String variable) {
		Assert.isNotNull(variable);
		String value = null;
		//		first look in the Eclipse properties
		if (VariablesPlugin.getDefault() != null) {
			IStringVariableManager variableMgr = VariablesPlugin.getDefault().getStringVariableManager();
			try {
				//				try to resolve a registered variable
				IDynamicVariable dynVar = variableMgr.getDynamicVariable("wrs"); //$NON-NLS-1$
				if (dynVar != null) {
					value = dynVar.getValue(variable);
				}
				if (value != null && value.length() == 0) {
					value = null;
				}
			} catch (CoreException e) {
				// fall back to system property and environment
			}
		}

		if (value == null) {
			value = System.getProperty(variable);
			if (VARIABLE_WIND_HOME.equals(variable) && value != null) {
				System.setProperty("WIND_HOME_ORIGIN", "System Property"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		if (value == null) {
			value = Env.getEnv(variable);
			if (VARIABLE_WIND_HOME.equals(variable) && value != null) {
				System.setProperty("WIND_HOME_ORIGIN", "Environment"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		WRInstallRegistryPlugin.getDefault().debug("[wrenv] resolved variable " + variable + "=" + value, 0, DEBUG, 2, null); //$NON-NLS-1$ //$NON-NLS-2$
		return value;
	}

	/*
	 * @see IWRInstallRegistry#hasErrors()
	 */
	public boolean hasErrors() {
		// Errors come from both the environment and this registry. clearErrors() clears only the
		// registry's own list.
		if (!getWREnv().hasErrors() && fErrors.isEmpty()) {
			return false;
		}
		return true;
	}

	/*
	 * @see IWRInstallRegistry#getErrors()
	 */
	public List<String> getErrors() {
		List<String> errors = new ArrayList<String>();
		errors.addAll(getWREnv().getErrors());
		errors.addAll(fErrors);
		return errors;
	}

	/*
	 * @see IWRInstallRegistry#clearErrors()
	 */
	public void clearErrors() {
		fErrors.clear();
	}

	/*
	 * @see IWRInstallRegistry#getActivityHandler()
	 */
	public IWRPackageActivityHandler getActivityHandler() {
		initActivities();
		if (fActivityHandler == null) {
			if (fDummyActivityHandler == null) {
				// Without a registered handler, every activity reports as enabled, and requests to
				// change state are ignored.
				fDummyActivityHandler = new IWRPackageActivityHandler() {

					/*
					 * @see IWRPackageActivityHandler#getActivityState(java.lang.String)
					 */
					public int getActivityState(String activityId) {
						return ACTIVITY_ENABLED;
					}

					/*
					 * @see IWRPackageActivityHandler#setActivityState(java.lang.String, int)
					 */
					public int setActivityState(String activityId, int activityState) {
						return ACTIVITY_ENABLED;
					}

					/*
					 * @see IWRPackageActivityHandler#getName()
					 */
					public String getName() {
						return "Wind River Dummy Activity Handler"; //$NON-NLS-1$
					}

					/*
					 * @see IWRPackageActivityHandler#setName(java.lang.String)
					 */
					public void setName(String name) {
						// ignore
					}

				};
			}
			return fDummyActivityHandler;
		}
		return fActivityHandler;
	}

	/**
	 * Tries to load the registered activity handlers.
	 */
	private void initActivities() {
		if (fActivitiesInitialized) {
			return;
		}
		// The flag is set before reading. readActivityBindings() calls getPackages(), which can
		// reach initPackages() and then this method again, and the flag makes that call return at
		// once. The handler is read before the bindings.
		fActivitiesInitialized = true;

		// first read handler extension (we overwrite default handler)
		readActivityHandler();

		// read package activity bindings
		readActivityBindings();
	}

	/**
	 * Reads the activity bindings defined by the corresponding extension point.
	 */
	private void readActivityBindings() {
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(ACTIVITY_BINDING_EXTENSION_ID);
		if (ep == null) {
			return;
		}
		IExtension[] packageBindings = ep.getExtensions();
		for (IExtension packageBinding : packageBindings) {
			IConfigurationElement[] configElements = packageBinding.getConfigurationElements();
			for (IConfigurationElement configElement : configElements) {
				String name = configElement.getName();
				if (name.equals(CONFIG_ELEMENT_ACTIVITY_BINDING)) {
					String activityId = configElement.getAttribute(ATTRIBUTE_ACTIVITY_ID);

					IConfigurationElement[] packages = configElement.getChildren(CONFIG_ELEMENT_WR_PACKAGE);
					for (IConfigurationElement wrPackage : packages) {
						String type = wrPackage.getAttribute(ATTRIBUTE_TYPE_ID);
						String subType = wrPackage.getAttribute(ATTRIBUTE_SUB_TYPE_ID);
						String version = wrPackage.getAttribute(ATTRIBUTE_VERSION);

						IWRPackageKey key = new WRPackageKey(type, subType, version);
						// Disabled packages are bound too, because onlyEnabled is false. The
						// workbench and compatibility filters of getPackages() still apply.
						IWRPackage[] pkgs = getPackages(new IWRPackageKey[] { key }, false);
						if (pkgs != null) {
							for (IWRPackage pkg : pkgs) {
								pkg.addActivityId(activityId, key);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Checks the HEADLESS system property.
	 * Return false if it is not set.
	 * 
	 * @return <code>true</code> if running headless
	 */
	private boolean isHeadless() {

		if (System.getProperty("HEADLESS") != null) { //$NON-NLS-1$
			// Only a value of "true", in any case, counts as headless.
			return Boolean.valueOf(System.getProperty("HEADLESS")).booleanValue(); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Reads the activity handler extension.
	 */
	private void readActivityHandler() {
		// In headless runs no handler is loaded, so getActivityHandler() returns the dummy
		// handler.
		if (isHeadless()) {
			return;
		}

		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(ACTIVITY_HANDLER_EXTENSION_ID);
		if (ep == null) {
			WRInstallRegistryPlugin.getDefault().logError(Messages.WRInstallRegistry_error_no_activity_handler, null);
			return;
		}

		IExtension[] extensions = ep.getExtensions();
		if (extensions == null || extensions.length <= 0) {
			WRInstallRegistryPlugin.getDefault().logError(Messages.WRInstallRegistry_error_no_activity_handler, null);
			return;
		}

		// Only the first extension is read. Its first element that creates an
		// IWRPackageActivityHandler wins. An element that fails is logged, and the loop moves on
		// to the next one.
		IConfigurationElement[] configElements = extensions[0].getConfigurationElements();
		if (configElements == null || configElements.length <= 0) {
			WRInstallRegistryPlugin.getDefault().logError(Messages.WRInstallRegistry_error_no_activity_handler, null);
			return;
		}

		for (IConfigurationElement configElement : configElements) {
			String name = configElement.getName();
			if (name.equals(CONFIG_ELEMENT_ACTIVITY_HANDLER)) {
				try {
					Object handler = configElement.createExecutableExtension(ATTRIBUTE_CLASS);
					String handlerName = configElement.getAttribute(ATTRIBUTE_NAME);
					if (handler instanceof IWRPackageActivityHandler) {
						fActivityHandler = (IWRPackageActivityHandler) handler;
						fActivityHandler.setName(handlerName);
						fDummyActivityHandler = null;
						if (extensions.length > 1) {
							WRInstallRegistryPlugin.getDefault().logInfo(
									"More than one activity handler extension found. Using activity handler " + ((fActivityHandler.getName().length() > 0) ? fActivityHandler.getName() + " (" + fActivityHandler.getClass().getName() + ")" : fActivityHandler.getClass().getName()) + ".", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						}
						return; // take only first entry
					}
				} catch (Exception exception) {
					fActivityHandler = null;
					WRInstallRegistryPlugin.getDefault().logError(exception.getMessage(), exception);
				}
			}
		}

		// This is reached only when no element of the first extension gave a usable handler.
		WRInstallRegistryPlugin.getDefault().logError(Messages.WRInstallRegistry_error_no_activity_handler, null);
	}

	/*
	 * @see IWRInstallRegistry#isWindHomeConsistent()
	 */
	public boolean isWindHomeConsistent() {
		return isWindHomeConsistent;
	}

	/*
	 * @see IWRInstallRegistry#getInconsistentWindHome()
	 */
	public String getInconsistentWindHome() {
		return inconsistentWindHome;
	}

	/*
	 * @see IWRInstallRegistry#getInconsistentWorkbenchDir()
	 */
	public String getInconsistentWorkbenchDir() {
		return inconsistentWorkbenchDir;
	}
}
