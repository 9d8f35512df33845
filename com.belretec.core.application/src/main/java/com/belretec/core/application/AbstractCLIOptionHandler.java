package com.belretec.core.application;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractCLIOptionHandler {
	
	/**
	 * Handles the argument of the option; does nothing by default.
	 * @param monitor the progress monitor to report to
	 */
	public void handleArgument(IProgressMonitor monitor) {
		// do nothing
	}

	public abstract VerificationResult verifyOption(String[] arguments, int offset);

	public enum Action {
		eHandleOption,
		eSkipOption,
		eExitApplication
	}
	
	/**
	 * Immutable pairing of an Action with an additional argument count. The constructor checks
	 * neither value, so a null action or a negative count is stored as given.
	 */
	public static final class VerificationResult {
		private final Action action;
		private final int additionalArgumentCount;
		
		public VerificationResult(Action action, int additionalArgumentCount) {
			this.action = action;
			this.additionalArgumentCount = additionalArgumentCount;
		}

		public Action getAction() {
			return action;
		}
		
		public int getAdditionalArgumentCount() {
			return additionalArgumentCount;
		}
		
	}
}
