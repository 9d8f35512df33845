/*
 * Holds the texts of the packages application. The static initializer has NLS fill each public
 * static String field from the bundle named by BUNDLE_NAME. Header, UnknownPackage and ExecFailed
 * take arguments through NLS.bind.
 */
package com.belretec.example.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.belretec.example.nls.Messages"; //$NON-NLS-1$

	public static String PackagesApplication_Purpose;
	public static String PackagesApplication_Category;
	public static String PackagesApplication_TypeDescription;
	public static String PackagesApplication_EnvDescription;
	public static String PackagesApplication_ExecDescription;
	public static String PackagesApplication_Header;
	public static String PackagesApplication_UnknownPackage;
	public static String PackagesApplication_ExecFailed;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
