package com.belretec.tests;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

/**
 * One launch of the start command (run.sh) in a process of its own, for the
 * jobs whose start conditions differ from the running test platform's.
 */
final class Launch {

	/** The copy of the sample installation the test platform runs on. */
	static final String WIND_HOME = System.getenv("WIND_HOME");

	final int exitCode;
	final String out;
	final String err;

	private Launch(int exitCode, String out, String err) {
		this.exitCode = exitCode;
		this.out = out;
		this.err = err;
	}

	/**
	 * Starts run.sh with the test platform's environment changed by env (a null value
	 * removes a variable); without PLUGINS and APPLICATION in env it runs the packages application.
	 */
	static Launch run(Map<String, String> env, String... args) throws IOException, InterruptedException {
		String[] command = new String[args.length + 2];
		command[0] = "sh";
		command[1] = "run.sh";
		System.arraycopy(args, 0, command, 2, args.length);
		ProcessBuilder builder = new ProcessBuilder(command);
		// Removed before env is applied, so the packages application runs unless env puts these
		// variables back.
		builder.environment().remove("PLUGINS");
		builder.environment().remove("APPLICATION");
		env.forEach((key, value) -> {
			if (value == null) {
				builder.environment().remove(key);
			} else {
				builder.environment().put(key, value);
			}
		});
		// Output goes to files instead of pipes, so a child writing much output cannot block while
		// this thread waits for it to end.
		File out = File.createTempFile("launch", ".out");
		File err = File.createTempFile("launch", ".err");
		int exitCode = builder.redirectOutput(out).redirectError(err).start().waitFor();
		Launch launch = new Launch(exitCode, Files.readString(out.toPath()), Files.readString(err.toPath()));
		out.delete();
		err.delete();
		return launch;
	}

	/** A new empty workspace folder. */
	static String workspace() throws IOException {
		return Files.createTempDirectory("workspace").toString();
	}

	/** A temporary copy of the sample installation, for a test to change. */
	static File copyOfSample() throws IOException, InterruptedException {
		// The target "windhome" does not exist yet, so cp -r creates it as the copy instead of
		// nesting the installation inside it.
		File copy = new File(Files.createTempDirectory("windhome").toFile(), "windhome");
		new ProcessBuilder("cp", "-r", WIND_HOME, copy.getPath()).start().waitFor();
		return copy;
	}
}
