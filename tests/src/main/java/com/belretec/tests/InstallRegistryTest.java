/*
 * Checks what the install registry finds in the sample installation at Launch.WIND_HOME: the
 * package list, lookups by key, type and version, the invalid vxworks-6.9 left out, unavailable
 * platforms, collected wrenv errors, and reading the installation again after flushCache. The
 * in-process tests query the registry from the factory. The others launch the packages application
 * with a changed environment, often on a copy of the sample, and read its listing.
 */
package com.belretec.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackageKey;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.installregistry.internal.WRInstallRegistry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Job 1: install registry discovery. */
public class InstallRegistryTest {

	private final IWRInstallRegistry registry = WRInstallRegistryFactory.getInstance();

	/**
	 * Keeps the array order, so comparing the result with a list also checks the order the
	 * registry returns.
	 */
	static List<String> names(IWRPackage[] packages) {
		List<String> names = new ArrayList<>();
		for (IWRPackage pkg : packages) {
			names.add(pkg.getName());
		}
		return names;
	}

	private static IWRPackageKey key(String type, String subtype) {
		return WRInstallRegistryFactory.getPackageKey(type, subtype);
	}

	@Test
	public void discoversThePackagesOfTheInstallation() {
		assertEquals(Launch.WIND_HOME, registry.getWindHome());
		assertEquals("workbench-4.10", registry.getCurrentWorkbench().getName());
		// A key with null type and subtype matches every valid package, so the invalid vxworks-6.9
		// is not listed.
		assertEquals(List.of("diab-5.9", "vxworks-7", "wrlinux-10", "workbench-4.10"), names(registry.getPackages(key(null, null), false)));
		assertEquals("VxWorks 7", registry.getPackageByName("vxworks-7").getLabel());
	}

	@Test
	public void looksUpPlatformsAndPackagesByKey() {
		assertEquals(List.of("vxworks-7"), names(registry.getPlatforms("vxworks7")));
		assertEquals("wrlinux-10", registry.getDefaultPlatform("wrlinux").getName());
		// No platform of subtype vxworks653 is installed, so there is no default and null comes
		// back.
		assertNull(registry.getDefaultPlatform("vxworks653"));
		assertEquals("diab-5.9", registry.getDefaultPackage(key("compiler", null), false).getName());
		// Passing several keys returns the packages matching any one of them in a single array.
		assertEquals(List.of("diab-5.9", "workbench-4.10"), names(registry.getPackages(new IWRPackageKey[] { key("compiler", null), key("workbench", null) }, false)));
		assertEquals(List.of("vxworks-7"), names(registry.getPackages("platform", "vxworks7", "7.0.3", false)));
		// No vxworks7 platform has version 6.9, so the list is empty; asking for 7.0.3 finds
		// vxworks-7, whose version is 7.0.3.0.
		assertEquals(List.of(), names(registry.getPackages("platform", "vxworks7", "6.9", false)));
		IWRPlatform platform = (IWRPlatform) registry.getPackageByName("vxworks-7");
		assertEquals("project", platform.get_BDP_Type());
		assertEquals(Launch.WIND_HOME + "/vxworks-7/bsps", platform.get_BDP_Dir());
		// The platform's base package is the same object as the current workbench.
		assertSame(registry.getCurrentWorkbench(), platform.getBasePackage());
	}

	@Test
	public void leavesOutTheInvalidPackage() {
		assertNull(registry.getPackageByName("vxworks-6.9"));
		// true for platform/vxworks because vxworks-6.9 was dropped as invalid, false for
		// platform/vxworks7, which lost no package.
		assertTrue(registry.bIsInvalidPackage(key("platform", "vxworks")));
		assertFalse(registry.bIsInvalidPackage(key("platform", "vxworks7")));
	}

	@Test
	public void givesOneUnavailablePlatformPerName() {
		IWRPlatform unavailable = registry.getUnavailablePlatform("vxworks-5.5", "vxworks55");
		assertEquals("vxworks-5.5 [not installed]", unavailable.getLabel());
		assertEquals(IWRPackage.TYPE_UNAVAIL, unavailable.getType());
		// The same name returns the same object, so the registry keeps one unavailable platform
		// per name, labelled "[not installed]" and typed TYPE_UNAVAIL.
		assertSame(unavailable, registry.getUnavailablePlatform("vxworks-5.5", "vxworks55"));
	}

	@Test
	public void reportsWhatWrenvFailsToDo() {
		// wrenv's failure on a package it does not know is collected as a registry error, prefixed
		// with the package name in brackets.
		registry.getWREnv().getVars(registry.getUnavailablePlatform("ghost-1", "ghost"));
		assertTrue(registry.hasErrors());
		assertTrue(registry.getErrors().contains("[ghost-1] wrenv: unknown package ghost-1"), registry.getErrors().toString());
	}

	@Test
	public void flushCacheReadsTheInstallationAgain() throws IOException {
		Path properties = new File(Launch.WIND_HOME, "install.properties").toPath();
		String original = Files.readString(properties);
		// Appending a gnu-12 section and creating the missing vxworks-6.9 root folder changes the
		// installation on disk. flushCache has to pick up both, so gnu-12 is listed and
		// vxworks-6.9 becomes valid.
		try (FileWriter writer = new FileWriter(properties.toFile(), true)) {
			writer.write("\n[gnu-12]\nversion=12.2\ntype=compiler\nsubtype=gnu\n");
		}
		File vxworks69 = new File(Launch.WIND_HOME, "vxworks-6.9");
		vxworks69.mkdir();
		try {
			WRInstallRegistry.flushCache();
			assertEquals(List.of("diab-5.9", "gnu-12", "vxworks-7", "wrlinux-10", "workbench-4.10"), names(registry.getPackages(key(null, null), false)));
			assertEquals("VxWorks 6.9", registry.getPackageByName("vxworks-6.9").getLabel());
			assertFalse(registry.bIsInvalidPackage(key("platform", "vxworks")));
		} finally {
			// The file, the folder and the cache are restored even when an assertion fails, so
			// later tests see the original installation. The asserts after this block check that
			// the restore took effect.
			Files.writeString(properties, original);
			vxworks69.delete();
			WRInstallRegistry.flushCache();
		}
		assertEquals(List.of("diab-5.9"), names(registry.getPackages(key("compiler", null), false)));
		assertNull(registry.getPackageByName("vxworks-6.9"));
	}

	/**
	 * Runs the application in its own launch with the given environment and -q, so the output
	 * holds only package rows, and requires exit code 0.
	 */
	private static String listing(Map<String, String> env) throws Exception {
		Launch launch = Launch.run(env, "-data", Launch.workspace(), "-q");
		assertEquals(0, launch.exitCode, launch.err);
		return launch.out;
	}

	@Test
	public void choosesTheCurrentWorkbenchAmongSeveral() throws Exception {
		File windHome = Launch.copyOfSample();
		new File(windHome, "workbench-4.9").mkdir();
		try (FileWriter writer = new FileWriter(new File(windHome, "install.properties"), true)) {
			writer.write("\n[workbench-4.9]\nversion=4.9\ntype=workbench\nsubtype=wb\nroot=$WIND_HOME/workbench-4.9\ncompatible=vxworks-7\n");
		}
		// With two workbenches and no WIND_TOOLS, the higher version 4.10 is current and 4.9 is
		// not listed. With WIND_TOOLS pointing at the workbench-4.9 folder, 4.9 is current and the
		// only platform listed is vxworks-7, the one it names as compatible.
		String highest = listing(Map.of("WIND_HOME", windHome.getPath()));
		assertTrue(highest.contains("* workbench-4.10"), highest);
		assertFalse(highest.contains("workbench-4.9"), highest);
		String chosen = listing(Map.of("WIND_HOME", windHome.getPath(), "WIND_TOOLS", windHome + "/workbench-4.9/"));
		assertTrue(chosen.contains("* workbench-4.9"), chosen);
		assertTrue(chosen.contains("  vxworks-7"), chosen);
		assertFalse(chosen.contains("wrlinux-10"), chosen);
	}

	@Test
	public void readsTheWholeOutputOfAWrenvThatTakesLongerThanTenSeconds() throws Exception {
		File windHome = Launch.copyOfSample();
		File wrenv = new File(windHome, "wrenv.linux");
		// The sample wrenv.linux is renamed and replaced by a script that calls it for every
		// request. For print_packages the script holds back every line after the first, so the
		// listing must still end with wrlinux-10 and the current workbench.
		wrenv.renameTo(new File(windHome, "wrenv.sample"));
		// the rest of the package list comes eleven seconds after its first line
		Files.writeString(wrenv.toPath(), "#!/bin/sh\nd=$(dirname \"$0\")\ncase \"$*\" in\n"
				+ "*print_packages*) sh \"$d/wrenv.sample\" \"$@\" > \"$d/packages\"; head -n 1 \"$d/packages\"; sleep 11; tail -n +2 \"$d/packages\" ;;\n"
				+ "*) exec sh \"$d/wrenv.sample\" \"$@\" ;;\nesac\n");
		wrenv.setExecutable(true);
		String listing = listing(Map.of("WIND_HOME", windHome.getPath()));
		assertTrue(listing.contains("  wrlinux-10") && listing.contains("* workbench-4.10"), listing);
	}

	@Test
	public void fallsBackToAnEmptyRegistryWithoutAnInstallation() throws Exception {
		Map<String, String> unset = new java.util.HashMap<>();
		// Map.of rejects null values, so a HashMap carries the null WIND_HOME for the launch.
		unset.put("WIND_HOME", null);
		String dummy = listing(unset);
		// Without an installation, the listing is a single current row for the fallback workbench.
		assertEquals(1, dummy.lines().count(), dummy);
		assertTrue(dummy.startsWith("*") && dummy.contains("Wind River Workbench"), dummy);
		// A WIND_HOME without wrenv, here the workspace folder, fails with exit code 1 and the
		// install registry error, yet the fallback workbench is still listed.
		Launch noWrenv = Launch.run(Map.of("WIND_HOME", Launch.workspace()), "-data", Launch.workspace());
		assertEquals(1, noWrenv.exitCode);
		assertTrue(noWrenv.err.contains("Cannot read the install registry of the installation at WIND_HOME="), noWrenv.err);
		assertTrue(noWrenv.out.contains("Wind River Workbench"), noWrenv.out);
	}
}
