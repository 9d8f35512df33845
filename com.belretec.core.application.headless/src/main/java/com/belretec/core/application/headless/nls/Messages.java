/*
 * Holds the headless application's localized messages; the static block has NLS fill each public
 * field from the bundle entry with the same name.
 */
package com.belretec.core.application.headless.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.belretec.core.application.headless.nls.Messages"; //$NON-NLS-1$

	public static String AbstractHeadlessApplicationDelegate_savingWorkspace;
	public static String AbstractHeadlessApplicationDelegate_workspaceSaved;
	/**
	 * Used through NLS.bind, with the save failure's localized message as the argument.
	 */
	public static String AbstractHeadlessApplicationDelegate_CouldNotSaveWorkspace;

	public static String AbstractHeadlessApplication_exit;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
