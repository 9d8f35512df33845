/*
 * Holds the localized texts of the install registry: the static initializer has NLS fill each
 * public static String field from the resource bundle named by BUNDLE_NAME, matching bundle keys
 * to field names.
 */
package com.belretec.core.installregistry.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.belretec.core.installregistry.nls.Messages"; //$NON-NLS-1$

	public static String WRInstallRegistry_error_no_activity_handler;
	public static String WRInstallRegistry_error_install_registry;

	public static String WREnv_warning_package_is_not_compatible;
	public static String WREnv_error_invalid_install;
	public static String WREnv_error_package_is_invalid;

	public static String Extension_error_missingRequiredAttribute;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
