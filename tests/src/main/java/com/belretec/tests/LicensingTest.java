/*
 * Checks that every licence request is refused when the licence library cannot be loaded, and that
 * licence setup records no licence details. The first test reads one lease through its getters and
 * a retry. The second waits for background jobs before it reads the system properties.
 */
package com.belretec.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.belretec.core.license.LicenseFeature;
import com.belretec.core.license.LicenseUtility;
import com.belretec.core.license.interfaces.ILicenseLease;
import com.belretec.core.productinfo.WRProductInfo;
import com.belretec.tools.utils.WRLicenseRequest;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;

/** Job 9: licensing; the licence library cannot be had, so every request is refused. */
public class LicensingTest {

	private static final String REASON = "The licensing library could not be loaded. Reason: The License-Library was not found, licensing disabled";

	@Test
	public void refusesALicenceAndSaysWhy() {
		ILicenseLease lease = LicenseUtility.obtainLicense(LicenseFeature.WB_COMMON_PLATFORM, "test", null, 2);
		assertFalse(lease.isOk());
		assertEquals(WRLicenseRequest.ERROR, lease.getStatus());
		assertEquals(REASON, lease.getErrorMessage());
		assertEquals(LicenseFeature.WB_COMMON_PLATFORM, lease.getFeature());
		assertEquals("", lease.getLicenseNumber());
		// A retry while the library is still missing must leave the lease refused.
		lease.retry(this);
		assertFalse(lease.isOk());
		assertFalse(LicenseUtility.isWRLFreeInstallation());
	}

	@Test
	public void leavesTheProductWithoutLicenceInfo() throws Exception {
		WRProductInfo.initLicenseInfo();
		// Joining with a null family waits for all jobs, so the properties are read only after the
		// work that initLicenseInfo scheduled has finished.
		Job.getJobManager().join(null, null);
		assertEquals("n/a", System.getProperty("com.belretec.workbench.license_number"));
		assertEquals("n/a", System.getProperty("com.belretec.workbench.license_server"));
	}
}
