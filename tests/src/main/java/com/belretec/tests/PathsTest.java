/*
 * Checks the WindUtils lookups against ids contributed by this test bundle and the sample
 * installation under WIND_HOME. It covers locating contributed paths, expanding strings and paths,
 * searching a package's PATH or another path variable by pattern, and the error logged for a
 * contribution without an id.
 */
package com.belretec.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.core.installregistry.internal.path.WindPathFinder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

/** Job 5: paths. */
public class PathsTest {

	private final IWRInstallRegistry registry = WRInstallRegistryFactory.getInstance();
	private final IWRPackage vxworks = registry.getPackageByName("vxworks-7");
	private final String windHome = Launch.WIND_HOME;

	@Test
	public void locatesAContributedPath() {
		assertEquals(windHome + "/compilers/diab/5.9.6.1/bin/dcc", WindUtils.locatePath(null, "tests.diab"));
	}

	@Test
	public void expandsVariablesAndFunctions() {
		assertEquals(windHome + "/vxworks-7/7.0.3", WindUtils.expandString(null, "tests.vxworks.version"));
		assertEquals(windHome + "/workbench-4.10/libwr.so:wrtool:wrtool", WindUtils.expandString(null, "tests.expand"));
		// An id that nobody contributed gives null.
		assertNull(WindUtils.expandString(null, "tests.not.contributed"));
		assertEquals(windHome + "/vxworks-7/target", WindUtils.expandPath(vxworks, "${WIND_BASE}/target"));
		// A variable the package does not define stays in the result as written.
		assertEquals("$NO_SUCH_VARIABLE/x", WindUtils.expandPath(vxworks, "$NO_SUCH_VARIABLE/x"));
	}

	@Test
	public void takesTheFirstEntryThatExists() {
		// locateFile returns the first listed entry that exists.
		assertEquals(windHome + "/workbench-4.10/bin/wrtool", WindUtils.locateFile(null, "tests.fallback"));
		// When none of an id's entries exists, as for wrlmapi64 here, locatePath gives null.
		assertNull(WindUtils.locatePath(null, "com.belretec.core.installregistry.wrlmapi64"));
	}

	@Test
	public void searchesThePackagesPathForAnExecutable() {
		assertEquals(windHome + "/vxworks-7/host/bin/vxprj", WindUtils.locatePath(vxworks, "vxprj"));
		assertEquals(windHome + "/workbench-4.10/bin/wrtool", WindUtils.locateFile(null, "wrtool"));
		// Without a package, vxprj, which lives in the vxworks-7 tools, is not found, while wrtool
		// in the workbench's bin is found.
		assertNull(WindUtils.locatePath(null, "vxprj"));
	}

	@Test
	public void searchesAPathVariableForAPattern() {
		assertEquals(windHome + "/workbench-4.10/bin/wrtool", WindUtils.locate(registry.getCurrentWorkbench(), null, "wr.*").toString());
		assertEquals(windHome + "/vxworks-7/host/bin/vxprj", WindUtils.locate(vxworks, "WIND_VX7_TOOLS", "vx.*").toString());
		// The pattern must match the whole file name: vx alone finds nothing, although vxprj is in
		// that folder.
		assertNull(WindUtils.locate(vxworks, "WIND_VX7_TOOLS", "vx"));
		// An undefined path variable gives null.
		assertNull(WindUtils.locate(vxworks, "NO_SUCH_VARIABLE", ".*"));
	}

	@Test
	public void logsAPathWithoutId() {
		List<IStatus> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			new WindPathFinder(null);
		} finally {
			// The listener is removed even if construction throws, so later log entries do not
			// reach this list.
			Platform.removeLogListener(listener);
		}
		assertEquals(1, logged.size(), logged.toString());
		assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
		// Exactly one ERROR status is expected, and it names this bundle as the contributor that
		// lacks an id.
		assertEquals("Missing required attribute 'id' in a contribution of com.belretec.tests.", logged.get(0).getMessage());
	}
}
