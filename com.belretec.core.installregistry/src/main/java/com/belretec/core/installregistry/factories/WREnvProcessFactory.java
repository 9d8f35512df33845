/*
 * Default process factory: the shorter exec overloads pass null for a missing path, environment or
 * directory, and tokenize a string command, before reaching the five-argument exec. That exec
 * appends the package environment and resolves argv[0] before Runtime.exec. execMergedEnv and
 * execBuild merge the variables instead, and execBuild also changes signal handling around process
 * creation.
 */
package com.belretec.core.installregistry.factories;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.runtime.jni.WRSignalUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;

public class WREnvProcessFactory extends AbstractProcessFactory {
	@Override
	public Process exec(final IWRInstallRegistry.IWRPackage pkg, final String cmd) throws IOException {
		return exec(pkg, null, cmd);
	}

	@Override
	public Process exec(final IWRInstallRegistry.IWRPackage pkg, final IPath path, final String cmd) throws IOException {
		return exec(pkg, path, cmd, null, null);
	}

	@Override
	public Process exec(final IWRInstallRegistry.IWRPackage pkg, final IPath path, final String cmd, final String[] envp, final File dir) throws IOException {
		return exec(pkg, path, tokenizeCmd(cmd), envp, dir);
	}

	@Override
	public Process exec(final IWRInstallRegistry.IWRPackage pkg, final String[] argv, final String[] envp, final File dir) throws IOException {
		return exec(pkg, null, argv, envp, dir);
	}

	@Override
	public Process exec(final IWRInstallRegistry.IWRPackage pkg, final IPath path, final String[] argv, final String[] envp, final File dir) throws IOException {
		// merge is false, so caller entries come first and package entries are appended after
		// them.
		final String [] newEnvp = getProcessEnvironment(pkg, path, envp, false);
		final String [] newArgv = getProcessArguments(pkg, argv);
		return Runtime.getRuntime().exec(newArgv, newEnvp, dir);
	}

	@Override
	public Process execMergedEnv(final IWRInstallRegistry.IWRPackage pkg, final String[] argv, final String[] envp, final File dir) throws IOException {
		return execMergedEnv(pkg, null, argv, envp, dir);
	}

	@Override
	public Process execMergedEnv(IWRInstallRegistry.IWRPackage pkg, IPath path, String[] argv, String[] envp, File dir) throws IOException {
		final String [] newEnvp = getProcessEnvironment(pkg, path, envp, true);
		// Without a package, the executable is looked up on the PATH of the prepared environment
		// instead of the package's exported PATH.
		final String [] newArgv = (pkg == null) ? getProcessArguments(newEnvp, argv) : getProcessArguments(pkg, argv);
		return Runtime.getRuntime().exec(newArgv, newEnvp, dir);
	}

	@Override
	public Process execBuild(IWRInstallRegistry.IWRPackage pkg, IPath path, String[] argv, String[] envp, File dir) throws IOException {
		final String [] newEnvp = getProcessEnvironment(pkg, path, envp, true);
		final String [] newArgv = (pkg == null) ? getProcessArguments(newEnvp, argv) : getProcessArguments(pkg, argv);
		// signal 13 (SIGPIPE) gets its default handler while the process is created
		WRSignalUtils.restoreDefaultSignalHandler(13);
		Process createdProcess = null;
		try {
			createdProcess = Runtime.getRuntime().exec(newArgv, newEnvp, dir);
		} finally {
			WRSignalUtils.restoreOriginalSignalHandler(13);
		}
		return createdProcess;
	}

}
