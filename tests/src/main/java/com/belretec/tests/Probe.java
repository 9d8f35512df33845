package com.belretec.tests;

import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.productinfo.WRProductInfo;

import java.util.Arrays;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Prints what a fresh platform computed, for the tests that need other start
 * conditions: the activity handler in use, the last update and the core version.
 * With the argument "headless" it runs as a headless application would.
 */
public class Probe implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// The property is set before the registry is first used below.
		if (Arrays.asList((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS)).contains("headless")) {
			System.setProperty("HEADLESS", "true");
		}
		System.out.println("handler=" + WRInstallRegistryFactory.getInstance().getActivityHandler().getName());
		System.out.println("lastUpdate=" + WRProductInfo.getLastUpdate());
		System.out.println("coreVersion=" + System.getProperty("com.belretec.workbench.core_version"));
		// Always EXIT_OK; the tests read what was printed.
		return EXIT_OK;
	}

	@Override
	public void stop() {
	}
}
