/*
 * Checks the last update and core version that the product info reports. It reads them from the
 * sample's product files and, in a separate launch, from a copy without them.
 */
package com.belretec.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.core.productinfo.WRProductInfo;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Job 8: product info. */
public class ProductInfoTest {

	@Test
	public void readsTheVersionsFromTheProductFiles() {
		assertEquals("wb4_20240320", WRProductInfo.getLastUpdate());
		assertEquals("4.10-wb4_20240115", System.getProperty("com.belretec.workbench.core_version"));
	}

	@Test
	public void takesTheNewestBundleVersionWithoutProductFiles() throws Exception {
		File windHome = Launch.copyOfSample();
		// With the maintenance folder removed from the copy, the probe must report 1.0.0 for both
		// values. Its handler line shows the name of the contributed activity handler.
		new ProcessBuilder("rm", "-r", new File(windHome, "maintenance").getPath()).start().waitFor();
		Launch probe = Launch.run(Map.of("PLUGINS", "tests/target/plugins", "APPLICATION", "com.belretec.tests.probe", "WIND_HOME", windHome.getPath()), "-data", Launch.workspace());
		assertEquals(0, probe.exitCode, probe.err);
		assertTrue(probe.out.contains("lastUpdate=1.0.0\ncoreVersion=1.0.0\n"), probe.out);
		assertTrue(probe.out.contains("handler=Tests Activity Handler\n"), probe.out);
	}
}
