package com.belretec.core.license;

/**
 * The licensed features a licence is requested for.
 */
public enum LicenseFeature {

	/**
	 * The constant name goes into the licence request as the feature name.
	 */
	LX7_BASELINE_PROFILE("Linux 7 Baseline Profile"), //$NON-NLS-1$
	WB_COMMON_PLATFORM("Workbench Common Platform"); //$NON-NLS-1$

	private final String fDescription;

	private LicenseFeature(String description) {
		fDescription = description;
	}

	public String getDescription() {
		return fDescription;
	}
}
