package com.belretec.core.application.headless;

import com.belretec.core.application.CLIOption;
import com.belretec.core.application.headless.delegates.AbstractHeadlessApplicationDelegate;
import com.belretec.core.application.headless.nls.Messages;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * Abstract class for an {@link IApplication} that is completely headless.
 */
@SuppressWarnings("restriction")
public abstract class AbstractHeadlessApplication implements IApplication {

	/**
	 * This is the list of bundles that should be forced to uninstall.
	 */
	private static final String[] FORCE_UNINSTALL = new String[] {
	    "org.eclipse.cdt.ui", //$NON-NLS-1$
	    "org.eclipse.debug.ui", //$NON-NLS-1$
	    "org.eclipse.tcf.debug.ui", //$NON-NLS-1$
	    "org.eclipse.tcf.cdt.ui", //$NON-NLS-1$
	    "org.eclipse.tcf.te.tcf.ui", //$NON-NLS-1$
	    "com.belretec.sensorpoint.target.ui" //$NON-NLS-1$
	};

	/**
	 * This method returns the {@link AbstractHeadlessApplicationDelegate}
	 * that will be called to perform the actual function of this application.
	 *
	 * @return an instance of a class that extends {@link AbstractHeadlessApplicationDelegate}
	 * used to perform the actual functionality of this Application. It should take
	 * all command line arguments into account and return a non-null object.
	 */
	protected abstract AbstractHeadlessApplicationDelegate getDelegate();

	/**
	 * Provide a string describing the application. It will be displayed as the
	 * application's main purpose on the console as part of a --help command.
	 * <p>
	 * Examples:
	 * <p>
	 * "This is a test application that does ..."
	 * <p>
	 * "This application makes sure the world is right"
	 *
	 * @return the description of the application's purpose
	 */
	public abstract String getPurpose();

	/**
	 * This is called to register command line options.
	 * @param helpDelegate the observer that will respond to requests
	 */
	public abstract void registerOptions(AbstractHeadlessApplicationDelegate helpDelegate);

	/**
	 * This makes the application headless. It sets
	 * System properties "HEADLESS" and "NOINTERACTIVE".
	 */
	public Object start(IApplicationContext context) throws Exception {
		// Set before any bundle is uninstalled or the delegate is created, so code reading these
		// properties during this launch already sees them.
		System.setProperty("HEADLESS", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty("NOINTERACTIVE", "true"); //$NON-NLS-1$ //$NON-NLS-2$

		/*
		 * Forcibly uninstall bundles so they do not get loaded by the
		 * system when we start up.
		 */
		for ( String bundleName : FORCE_UNINSTALL ) {
			// Bundles that are not installed (null) or already uninstalled are skipped. An
			// uninstall that throws is ignored, and startup goes on with that bundle left in
			// place.
			Bundle bundle = Platform.getBundle(bundleName);
			if( bundle != null
					&& Bundle.UNINSTALLED != bundle.getState() ) {
				try {
					bundle.uninstall();
				} catch (BundleException e) {
				}
			}
		}

		// Without a set instance location the delegate is never created. Usage is printed through
		// a throwaway delegate, and the launch still ends with EXIT_OK.
		if( !instanceLocationOk() ) {
			doPrintHelp();
			return EXIT_OK;
		}

		// Background jobs are held from here on, so they do not run alongside the delegate's work.
		Job.getJobManager().suspend();
		if( Platform.getBundle("org.eclipse.core.resources") != null //$NON-NLS-1$
			&& Platform.getBundle("org.eclipse.core.resources").getState() //$NON-NLS-1$
			   == Bundle.ACTIVE) {
			/*
			 * Only access the ResourcesPlugin when its bundle is
			 * already active.
			 */
			ResourcesPlugin.getPlugin();
		}
		AbstractHeadlessApplicationDelegate delegate = getDelegate();
		Assert.isNotNull(delegate);

		// The result must be non-null, because it is formatted with toString() for the exit trace
		// below.
		Object result = delegate.start(context);

		// Saving depends only on needsSaving(), not on the result, so an error result still saves
		// the workspace.
		if( delegate.needsSaving() ) {
			delegate.saveWorkspace();
		}

		delegate.printToStdOut(AbstractHeadlessApplicationDelegate.DEBUG_TRACE, NLS.bind(Messages.AbstractHeadlessApplication_exit, result.toString()));

		return result;
	}

	public void stop() {
		getDelegate().stop();
	}

	/**
	 * Unlike checkInstanceLocation(), this only checks that a location is set and takes no lock.
	 */
	public boolean instanceLocationOk() {
		Location instanceLoc = Platform.getInstanceLocation();
		if (instanceLoc == null || !instanceLoc.isSet()) {
			return false;
		}
		return true;
	}

	private void doPrintHelp() {
		// registerOptions(dummy) fills the throwaway delegate with the subclass's options, so
		// --help lists them without running a real delegate.
		DummyApp dummy = new DummyApp(this, getPurpose());
		registerOptions(dummy);
		dummy.printUsage();
	}

	private static class DummyApp extends AbstractHeadlessApplicationDelegate {

		private String purpose;

		public DummyApp(AbstractHeadlessApplication parent, String purpose) {
			super(parent);
			fDebugLevel = DEBUG_NORMAL;
			this.purpose = purpose;
		}

		public Integer verifyOption(CLIOption option, String argument) {
			/*
			 * This method is called when a particular option is processed.
			 * We don't care so return null.
			 */
			return null;
		}

		@Override
		public void registerOptions() {
			/*
			 * This will not be called as we just have this class
			 * here to respond to --help commands.
			 */
		}

		public Object doRun() {
			/*
			 * It is unlikely that this would ever get accessed, but just to
			 * be safe and not generate an exception it is here.
			 */
			return null;
		}

		@Override
		public String getPurpose() {
			return this.purpose;
		}

		@Override
		public void printUsage() {
			// On this path the location is missing or unset, so this only prints the reason to
			// stderr before the usage. Its result is ignored.
			checkInstanceLocation();
			super.printUsage();
		}

	}
}
