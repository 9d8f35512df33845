/*
 * Checks the process factory of the registry's environment. It checks that the contributed
 * TestProcessFactory is the one in use, that commands run with a package's variables and PATH, and
 * how each exec variant combines a caller's environment with the package's.
 */
package com.belretec.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.core.installregistry.IWREnvProcessFactory;
import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;
import com.belretec.core.installregistry.WRInstallRegistryFactory;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** Job 4: processes in a package's environment. */
public class ProcessesTest {

	private final IWRInstallRegistry registry = WRInstallRegistryFactory.getInstance();
	private final IWRPackage vxworks = registry.getPackageByName("vxworks-7");

	/**
	 * Reads standard output to its end before waitFor, so a child that fills the pipe cannot
	 * block. A nonzero exit fails the test.
	 */
	private static String output(Process process) throws Exception {
		String out = new String(process.getInputStream().readAllBytes()).trim();
		assertEquals(0, process.waitFor());
		return out;
	}

	@Test
	public void runsACommandOfThePackageWithTheContributedFactory() throws Exception {
		IWREnvProcessFactory factory = registry.getWREnv().getProcessFactory();
		assertTrue(factory instanceof TestProcessFactory, factory.getClass().getName());
		assertSame(registry.getWREnv(), ((TestProcessFactory) factory).getWREnv());
		assertEquals("vxprj build (WIND_BASE=" + Launch.WIND_HOME + "/vxworks-7)", output(factory.exec(vxworks, "vxprj build")));
	}

	@Test
	public void findsTheExecutableOnlyOnThePackagesPath() throws Exception {
		IWREnvProcessFactory factory = registry.getWREnv().getProcessFactory();
		// The double-quoted part reaches wrtool as one argument, and the output shows it with its
		// single quotes kept.
		assertEquals("wrtool 'a b' (WIND_WB_HOME=" + Launch.WIND_HOME + "/workbench-4.10)", output(factory.exec(registry.getCurrentWorkbench(), "wrtool \"'a b'\"")));
		// vxprj is not on the workbench's path, so exec fails with IOException instead of starting
		// a process.
		assertThrows(IOException.class, () -> factory.exec(registry.getCurrentWorkbench(), "vxprj"));
	}

	@Test
	public void mergesTheGivenEnvironmentIntoThePackages() throws Exception {
		IWREnvProcessFactory factory = registry.getWREnv().getProcessFactory();
		String[] command = { "sh", "-c", "echo $WIND_BASE $EXTRA $OPTIONS" };
		String[] env = { "WIND_BASE=/other", "EXTRA=1", "OPTIONS=-O=2" };
		// With merging, the caller's WIND_BASE=/other goes before the package's value, joined by a
		// colon. EXTRA is added, and OPTIONS keeps its second equals sign.
		String merged = "/other:" + Launch.WIND_HOME + "/vxworks-7 1 -O=2";
		assertEquals(merged, output(factory.execMergedEnv(vxworks, command, env, null)));
		assertEquals(merged, output(factory.execBuild(vxworks, null, command, env, null)));
		// Plain exec keeps the package's WIND_BASE rather than the caller's, but still adds EXTRA
		// and OPTIONS.
		assertEquals(Launch.WIND_HOME + "/vxworks-7 1 -O=2", output(factory.exec(vxworks, command, env, null)));
	}
}
