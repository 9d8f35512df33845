/*
 * Carries out the packages application from the parsed options. doRun picks one of three actions:
 * -x runs a command in a package's environment, -e alone prints that package's environment, and
 * otherwise the packages are listed, limited to the -t type if one is given. verifyOption refuses
 * an unknown -e package while the options are checked. After any action, every error the registry
 * collected is printed to stderr.
 */
package com.belretec.example;

import com.belretec.core.application.CLIOption;
import com.belretec.core.application.headless.delegates.AbstractHeadlessApplicationDelegate;
import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.example.nls.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.osgi.util.NLS;

/**
 * Does the work of the {@link PackagesApplication}.
 */
public class PackagesApplicationDelegate extends AbstractHeadlessApplicationDelegate {

	public PackagesApplicationDelegate(PackagesApplication parent) {
		super(parent);
	}

	@Override
	public Integer verifyOption(CLIOption option, String argument) {
		// Only -e is checked: a name the registry does not know stops the application with
		// EXIT_ERROR, so doRun can look the package up by name. Any other option gets EXIT_RESUME,
		// which lets processing go on.
		if (argument != null && "-e".equals(option.getShortName()) //$NON-NLS-1$
				&& WRInstallRegistryFactory.getInstance().getPackageByName(argument) == null) {
			printToStdErr(DEBUG_SILENT, NLS.bind(Messages.PackagesApplication_UnknownPackage, argument));
			return EXIT_ERROR;
		}
		return EXIT_RESUME;
	}

	@Override
	public Object doRun() {
		IWRInstallRegistry registry = WRInstallRegistryFactory.getInstance();
		String envName = getOptionValue("-e"); //$NON-NLS-1$
		String command = getOptionValue("-x"); //$NON-NLS-1$
		Integer result;
		if (command != null) {
			// -x takes precedence over the -e printout. With both options, the command runs in the
			// named package's environment; with -x alone, it runs in the current workbench's
			// environment.
			result = exec(registry, envName != null ? registry.getPackageByName(envName) : registry.getCurrentWorkbench(), command);
		} else if (envName != null) {
			String[] env = registry.getWREnv().getPackageEnvironment(registry.getPackageByName(envName), null);
			// A null environment prints nothing instead of failing the loop.
			for (String line : env != null ? env : new String[0]) {
				printToStdOut(DEBUG_SILENT, line);
			}
			result = EXIT_OK;
		} else {
			printPackages(registry, getOptionValue("-t")); //$NON-NLS-1$
			result = EXIT_OK;
		}
		for (String error : registry.getErrors()) {
			printToStdErr(DEBUG_SILENT, error);
		}
		// Registry errors only turn EXIT_OK into EXIT_ERROR, so a command's own nonzero exit code
		// is returned unchanged.
		return registry.hasErrors() && EXIT_OK.equals(result) ? EXIT_ERROR : result;
	}

	private void printPackages(IWRInstallRegistry registry, String type) {
		printToStdOut(DEBUG_NORMAL, NLS.bind(Messages.PackagesApplication_Header, registry.getWindHome()));
		IWRPackage workbench = registry.getCurrentWorkbench();
		// With the true argument, packages of a disabled activity are left out (ActivitiesTest
		// shows this for diab-5.9). A null type matches every type.
		for (IWRPackage pkg : registry.getPackages(WRInstallRegistryFactory.getPackageKey(type, null), true)) {
			printToStdOut(DEBUG_SILENT, String.format("%s %-16s %-20s %-12s %s", pkg == workbench ? "*" : " ", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					pkg.getName(), pkg.getType() + '/' + pkg.getSubType(), pkg.getVersion(), pkg.getLabel()));
		}
	}

	private Integer exec(IWRInstallRegistry registry, IWRPackage pkg, String command) {
		try {
			final Process process = registry.getWREnv().getProcessFactory().exec(pkg, command);
			// stderr is drained on its own thread while this thread reads stdout, so neither pipe
			// can fill up and stall the child. Joining before waitFor makes sure all error lines
			// are printed before the exit code is returned.
			Thread errorReader = new Thread() {
				@Override
				public void run() {
					printLines(process.getErrorStream(), false);
				}
			};
			errorReader.start();
			printLines(process.getInputStream(), true);
			errorReader.join();
			return process.waitFor();
		} catch (IOException | InterruptedException e) {
			// An interrupted wait is reported like a failed start, with EXIT_ERROR.
			printToStdErr(DEBUG_SILENT, NLS.bind(Messages.PackagesApplication_ExecFailed, command, e.getLocalizedMessage()));
			return EXIT_ERROR;
		}
	}

	private void printLines(InputStream stream, boolean stdout) {
		// The reader is closed when its stream ends. A read error is printed to stderr and ends
		// only that stream's output.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (stdout) {
					printToStdOut(DEBUG_SILENT, line);
				} else {
					printToStdErr(DEBUG_SILENT, line);
				}
			}
		} catch (IOException e) {
			printToStdErr(DEBUG_SILENT, e.getLocalizedMessage());
		}
	}
}
