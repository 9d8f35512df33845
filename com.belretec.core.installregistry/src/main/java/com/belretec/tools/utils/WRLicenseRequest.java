package com.belretec.tools.utils;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.core.installregistry.activator.WRInstallRegistryPlugin;
import com.belretec.core.installregistry.internal.WRInstallRegistry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * This class provides access to the wrlinux lmapi library and the functions
 * available within it.
 **/
public class WRLicenseRequest {

	private static final String WRLMAPI_PATH_ID = "com.belretec.core.installregistry.wrlmapi";
	private static final String WRLMAPI64_PATH_ID = "com.belretec.core.installregistry.wrlmapi64";

	/* Names corresponding to FlexLM LAPI enum values in LM_INT_ATTRIB */

	public static final String LMAPI_BLOCKING_CALLS = "LMAPI_BLOCKING_CALLS";
	public static final String LMAPI_CHECK_BAD_DATE = "LMAPI_CHECK_BAD_DATE";
	public static final String LMAPI_AUTO_UPDATE_REGISTRY = "LMAPI_AUTO_UPDATE_REGISTRY";
	public static final String LMAPI_LICENSE_IS_DEMO = "LMAPI_LICENSE_IS_DEMO";
	public static final String LMAPI_LICENSE_IS_ELM = "LMAPI_LICENSE_IS_ELM";
	public static final String LMAPI_CHECK_VENDOR_STRING = "LMAPI_CHECK_VENDOR_STRING";
	public static final String LMAPI_LINGER_TIMEOUT = "LMAPI_LINGER_TIMEOUT";
	public static final String LMAPI_EXPIRE_DAYS_LEFT = "LMAPI_EXPIRE_DAYS_LEFT";

	/* Names corresponding to FlexLM LAPI enum values in LM_STR_ATTRIB */

	public static final String LMAPI_FEATURE_NAME = "LMAPI_FEATURE_NAME";
	public static final String LMAPI_FEATURE_VERSION = "LMAPI_FEATURE_VERSION";
	public static final String LMAPI_USER_NAME = "LMAPI_USER_NAME";
	public static final String LMAPI_DISPLAY = "LMAPI_DISPLAY";
	public static final String LMAPI_ERROR_MESSAGE = "LMAPI_ERROR_MESSAGE";
	public static final String LMAPI_VENDOR_STRING = "LMAPI_VENDOR_STRING";
	public static final String LMAPI_DATE_EXPIRE = "LMAPI_DATE_EXPIRE";
	public static final String LMAPI_PACKAGE_NAME = "LMAPI_PACKAGE_NAME";
	public static final String LMAPI_LICENSE_SERVER = "LMAPI_LICENSE_SERVER";
	public static final String LMAPI_LICENSE_NUMBER_STRING = "LMAPI_LICENSE_NUMBER_STRING";
	public static final String LMAPI_FEATURE_DETAIL = "LMAPI_FEATURE_DETAIL";

	private static final int INVALID_REQUEST_ID = -1;
	/**
	 * Every native call is guarded by this flag, since the native methods are bound only after the
	 * library loads.
	 */
	private static boolean fLibraryLoaded;
	private static String fcNoLibError = null;

	// LOAD WINDLMAPI LIBRARY
	static {
		// Runs once per class load. A failure is kept in fcNoLibError so that getError() can
		// report why licensing is off.
		if ((!fLibraryLoaded) && (fcNoLibError == null)) {
			try {
				IWRInstallRegistry ir = WRInstallRegistry.getInstance();
				// Each missing prerequisite is thrown so that the single catch below logs it and
				// records the message.
				if (ir == null) {
					throw new CoreException(
							new Status(
									IStatus.ERROR,
									WRInstallRegistryPlugin.getDefault().getBundle().getSymbolicName(),
									IStatus.OK,
									"The Install Registry was not found, licensing disabled",
									null));
				}
				IWRInstallRegistry.IWRWorkbench wb = ir.getCurrentWorkbench();
				if (wb == null) {
					throw new CoreException(new Status(
							IStatus.ERROR,
							"com.belretec.core.installregistry",
							IStatus.OK,
							"The Worbench was not found in the Install Registry, licensing disabled",
							null));
				}
				String licLib;
				// The native library must match the JVM's bitness or System.load fails. Only
				// x86_64 gets the 64-bit path id; every other arch gets the 32-bit one.
				if ("x86_64".equals(Platform.getOSArch())) {
					licLib = WindUtils.locatePath(wb, WRLMAPI64_PATH_ID);
				} else {
					licLib = WindUtils.locatePath(wb, WRLMAPI_PATH_ID);
				}
				if (licLib == null) {
					throw new CoreException(
							new Status(
									IStatus.ERROR,
									"com.belretec.core.installregistry",
									IStatus.OK,
									"The License-Library was not found, licensing disabled",
									null));
				}
				// Throwable is caught below because a load failure is an UnsatisfiedLinkError, not
				// an Exception.
				System.load(licLib);
				fLibraryLoaded = true;
			} catch (Throwable t) {
				fLibraryLoaded = false;
				WRInstallRegistryPlugin.getDefault().getLogManager().logError(Messages.WRLicenseRequest_NoLibError, t);
				// The headline message plus the details bound with the throwable's message;
				// getError() returns this while the library is absent.
				fcNoLibError = Messages.WRLicenseRequest_NoLibError
						+ NLS.bind(Messages.WRLicenseRequest_NoLibErrorDetails, t.getMessage());
			}
		}
	}

	/*
	 * ENUMS (must be kept in synch with LM_STATUS_xxx values)
	 */
	public static final int OK = 0;
	public static final int ERROR = -1;
	public static final int TIMEOUT = -2;

	// Threshold for starting the warnings
	public static final int EXPIRATION_WARNING_DAYS = 45;
	/**
	 * Demo licenses get the shorter threshold, so their warnings start later.
	 */
	public static final int EXPIRATION_WARNING_DAYS_DEMO = 10;

	private int fLicenseID;
	private final String fFeatureDescription;
	private final String fFeatureName;
	private final String fFeatureVersion;
	private final String fFeatureDetail;
	/**
	 * Kept as a double so NEGATIVE_INFINITY can mean "never checked".
	 */
	private double fLastCheckTimeMillis;


	/**
	 * Constructor
	 *
	 * @param featureName
	 *            Name of the feature
	 * @param featureVersion
	 *            Version of the feature
	 * @param description
	 *            Optional description of the feature
	 * @param featureDetail
	 *            Detail of the feature
	 */
	public WRLicenseRequest(String featureName, String featureVersion, String description, String featureDetail) {
		this.fFeatureName = featureName;
		this.fFeatureVersion = featureVersion;
		this.fFeatureDescription = description;
		this.fFeatureDetail = featureDetail;
		// Marks "never checked" until the first checkoutFlex().
		this.fLastCheckTimeMillis = Double.NEGATIVE_INFINITY;
		// A null feature name makes a pseudo feature with no native handle. A null version is
		// passed as "".
		if ( (fLibraryLoaded) && (this.fFeatureName != null) ) {
			fLicenseID = license_create(this.fFeatureName,
					this.fFeatureVersion != null ? this.fFeatureVersion : "");
			// The detail is set only on a valid handle, and a failure is ignored so construction
			// never throws over it.
			if (fLicenseID != INVALID_REQUEST_ID) {
				try {
					license_attr_set_string(fLicenseID, LMAPI_FEATURE_DETAIL, featureDetail);
				} catch (Exception e) {
					/* ignore */
				}
			}
		} else {
			// Reached when the library is absent or the name is null. The public calls then return
			// OK for pseudo features and ERROR otherwise.
			fLicenseID = INVALID_REQUEST_ID;
		}
	}

	/**
	 * Check the license server to see if a floating license seat is available.
	 *
	 * To cause the seat to be returned to the license server, checkin() must be
	 * called or the object destroyed.
	 *
	 * @return OK if the license is available, error if not.
	 */
	public int checkoutFlex() {
		// The time is stamped before any early return, so pseudo features and failed checkouts
		// also count as checked.
		this.fLastCheckTimeMillis = System.currentTimeMillis();
		// A pseudo feature always succeeds, even without the library.
		if (isPseudoFeature())
			return OK;

		if (fLibraryLoaded) {
			return license_chkout_flex(fLicenseID);
		}
		return ERROR;
	}

	/**
	 * Checks the status of a license
	 *
	 * @return error if it could not be determined.
	 */
	public int status() {
		if (isPseudoFeature())
			return OK;

		if (fLibraryLoaded)
			return license_status(fLicenseID);
		return ERROR;
	}

	/**
	 * Check the license back in
	 *
	 * @return error code
	 */
	public int checkin() {
		if (isPseudoFeature())
			return OK;

		if (fLibraryLoaded)
			return license_chkin(fLicenseID);
		return ERROR;
	}

	private boolean isPseudoFeature() {
		if (fFeatureName == null)
			return true;
		return false;
	}
	
	/*
	 * (non Java-doc) Method for accessing string attributes TODO: handle errors
	 */
	protected String getStringAttribute(String attr) {
		String result = null;
		// Returns null when there is no library, for a pseudo feature, or when the native call
		// throws, including OutOfMemoryError. The public getters replace null with a default.
		if ( (fLibraryLoaded) && (!isPseudoFeature()) ) {
			try {
				result = license_attr_get_string(fLicenseID, attr);
			} catch (Exception e) {
				result = null;
			} catch (OutOfMemoryError e) {
				result = null;
			}
		}
		return result;
	}
	
	/*
	 * (non Java-doc) Method for accessing integer attributes TODO: handle
	 * errors
	 */
	protected Integer getIntegerAttribute(String attr) {
		Integer result = null;
		if ( (fLibraryLoaded) && (!isPseudoFeature()) ) {
			try {
				result = license_attr_get_int(fLicenseID, attr);
			} catch (Exception e) {
				result = null;
			} catch (OutOfMemoryError e) {
				result = null;
			}
		}
		return result;
	}

	/*
	 * (non Java-doc) Method for accessing boolean attributes TODO: handle
	 * errors
	 */
	protected Boolean getBooleanAttribute(String attr) {
		Boolean result = null;
		if ( (fLibraryLoaded) && (!isPseudoFeature()) ) {
			try {
				result = license_attr_get_boolean(fLicenseID, attr);
			} catch (Exception e) {
				result = null;
			} catch (OutOfMemoryError e) {
				result = null;
			}
		}
		return result;
	}

	/*********************************************************************
	 * Getters
	 *********************************************************************/

	/**
	 * Returns the latest error message from the license engine
	 * 
	 * @return the latest error message from the license engine
	 */
	public String getError() {
		if (fLibraryLoaded) {
			return getStringAttribute(LMAPI_ERROR_MESSAGE);
		} else {
			return fcNoLibError;
		}
	}

	/**
	 * Returns this license feature name
	 * 
	 * @return this license feature name
	 */
	public String getFeatureName() {
		return fFeatureName;
	}

	/**
	 * Returns this license feature version
	 * 
	 * @return this license feature version
	 */
	public String getFeatureVersion() {
		return fFeatureVersion;
	}

	/**
	 * Returns this license feature detail
	 * 
	 * @return this license feature detail
	 */
	public String getFeatureDetail() {
		return fFeatureDetail;
	}

	/**
	 * Returns this license description
	 * 
	 * @return this license description
	 */
	public String getFeatureDescription() {
		return (fFeatureDescription != null ? fFeatureDescription : "");
	}

	/**
	 * Returns the time in milliseconds when this license was last checked
	 * 
	 * @return the time in milliseconds when this license was last checked
	 */
	public double getLastCheckTimeMillis() {
		return fLastCheckTimeMillis;
	}

	/**
	 * Returns the vendor string
	 * 
	 * @return the vendor string
	 */
	public String getVendorString() {
		String result = getStringAttribute(LMAPI_VENDOR_STRING);
		// Never null, so getLicenseNumber() can scan it without a check.
		return ((result != null) ? result : "");
	}

	/**
	 * Returns true if this license is a demo license
	 * 
	 * @return true if this license is a demo license
	 */
	public boolean isDemoLicense() {
		Boolean result = getBooleanAttribute(LMAPI_LICENSE_IS_DEMO);
		return ((result != null) ? result : false);
	}

	/**
	 * Indicates if this license is about to expire
	 * 
	 * @return true if this license is about to expire
	 */
	public boolean isAboutToExpire() {
		// Pseudo features and a missing library never warn.
		if ( (isPseudoFeature()) || (!fLibraryLoaded))
			return false;
		// An unknown day count yields Integer.MAX_VALUE, which never crosses a threshold.
		int daysLeft = getExpirationDays();
		int daysWarn = isDemoLicense() ? EXPIRATION_WARNING_DAYS_DEMO : EXPIRATION_WARNING_DAYS;
		// Strict comparison: a demo license with 9 days left warns and one with 10 does not. A
		// regular one warns at 44 days but not at 45.
		if (daysWarn > daysLeft)
			return true;
		return false;
	}
	
	/**
	 * Returns the number of days until this license expires
	 * 
	 * @return the number of days until this license expires
	 */
	public int getExpirationDays() {
		Integer result = getIntegerAttribute(LMAPI_EXPIRE_DAYS_LEFT);
		return ((result != null) ? result : Integer.MAX_VALUE);
	}
	
	/**
	 * Returns the expiration date of this license
	 * 
	 * @return the expiration date of this license
	 */
	public String getExpirationDate () {
		String result = getStringAttribute(LMAPI_DATE_EXPIRE);
		return ((result != null) ? result : "");
	}

	/**
	 * Returns the license server
	 * 
	 * @return the license server
	 */
	public String getLicenseServer() {
		String result = getStringAttribute(LMAPI_LICENSE_SERVER);
		return ((result != null) ? result : "");
	}

	/**
	 * Returns the license number
	 * 
	 * @return the license number
	 */
	public String getLicenseNumber() {
		String result = getStringAttribute(LMAPI_LICENSE_NUMBER_STRING);
		if (result == null) {
			// Scan vendor
			String vendorString = getVendorString();
			// When "<ln>" is absent, indexOf gives -1, so start is 3.
			int start = vendorString.indexOf("<ln>") + "<ln>".length();
			int end = vendorString.indexOf("</ln>");
			// A start of at least 4 proves the open tag was found. start < end rejects an empty
			// number and a closing tag before the opening one. For example, "<ln>123</ln>" gives
			// start 4, end 7, result "123".
			if ( (4 <= start) && (start < end) )
				result = vendorString.substring(start, end);
		}
		return ((result != null) ? result : "");
	}

	/**
	 * Returns the package name
	 * 
	 * @return the package name
	 */
	public String getPackageName() {
		String result = getStringAttribute(LMAPI_PACKAGE_NAME);
		return ((result != null) ? result : "");
	}

	@Override
	protected void finalize() {
		// The native handle is freed only here, when the collector finalizes this object.
		license_delete(fLicenseID);
	}

	/*
	 * LICENSE ENGINE WRAPPERS
	 */

	/**
	 * Returns the list of verified features currently licensed for Workbench
	 */	
	public static String getFeatureList() {
		// Returns null when the library did not load.
		return (fLibraryLoaded ? license_get_feature_list() : null);
	}

	// Allocate and free a license struture
	private native int license_create(String featureName, String featureVersion);

	private native int license_delete(int licenseId);

	// Set attributes
	private native void license_attr_set_boolean(int licenseId, String attr, boolean value);

	private native void license_attr_set_int(int licenseId, String attr, int value);

	private native void license_attr_set_string(int licenseId, String attr, String value);

	// Get attributes
	private native boolean license_attr_get_boolean(int licenseId, String attr);

	private native int license_attr_get_int(int licenseId, String attr);

	private native String license_attr_get_string(int licenseId, String attr);

	// Check out and check in
	private native int license_chkout_flex(int licenseId);

	@SuppressWarnings("unused")
	private native int license_chkout_proxy(int licenseId);

	private native int license_chkin(int licenseId);

	// Status
	private native int license_status(int licenseId);

	// List available features
	private static native String license_get_feature_list();
}
