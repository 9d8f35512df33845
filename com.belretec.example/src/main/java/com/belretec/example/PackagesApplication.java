/*
 * Defines the command line of a headless application that lists the registry's packages, prints a
 * package's environment or runs a command in it. It registers the -t, -e and -x options, each
 * needing an argument, under one category, and hands the work to a PackagesApplicationDelegate
 * that reads their values.
 */
package com.belretec.example;

import com.belretec.core.application.CLIOption;
import com.belretec.core.application.headless.AbstractHeadlessApplication;
import com.belretec.core.application.headless.delegates.AbstractHeadlessApplicationDelegate;
import com.belretec.example.nls.Messages;

/**
 * Headless application that shows the packages of the installation at WIND_HOME,
 * the environment of a package, and runs a command in it.
 */
public class PackagesApplication extends AbstractHeadlessApplication {

	private PackagesApplicationDelegate fDelegate;

	@Override
	protected AbstractHeadlessApplicationDelegate getDelegate() {
		// The delegate is created on the first call and reused afterwards, so every caller gets
		// the same object.
		if (fDelegate == null) {
			fDelegate = new PackagesApplicationDelegate(this);
		}
		return fDelegate;
	}

	@Override
	public String getPurpose() {
		return Messages.PackagesApplication_Purpose;
	}

	@Override
	public void registerOptions(AbstractHeadlessApplicationDelegate helpDelegate) {
		// The options go to the delegate passed in. NO_DEFAULT_AVAILABLE makes each one require an
		// argument, which is why a bare -t is refused in CommandLineTest.
		helpDelegate.registerOption(new CLIOption("-t", "--type", Messages.PackagesApplication_TypeDescription, //$NON-NLS-1$ //$NON-NLS-2$
				CLIOption.NO_DEFAULT_AVAILABLE, Messages.PackagesApplication_Category, helpDelegate));
		helpDelegate.registerOption(new CLIOption("-e", "--env", Messages.PackagesApplication_EnvDescription, //$NON-NLS-1$ //$NON-NLS-2$
				CLIOption.NO_DEFAULT_AVAILABLE, Messages.PackagesApplication_Category, helpDelegate));
		helpDelegate.registerOption(new CLIOption("-x", "--exec", Messages.PackagesApplication_ExecDescription, //$NON-NLS-1$ //$NON-NLS-2$
				CLIOption.NO_DEFAULT_AVAILABLE, Messages.PackagesApplication_Category, helpDelegate));
	}
}
