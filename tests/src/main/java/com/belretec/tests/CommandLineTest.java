/*
 * Tests the command-line handling of the applications. The Options subclass of AbstractApplication
 * makes parse, processPlainArgs and getOptionValue public, so splitting, defaults and missing
 * arguments can be checked in-process. The other tests start the packages application through
 * PackagesApplicationTest.start or Launch.run and check its exit code, output, usage text, trace
 * file and refusal of a locked workspace.
 */
package com.belretec.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.core.application.AbstractApplication;
import com.belretec.core.application.CLIOption;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Job 11: command-line options. */
public class CommandLineTest {

	/** An application with flags -a and -b, -t needing an argument and -v defaulting to 7. */
	static class Options extends AbstractApplication {
		/**
		 * A null default makes a flag and NO_DEFAULT_AVAILABLE makes an option that needs an
		 * argument. "7" is the value -v takes when it has no argument.
		 */
		Options() {
			registerOption(new CLIOption("-a", "--all", "all", null, "Test", null));
			registerOption(new CLIOption("-b", "--brief", "brief", null, "Test", null));
			registerOption(new CLIOption("-t", "--type", "type", CLIOption.NO_DEFAULT_AVAILABLE, "Test", null));
			registerOption(new CLIOption("-v", "--version", "version", "7", "Test", null));
		}

		/**
		 * These overrides only make the inherited methods public so the tests can call them.
		 */
		@Override
		public String[] parse(Object args) {
			return super.parse(args);
		}

		@Override
		public Integer processPlainArgs(Object args) {
			return super.processPlainArgs(args);
		}

		@Override
		public String getOptionValue(String name) {
			return super.getOptionValue(name);
		}

		public void registerOptions() {
		}

		public Object doRun() {
			return null;
		}

		public String getPurpose() {
			return "Tests";
		}

		public Integer verifyOption(CLIOption option, String argument) {
			return EXIT_RESUME;
		}
	}

	@Test
	public void optionsSelectWhatTheApplicationDoes() throws Exception {
		// --type=platform keeps only the platforms. -q suppresses the header, which is printed at
		// DEBUG_NORMAL, but not the rows, which are printed at DEBUG_SILENT. The invalid
		// vxworks-6.9 still reports its status on stderr while the exit code stays 0.
		Launch launch = PackagesApplicationTest.start("--type=platform", "-q");
		assertEquals(0, launch.exitCode, launch.err);
		assertEquals("  vxworks-7        platform/vxworks7    7.0.3.0      VxWorks 7\n"
				+ "  wrlinux-10       platform/wrlinux     10.19.45.0   Linux 10\n", launch.out);
		assertTrue(launch.err.contains("Status ERROR: com.belretec.core.installregistry code=0 Package vxworks-6.9(platform/vxworks/6.9.4.0) is invalid: root folder "), launch.err);
	}

	@Test
	public void splitsCombinedOptionsAndJoinsValues() {
		Options options = new Options();
		// -ab splits into -a and -b, and --type=platform becomes -t platform. The quoted words
		// "echo and hi" join into the single value echo hi with the quotes removed. The
		// unregistered -x and --setUsageWidth pass through unchanged.
		assertArrayEquals(new String[] { "-a", "-b", "-t", "platform", "-x", "echo hi", "--setUsageWidth", "40" },
				options.parse(new String[] { "-ab", "--type=platform", "-x", "\"echo", "hi\"", "--setUsageWidth", "40" }));
		// Only the first '=' separates a long option from its value, so the value keeps its own
		// '=': CPU=ARM.
		assertArrayEquals(new String[] { "-t", "CPU=ARM" }, options.parse(new String[] { "--type=CPU=ARM" }));
	}

	@Test
	public void takesDefaultsAndRefusesMissingArguments() {
		Options options = new Options();
		// -av sets the flag -a and gives -v its default 7, since nothing follows v in the same
		// word. --setUsageWidth 40 is accepted although Options does not register it.
		assertEquals(AbstractApplication.EXIT_RESUME, options.processPlainArgs(new String[] { "-av", "--setUsageWidth", "40" }));
		assertEquals("7", options.getOptionValue("--version"));
		// A flag that was given has a non-null value; a flag that was not given, like -b, has
		// null.
		assertFalse(options.getOptionValue("-a") == null);
		assertNull(options.getOptionValue("-b"));
		// -t followed by another option has no argument, so processing fails with EXIT_ERROR; the
		// unregistered -c fails the same way.
		assertEquals(AbstractApplication.EXIT_ERROR, new Options().processPlainArgs(new String[] { "-t", "-a" }));
		assertEquals(AbstractApplication.EXIT_ERROR, new Options().processPlainArgs(new String[] { "-c" }));
	}

	@Test
	public void refusesAnUnknownOptionOrAMissingArgument() throws Exception {
		// Through the real launcher, an unknown option exits with 1, prints the usage on stdout
		// and ends stderr with the error.
		Launch unknown = PackagesApplicationTest.start("--bogus");
		assertEquals(1, unknown.exitCode);
		assertTrue(unknown.out.contains("Usage:"), unknown.out);
		assertTrue(unknown.err.endsWith("Unknown Option: --bogus\n"), unknown.err);
		Launch missing = PackagesApplicationTest.start("-t");
		assertEquals(1, missing.exitCode);
		assertTrue(missing.err.endsWith("The option -t, --type needs an argument.\n"), missing.err);
	}

	@Test
	public void printsTheUsage() throws Exception {
		Launch help = PackagesApplicationTest.start("-h");
		assertEquals(0, help.exitCode, help.err);
		List<String> lines = help.out.lines().toList();
		// Every usage line is padded to exactly 79 columns by default, and to 50 after
		// --setUsageWidth 50.
		assertTrue(lines.stream().allMatch(line -> line.length() == 79), help.out);
		// Each line is framed by '-' at both ends, with padding before the right one. Replacing "
		// +-\n- +" with one space removes the frame and indent between lines, so phrases that wrap
		// can be searched as one text.
		String text = String.join("\n", lines).replaceAll(" +-\n- +", " ");
		assertTrue(text.contains(" Shows the packages of the installation at WIND_HOME, the environment of a package, and runs a command in it. "), text);
		assertTrue(text.contains(" General Options: -h, --help Prints this help. -q, --quiet "), text);
		assertTrue(text.contains(" Package Options: -e, --env ARGUMENT Prints the environment the package exports, a KEY=VALUE line each. -t, --type ARGUMENT "), text);
		assertTrue(text.indexOf("-t, --type") < text.indexOf("-x, --exec"), text);
		Launch narrow = PackagesApplicationTest.start("--setUsageWidth", "50", "-h");
		assertTrue(narrow.out.lines().allMatch(line -> line.length() == 50), narrow.out);
	}

	@Test
	public void writesTheTraceFile() throws Exception {
		File trace = new File(Launch.workspace(), "trace.txt");
		// WIND_HEADLESS_APP_TRACE_FILE makes the launch copy its output to that file, with stdout
		// lines prefixed "OUT: " and stderr lines "ERR: ".
		Launch launch = Launch.run(Map.of("WIND_HEADLESS_APP_TRACE_FILE", trace.getPath()), "-data", Launch.workspace(), "-t", "compiler");
		assertEquals(0, launch.exitCode, launch.err);
		List<String> lines = Files.readAllLines(trace.toPath());
		assertTrue(lines.contains("OUT:   diab-5.9         compiler/diab        5.9.6.1      Diab Compiler 5.9"), lines.toString());
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("ERR: Status ERROR: com.belretec.core.installregistry")), lines.toString());
	}

	@Test
	public void refusesAWorkspaceInUse() throws Exception {
		File workspace = new File(Launch.workspace());
		new File(workspace, ".metadata").mkdir();
		// Holding a file lock on .metadata/.lock for the whole launch makes the workspace look in
		// use. The launch must then exit with 1, explain why on stderr and print nothing on
		// stdout.
		try (RandomAccessFile lockFile = new RandomAccessFile(new File(workspace, ".metadata/.lock"), "rw"); FileLock lock = lockFile.getChannel().lock()) {
			Launch launch = Launch.run(Map.of(), "-data", workspace.getPath());
			assertEquals(1, launch.exitCode);
			assertTrue(launch.err.contains("The workspace could not be locked.\nThe workspace is in use by another application"), launch.err);
			assertEquals("", launch.out);
		}
	}
}
