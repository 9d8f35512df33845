package com.belretec.core.application.headless.delegates;

import com.belretec.core.application.AbstractApplication;
import com.belretec.core.application.headless.AbstractHeadlessApplication;
import com.belretec.core.application.headless.nls.Messages;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Base delegate that performs the work of an {@link AbstractHeadlessApplication}.
 */
public abstract class AbstractHeadlessApplicationDelegate extends AbstractApplication {

	AbstractHeadlessApplication parent;

	public AbstractHeadlessApplicationDelegate(AbstractHeadlessApplication parent) {
		super();
		// The parent is required, because both the purpose and option registration are forwarded
		// to it.
		Assert.isNotNull(parent);
		this.parent = parent;
	}

	public String getPurpose() {
		return parent.getPurpose();
	}

	@Override
	public void registerOptions() {
		parent.registerOptions(this);
	}

	/**
	 * This method returns true if this application needs to save the
	 * workspace <b>after</b> it is finished running the application.
	 * By default it is true and calls {@link #saveWorkspace()}. This
	 * can be overridden to return false by child classes.
	 *
	 * @return true if the workspace should be saved after the run
	 */
	public boolean needsSaving() {
		return true;
	}

	/**
	 * This method saves the Workspace using the ResourcesPlugin.
	 * It prints messages to stdout when it starts and finishes.
	 * If there is an error, its message is printed to stderr.
	 */
	public void saveWorkspace() {
		// Any Throwable from the save is caught here, so a failed save never changes the result
		// returned by start().
		try {
			/*
			 * Save the workspace to ensure that changes made during
			 * the run are properly saved.
			 */
			printToStdOut(DEBUG_TRACE,Messages.AbstractHeadlessApplicationDelegate_savingWorkspace);

			IWorkspace ws = ResourcesPlugin.getWorkspace();
			ws.save(true, new NullProgressMonitor());

			printToStdOut(DEBUG_TRACE,Messages.AbstractHeadlessApplicationDelegate_workspaceSaved);
		} catch (Throwable t ) {
			// This uses DEBUG_TRACE like the progress messages, so without a trace file even the
			// failure is not printed.
			printToStdErr(DEBUG_TRACE, NLS.bind(Messages.AbstractHeadlessApplicationDelegate_CouldNotSaveWorkspace, t.getLocalizedMessage()));
		}
	}
}
