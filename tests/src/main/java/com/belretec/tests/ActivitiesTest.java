/*
 * Checks how activity states reach the registry. With the test activity handler installed, a
 * package bound to a disabled activity reports ACTIVITY_DISABLED and drops out of filtered
 * listings, while packages bound to an enabled activity report ACTIVITY_ENABLED. A headless launch
 * uses the dummy handler instead.
 */
package com.belretec.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.IWRPackageActivityHandler;
import com.belretec.core.installregistry.WRInstallRegistryFactory;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Job 7: activities. */
public class ActivitiesTest {

	private final IWRInstallRegistry registry = WRInstallRegistryFactory.getInstance();

	@Test
	public void disablesThePackagesBoundToADisabledActivity() {
		IWRPackageActivityHandler handler = registry.getActivityHandler();
		assertTrue(handler instanceof TestActivityHandler);
		assertEquals("Tests Activity Handler", handler.getName());
		assertEquals(IWRPackageActivityHandler.ACTIVITY_DISABLED, registry.getPackageByName("diab-5.9").getState());
		// The boolean chooses filtering: true leaves out the disabled diab-5.9 and false keeps it,
		// so the two compiler lists differ only by that package.
		assertEquals(List.of(), InstallRegistryTest.names(registry.getPackages(WRInstallRegistryFactory.getPackageKey("compiler", null), true)));
		assertEquals(List.of("diab-5.9"), InstallRegistryTest.names(registry.getPackages(WRInstallRegistryFactory.getPackageKey("compiler", null), false)));
	}

	@Test
	public void enablesThePackagesBoundToAnEnabledActivity() {
		assertArrayEquals(new String[] { "com.belretec.tests.enabled" }, registry.getPackageByName("vxworks-7").getActivityIds());
		assertEquals(IWRPackageActivityHandler.ACTIVITY_ENABLED, registry.getPackageByName("vxworks-7").getState());
		assertEquals(IWRPackageActivityHandler.ACTIVITY_ENABLED, registry.getPackageByName("wrlinux-10").getState());
	}

	@Test
	public void usesNoHandlerWhenHeadless() throws Exception {
		// Runs a separate launch of the probe application with the "headless" argument. The probe
		// prints the name of the handler in use, which must be the dummy one.
		Launch probe = Launch.run(Map.of("PLUGINS", "tests/target/plugins", "APPLICATION", "com.belretec.tests.probe"), "-data", Launch.workspace(), "headless");
		assertEquals(0, probe.exitCode, probe.err);
		assertTrue(probe.out.contains("handler=Wind River Dummy Activity Handler\n"), probe.out);
	}
}
