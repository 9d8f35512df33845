/*
 * Launches the packages application headless and checks what happens around the delegate. With a
 * workspace, the command's output is followed by saving the workspace and reporting the exit code.
 * With -data @none, no workspace is used and only the usage is printed.
 */
package com.belretec.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Job 12: the headless application. */
public class HeadlessApplicationTest {

	@Test
	public void runsTheDelegateAndSavesTheWorkspace() throws Exception {
		String workspace = Launch.workspace();
		File trace = new File(workspace, "trace.txt");
		Launch launch = Launch.run(Map.of("WIND_HEADLESS_APP_TRACE_FILE", trace.getPath()), "-data", workspace, "-x", "wrtool");
		assertEquals(0, launch.exitCode, launch.err);
		// Only stdout lines are compared. WIND_WB_HOME points at workbench-4.10 because -x without
		// -e runs in the current workbench's environment.
		assertEquals(List.of("OUT: wrtool  (WIND_WB_HOME=" + Launch.WIND_HOME + "/workbench-4.10)", "OUT: Saving the workspace...", "OUT: Workspace saved.",
				"OUT: Application finished with exit code 0."), Files.readAllLines(trace.toPath()).stream().filter(line -> line.startsWith("OUT:")).toList());
		// Saving the workspace leaves the resources plug-in's state folder in .metadata.
		assertTrue(new File(workspace, ".metadata/.plugins/org.eclipse.core.resources").isDirectory());
		// headless: the activity handlers are not read, so their absence is not logged
		assertFalse(launch.err.contains("No activity handler"), launch.err);
	}

	@Test
	public void printsTheHelpWithoutWorkspace() throws Exception {
		// With @none the application reports the missing workspace on stderr and prints the usage
		// instead of the platform rows, still exiting with 0.
		Launch launch = Launch.run(Map.of(), "-data", "@none", "-t", "platform");
		assertEquals(0, launch.exitCode, launch.err);
		assertTrue(launch.err.contains("No workspace: start the application with -data WORKSPACE."), launch.err);
		assertTrue(launch.out.contains("-    -t, --type ARGUMENT "), launch.out);
		assertFalse(launch.out.contains("vxworks-7"), launch.out);
	}
}
