/*
 * Runs the packages application in child processes through Launch. It checks the listing, the
 * environment print with -e and the command runner with -x by their output and exit codes.
 */
package com.belretec.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Jobs 1, 3 and 4 through the packages application, as the start command runs it. */
public class PackagesApplicationTest {

	/**
	 * Puts -data and a new temporary workspace before the given arguments. The empty map leaves
	 * the environment as Launch sets it, so the packages application starts.
	 */
	static Launch start(String... args) throws Exception {
		String[] all = new String[args.length + 2];
		all[0] = "-data";
		all[1] = Launch.workspace();
		System.arraycopy(args, 0, all, 2, args.length);
		return Launch.run(Map.of(), all);
	}

	@Test
	public void listsThePackages() throws Exception {
		Launch launch = start();
		assertEquals(0, launch.exitCode, launch.err);
		// Each row gives name, type/subtype, version and label, and an asterisk marks the current
		// workbench. The expected rows come as compiler, then platform, then workbench types.
		assertEquals("Packages of the installation at " + Launch.WIND_HOME + " (* the current workbench):\n"
				+ "  diab-5.9         compiler/diab        5.9.6.1      Diab Compiler 5.9\n"
				+ "  vxworks-7        platform/vxworks7    7.0.3.0      VxWorks 7\n"
				+ "  wrlinux-10       platform/wrlinux     10.19.45.0   Linux 10\n"
				+ "* workbench-4.10   workbench/wb         4.10.1.0     Belretec Workbench 4.10\n", launch.out);
	}

	@Test
	public void printsThePackageEnvironment() throws Exception {
		Launch launch = start("-e", "vxworks-7");
		assertEquals(0, launch.exitCode, launch.err);
		assertTrue(launch.out.contains("\nWIND_BASE=" + Launch.WIND_HOME + "/vxworks-7\nWIND_HOME=" + Launch.WIND_HOME + "\n"), launch.out);
		assertTrue(launch.out.contains("\nWIND_WB_HOME=" + Launch.WIND_HOME + "/workbench-4.10\n"), launch.out);
		Launch unknown = start("-e", "vxworks-5");
		// An unknown package name ends with exit code 1 and a message on standard error.
		assertEquals(1, unknown.exitCode);
		assertTrue(unknown.err.contains("Unknown package: vxworks-5\n"), unknown.err);
	}

	@Test
	public void runsACommandInThePackageEnvironment() throws Exception {
		Launch launch = start("-x", "wrtool hi");
		assertEquals(0, launch.exitCode, launch.err);
		assertEquals("wrtool hi (WIND_WB_HOME=" + Launch.WIND_HOME + "/workbench-4.10)\n", launch.out);
		// The long option forms work the same way, and the command's exit code, here 3, becomes
		// the launch's exit code.
		assertEquals(3, start("--env=vxworks-7", "--exec", "sh -c 'echo $WIND_BASE; exit 3'").exitCode);
		Launch missing = start("-x", "no-such-command");
		assertEquals(1, missing.exitCode);
		assertTrue(missing.err.contains("Cannot run no-such-command: "), missing.err);
	}
}
