/*
 * Checks package versions and keys: parsing into four numeric parts, filling missing parts,
 * wildcards, containment, ordering and equality. Versions compare part by part as numbers. A key
 * joins type, subtype and version, and null or x parts act as wildcards.
 */
package com.belretec.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackageKey;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackageVersion;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.installregistry.internal.WRInstallRegistry.WRPackageKey;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Job 2: versions and keys. */
public class VersionsAndKeysTest {

	private static IWRPackageVersion version(String version) {
		return WRInstallRegistryFactory.getPackageVersion(version);
	}

	@Test
	public void parsesComparesAndMatchesVersions() {
		IWRPackageVersion version = version("4.10.1.2");
		assertEquals(Arrays.asList(4, 10, 1, 2), Arrays.asList(version.getMajor(), version.getMinor(), version.getService(), version.getPatchLevel()));
		assertTrue(version.compareTo(version("4.9.9")) > 0);
		assertTrue(version("6.x").contains(version("6.9.4")));
	}

	@Test
	public void partialVersionsAreFilledWithZeros() {
		assertEquals("7.0.0.0", version("7").getVersion());
		assertEquals("4.10.0.0", version("4.10").getVersion());
		// Underscores and spaces also split parts, so "5_9 6" reads as 5, 9, 6 with a zero patch
		// level.
		assertEquals("5.9.6.0", version("5_9 6").getVersion());
		assertEquals("x.x.x.x", version("").getVersion());
		assertEquals("x.x.x.x", version(null).getVersion());
		// The numeric form leaves the patch level as a wildcard, so 3.1.0 built this way contains
		// 3.1.0.7.
		assertEquals("3.1.0.x", WRInstallRegistryFactory.getPackageVersion(3, 1, 0).getVersion());
		assertTrue(WRInstallRegistryFactory.getPackageVersion(3, 1, 0).contains(version("3.1.0.7")));
		// A negative part becomes x, and so do all the parts after it, so the 5 is dropped.
		assertEquals("3.x.x.x", WRInstallRegistryFactory.getPackageVersion(3, -1, 5).getVersion());
	}

	@Test
	public void wildcardsContainTheirRange() {
		assertEquals("6.x.x.x", version("6.x").getVersion());
		assertFalse(version("6.x").contains(version("7.0")));
		assertTrue(version("4.10.x").contains(version("4.10.3.1")));
		assertFalse(version("4.10.x").contains(version("4.1.3")));
		assertTrue(version("x").contains(version("10.19.45")));
		assertFalse(version("7").contains(version("7.0.3")));
		assertTrue(version("7.0.3").contains(version("7.0.3.0")));
		assertTrue(version("4.10.9").compareTo(version("4.10.10")) < 0);
		assertEquals(0, version("4.10").compareTo(version("4.10.0.0")));
		assertEquals(version("4.10").hashCode(), version("4.10.0.0").hashCode());
	}

	@Test
	public void keysContainTypeSubtypeAndVersion() {
		IWRPackageKey vxworks7 = new WRPackageKey("platform", "vxworks7", "7.0.3");
		// A null type or subtype matches any value.
		assertTrue(WRInstallRegistryFactory.getPackageKey("platform", null).contains(vxworks7));
		assertTrue(WRInstallRegistryFactory.getPackageKey(null, null).contains(vxworks7));
		assertTrue(new WRPackageKey("platform", "vxworks7", "7.x").contains(vxworks7));
		assertFalse(new WRPackageKey("platform", "vxworks7", "6.x").contains(vxworks7));
		assertFalse(WRInstallRegistryFactory.getPackageKey("platform", "wrlinux").contains(vxworks7));
		assertFalse(WRInstallRegistryFactory.getPackageKey("compiler", null).contains(vxworks7));
	}

	@Test
	public void keysAreOrderedByTheirOrderThenTypeSubtypeAndVersion() {
		IWRPackageKey first = new WRPackageKey("workbench", "wb", "4.10", "1");
		IWRPackageKey second = new WRPackageKey("compiler", "diab", "5.9", "2");
		IWRPackageKey unordered = new WRPackageKey("compiler", "diab", "5.8", "0");
		// An order given as "0" comes back as -1, meaning no order.
		assertEquals(-1, unordered.getOrder());
		assertTrue(first.compareTo(second) < 0);
		assertTrue(second.compareTo(first) > 0);
		// Keys with an order sort before keys without one, whatever their type. Workbench with
		// order 1 comes before compiler with order 2, and both come before the unordered diab 5.8.
		assertTrue(second.compareTo(unordered) < 0);
		assertTrue(unordered.compareTo(second) > 0);
		IWRPackageKey platform = new WRPackageKey("platform", "vxworks7", "7");
		assertTrue(new WRPackageKey("compiler", "diab", "5.9").compareTo(platform) < 0);
		assertTrue(new WRPackageKey("platform", "vxworks", "7").compareTo(platform) < 0);
		// Without an order, keys sort by type, then subtype, then version: compiler before
		// platform, vxworks before vxworks7, and 6.9 before 7.
		assertTrue(new WRPackageKey("platform", "vxworks7", "6.9").compareTo(platform) < 0);
		IWRPackageKey same = new WRPackageKey("platform", "vxworks7", "7.0");
		// Version 7.0 fills to the same value as 7, so the two keys are equal, compare as 0 and
		// share a hash code.
		assertEquals(same, platform);
		assertEquals(0, same.compareTo(platform));
		assertEquals(same.hashCode(), platform.hashCode());
	}
}
