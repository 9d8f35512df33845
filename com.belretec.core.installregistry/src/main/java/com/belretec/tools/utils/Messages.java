/*
 * Holds localized licensing message strings, filled by NLS from the properties bundle when the
 * class loads, matching each public static field to a bundle key.
 */
package com.belretec.tools.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.belretec.tools.utils.messages"; //$NON-NLS-1$

	public static String LicenseUtils_noLicenseCheckout_logmsg;

	public static String LicenseUtils_licenseCheckout_title;

	/**
	 * Logged when the native license library fails to load, and prefixed to the details text with
	 * the failure message bound in.
	 */
	public static String WRLicenseRequest_NoLibError;

	public static String WRLicenseRequest_NoLibErrorDetails;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
