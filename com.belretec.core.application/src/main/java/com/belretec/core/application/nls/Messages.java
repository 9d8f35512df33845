/*
 * Holds the application's localized message strings: when the class first loads, NLS reads the
 * properties bundle named below and assigns each key's text to the public static field of the same
 * name.
 */
package com.belretec.core.application.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.belretec.core.application.nls.Messages"; //$NON-NLS-1$
		
	/**
	 * Fields must stay public, static and non-final so NLS can set them by reflection.
	 */
	public static String CLIOption_GeneralOptionCategoryName;

	public static String AbstractApplication_CategoryEclipse;
	public static String AbstractApplication_WorkspaceDataOptionDescription;

	public static String AbstractApplication_NoWorkspaceErrorMessage;

	public static String AbstractApplication_NoLockPossible;
	public static String AbstractApplication_WorkspaceInUseMessage;
	public static String AbstractApplication_ExceptionDuringLockMessage;
	public static String AbstractApplication_NoWorkspaceSpecifiedMessage;
	public static String AbstractApplication_NoValidOptionArgumentSpecified;
	public static String AbstractApplication_HelpDescription;
	public static String AbstractApplication_QuietDescription;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
