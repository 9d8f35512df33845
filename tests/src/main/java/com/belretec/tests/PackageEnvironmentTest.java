/*
 * Checks how the registry's environment object builds variables for packages of the sample
 * installation under WIND_HOME. Each test compares plain variables, exported variables or the full
 * environment array with paths built from WIND_HOME. JUnit makes a new instance for each test, so
 * the fields are looked up again every time.
 */
package com.belretec.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.core.installregistry.IWREnv;
import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.runtime.jni.Env;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/** Job 3: package environment. */
public class PackageEnvironmentTest {

	private final IWRInstallRegistry registry = WRInstallRegistryFactory.getInstance();
	private final IWREnv env = registry.getWREnv();
	private final IWRPackage vxworks = registry.getPackageByName("vxworks-7");

	@Test
	public void givesThePackageVariablesAndEnvironment() {
		Map<String, String> vars = env.getVars(vxworks);
		assertEquals(Launch.WIND_HOME + "/vxworks-7/host/bin", vars.get("WIND_VX7_TOOLS"));
		Map<String, String> exported = env.getExportedVars(vxworks);
		assertEquals(Launch.WIND_HOME + "/vxworks-7/host", exported.get("WIND_VX7_HOST"));
		// WIND_VX7_TOOLS is a plain variable only, so the exported set must leave it out. PATH
		// starts with the package's host/bin, then a colon and more entries.
		assertFalse(exported.containsKey("WIND_VX7_TOOLS"));
		assertTrue(exported.get("PATH").startsWith(Launch.WIND_HOME + "/vxworks-7/host/bin:"), exported.get("PATH"));
		List<String> environment = Arrays.asList(env.getPackageEnvironment(vxworks, null));
		assertTrue(environment.contains("WIND_BASE=" + Launch.WIND_HOME + "/vxworks-7"));
		// The array must already be sorted, because comparing it with a sorted copy of itself
		// fails on any entry that is out of order.
		assertEquals(environment.stream().sorted().toList(), environment);
	}

	@Test
	public void exportsTheWorkbenchEnvironmentAtStart() {
		assertEquals(Launch.WIND_HOME + "/workbench-4.10", Env.getEnv("WIND_WB_HOME"));
		// Env sees the workbench variable exported at start, while System.getenv, the JVM's own
		// view of its environment, does not.
		assertEquals(null, System.getenv("WIND_WB_HOME"));
	}

	@Test
	public void removesTheVariablesAPackageUnsets() {
		assertEquals(Launch.WIND_HOME + "/workbench-4.10/lib", env.getExportedVars(registry.getCurrentWorkbench()).get("LD_LIBRARY_PATH"));
		Map<String, String> linux = env.getExportedVars(registry.getPackageByName("wrlinux-10"));
		assertEquals(Launch.WIND_HOME + "/wrlinux-10", linux.get("WIND_LINUX_BASE"));
		// The workbench exports LD_LIBRARY_PATH, yet wrlinux-10's exported set lacks it.
		assertFalse(linux.containsKey("LD_LIBRARY_PATH"));
	}

	@Test
	public void keepsBashFunctionsWhole() {
		// The bash function's body is kept as one value, with its newlines and indentation.
		assertEquals("() {\n    cd \"$WIND_WB_HOME/$1\"\n}", env.getVars(registry.getCurrentWorkbench()).get("wrcd"));
	}

	@Test
	public void fallsBackToTheBasePackage() {
		IWRPackage diab = registry.getPackageByName("diab-5.9");
		// diab-5.9 must yield exactly the workbench's variables.
		assertEquals(env.getVars(registry.getCurrentWorkbench()), env.getVars(diab));
	}

	@Test
	public void readsTheExtraFileOfAPathOnlyForThatCall() throws Exception {
		File extra = File.createTempFile("install", ".properties");
		Files.writeString(extra.toPath(), "[vxworks-7]\nexport WIND_VX7_EXTRA=$WIND_BASE/extra\n");
		List<String> withExtra = Arrays.asList(env.getPackageEnvironment(vxworks, new Path(extra.getPath())));
		// $WIND_BASE in the extra file expands to the package's value, which gives
		// WIND_HOME/vxworks-7/extra.
		assertTrue(withExtra.contains("WIND_VX7_EXTRA=" + Launch.WIND_HOME + "/vxworks-7/extra"), withExtra.toString());
		assertTrue(withExtra.contains("WIND_BASE=" + Launch.WIND_HOME + "/vxworks-7"));
		// The extra file feeds only that one call: afterwards the package's exported variables
		// still lack WIND_VX7_EXTRA.
		assertFalse(env.getExportedVars(vxworks).containsKey("WIND_VX7_EXTRA"));
		extra.delete();
	}
}
