package com.belretec.core.productinfo;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.core.installregistry.activator.WRInstallRegistryPlugin;
import com.belretec.core.license.LicenseFeature;
import com.belretec.core.license.LicenseUtility;
import com.belretec.core.license.interfaces.ILicenseLease;

import java.io.File;
import java.io.FilenameFilter;
import java.text.NumberFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Class that gathers and centralizes all the WR product information in order to get more useful information
 * in logs and reports
 */
public class WRProductInfo {
	
	/**
	 * System properties written by this class; unresolved values are stored as "n/a".
	 */
	private static final String PROP_CORE_VERSION 	= "com.belretec.workbench.core_version";
	private static final String PROP_LAST_UPDATE 	= "com.belretec.workbench.last_update";
	private static final String PROP_LICENSE_NUMBER	= "com.belretec.workbench.license_number";
	private static final String PROP_LICENSE_SERVER	= "com.belretec.workbench.license_server";

	private static final String PROP_ECLIPSE_BUILD_ID = "eclipse.buildId";

	private static final String TOOLS_TDK_CORE 		= "tools_tdk_core";
	private static final String RPM_DIR				= "${WIND_HOME}/maintenance/wrInstaller/installDirRepo/Product";

	
	/** Indicates whether the license info resolution has been attempted already */
	volatile static boolean fLicenseInfoDone;

	/** Gather and set this product information */
	public static void init() {
		// Run this in a separate daemon thread
		Thread t = new Thread() {
			@Override
            public void run() {
				// Version info must come first, because initEclipseBuildId reads the core version
				// property it sets.
				initVersionInfo();
				initEclipseBuildId();
				// If initLicenseInfo already ran, its defaults or results must not be replaced
				// here.
				if (!fLicenseInfoDone) {
					// License info resolution not started yet, set the defaults
					setProperty(PROP_LICENSE_NUMBER, null);
					setProperty(PROP_LICENSE_SERVER, null);
				}
			}
		};
		// Daemon, so this thread never keeps the JVM from exiting.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Returns the last update found in the product installation if any, or the Workbench version;
	 * never null
	 * 
	 * @return the last update found in the product installation if any, or the Workbench version;
	 * 		   never null
	 */
	public static String getLastUpdate() {
		String lastUpdate = getProperty(PROP_LAST_UPDATE);
		// After initVersionInfo the property is never null, since null values are stored as "n/a".
		if (lastUpdate == null) {
			// Not initialized yet, do it now
			initVersionInfo();
			lastUpdate = getProperty(PROP_LAST_UPDATE);
		}
		return lastUpdate;
	}
	
	/** Resolve the license information in a non-blocking background job */
	public static void initLicenseInfo() {
		// Set before scheduling, so the init thread will not later overwrite the job's results
		// with defaults.
		fLicenseInfoDone = true;
		setProperty(PROP_LICENSE_NUMBER,  null);
		setProperty(PROP_LICENSE_SERVER,  null);
		Job job = new Job("") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				long start = System.currentTimeMillis();
				ILicenseLease lease = null;
				// With a "wrlinux" platform the baseline profile licence is tried first and the
				// common platform licence as fallback; otherwise only the common platform, one
				// attempt each.
				IWRInstallRegistry.IWRPlatform platform = WRInstallRegistryFactory.getInstance()
						.getDefaultPlatform("wrlinux");
				if (platform != null) {
					lease = LicenseUtility.obtainLicense(LicenseFeature.LX7_BASELINE_PROFILE, "startup", null, 1);
					if (!lease.isOk())
						lease = LicenseUtility.obtainLicense(LicenseFeature.WB_COMMON_PLATFORM, "startup", null, 1);
				}
				else
					lease = LicenseUtility.obtainLicense(LicenseFeature.WB_COMMON_PLATFORM, "startup", null, 1);
				
				String licNumber = null;
				String licServer = null;
				if (lease.isOk()) {
					long time = System.currentTimeMillis() - start;
					licNumber = lease.getLicenseNumber();
					licServer = lease.getLicenseServer();
					String info = "Workbench license obtained";
					// 1234 ms elapsed gives " in 1.23s" in an English locale.
					if (time > 0) {
						NumberFormat nf = NumberFormat.getNumberInstance();
						nf.setMaximumFractionDigits(2);
						nf.setMinimumFractionDigits(2);
						info += " in " + nf.format((double)time / 1000.0) + "s";
					}
					if (licNumber.length() > 0)
						info += ", license number: " + licNumber;
					if (licServer.length() > 0)
						info += ", server: " + licServer;
					WRInstallRegistryPlugin plugin = WRInstallRegistryPlugin.getDefault();
					if (plugin != null)
						plugin.getLogManager().logInfo(info);
				}
				else if (LicenseUtility.isWRLFreeInstallation())
					licNumber = "Baseline Workbench";

				// Only the number and server are needed, so the lease is released at once, granted
				// or not.
				lease.release();
				WRProductInfo.setProperty(PROP_LICENSE_NUMBER,  licNumber);
				WRProductInfo.setProperty(PROP_LICENSE_SERVER,  licServer);
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/** Init the last update and core version from the products information */
	static void initVersionInfo() {
		String coreVersion = null;
		String lastUpdate  = null;
		
		// Expand this RPM directory
		String rpmDirStr = WindUtils.expandPath(null, RPM_DIR);
		File rpmDir = new File(rpmDirStr);
		
		// Get all "*-wb4_*" files
		File[] rpmFiles = rpmDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				int dashIdx = name.lastIndexOf('-');
				if (dashIdx > 0) {
					String qualifier = name.substring(dashIdx + 1);
					if (qualifier.startsWith("wb4_")) {
						return true;
					}
				}
				return false;
			}
		});
		
		// If we have files, find the latest and compute the max qualifier and core version
		if (rpmFiles != null) {
			for (File rpmFile : rpmFiles) {					
					String name = rpmFile.getName();
					String parts[] = name.split("-");
					// Names with another number of dashes are skipped even though the filter
					// accepted them.
					if (parts.length == 4) {
						String qualifier = parts[3];
						int dotIdx = qualifier.indexOf('.');
						if (dotIdx > 0)
							qualifier = qualifier.substring(0, dotIdx);
						// Qualifiers are compared as plain strings, not as numbers.
						if (lastUpdate == null ||
							qualifier.compareTo(lastUpdate) > 0) {
							lastUpdate = qualifier;
						}
							
						// With several core files, the last one listed sets the core version, not
						// the one with the highest qualifier.
						if (TOOLS_TDK_CORE.equals(parts[0]))
							coreVersion = parts[1] + '-' + qualifier;
					}
			}
		}
		
		// If we could not find anything, revert to the last updated WR plugin
		if (coreVersion == null) {
			WRInstallRegistryPlugin plugin = WRInstallRegistryPlugin.getDefault();
			Bundle[] bundles = plugin.getBundle().getBundleContext().getBundles();
			Version latest = Version.emptyVersion;
			for (Bundle bundle : bundles) {
				if (bundle.getSymbolicName().startsWith("com.belretec.")) {
					Version v = bundle.getVersion();
					if (v.compareTo(latest) > 0)
						latest = v;
				}
			}
			coreVersion = latest.toString();
		}

		// Finally, if we still don't have something, revert to the core version
		if (lastUpdate == null)
			lastUpdate = coreVersion;

		setProperty(PROP_CORE_VERSION, coreVersion);
		setProperty(PROP_LAST_UPDATE, lastUpdate);		
	}
	
	/** Give our Workbench build id */
	static void initEclipseBuildId() {
		// Without the Eclipse platform bundle the build id property is left unchanged.
		Bundle bundle = Platform.getBundle("org.eclipse.platform");
		if (bundle != null) {
			Version version = bundle.getVersion();
			String wbVersion = System.getProperty(PROP_CORE_VERSION);
			String buildId = version.toString() + " / " + wbVersion;
			System.setProperty(PROP_ECLIPSE_BUILD_ID, buildId);
		}
	}

	static String getProperty(String prop) {
		return System.getProperty(prop);
	}
	static void setProperty(String prop, String val) {
		// System.setProperty rejects null values, so null and empty are stored as "n/a".
		if (val == null || val.length() == 0)
			val = "n/a";
		System.setProperty(prop,  val);
	}
}
