package com.belretec.runtime.activator;

import com.belretec.runtime.interfaces.logging.IWrsLog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Base class of the plug-ins: logging into the platform log and debug output
 * switched by the plug-in's debug options.
 */
public abstract class WRAbstractPlugin extends Plugin {

	/**
	 * Log of the plug-in.
	 */
	public class LogManager {

		/**
		 * Both severe variants go to the platform log as ERROR statuses whose source is this
		 * plug-in's bundle symbolic name.
		 */
		private final IWrsLog fLog = new IWrsLog() {
			public void severe(String message) {
				logError(message, null);
			}

			public void severe(String message, Throwable throwable) {
				logError(message, throwable);
			}
		};

		/**
		 * @return the log of the plug-in
		 */
		public IWrsLog getLog() {
			return fLog;
		}

		public void logInfo(String message) {
			WRAbstractPlugin.this.logInfo(message, null);
		}

		public void logError(String message, Throwable throwable) {
			WRAbstractPlugin.this.logError(message, throwable);
		}
	}

	/**
	 * Debug options of the plug-in.
	 */
	public class DebugManager {

		/**
		 * @param slot the debug slot
		 * @param option the debug option, relative to the plug-in's id
		 * @return true if the option <code>&lt;plug-in id&gt;/&lt;option&gt;</code> is on
		 */
		public boolean isDebugSlotEnabled(int slot, String option) {
			// The option read is "<symbolic name>/<option>", e.g. "debug" of bundle a.b reads
			// "a.b/debug". An unset option (null) or any value other than "true", ignoring case,
			// is false.
			return Boolean.parseBoolean(Platform.getDebugOption(getUniqueIdentifier() + '/' + option));
		}
	}

	private final LogManager fLogManager = new LogManager();
	private final DebugManager fDebugManager = new DebugManager();

	public LogManager getLogManager() {
		return fLogManager;
	}

	public DebugManager getDebugManager() {
		return fDebugManager;
	}

	/**
	 * @return the symbolic name of the plug-in's bundle
	 */
	public String getUniqueIdentifier() {
		return getBundle().getSymbolicName();
	}

	/**
	 * Prints a debug message when the debug option is on.
	 *
	 * @param message the message
	 * @param slot the debug slot
	 * @param option the debug option, relative to the plug-in's id
	 * @param level the detail level of the message
	 * @param source the object the message is about, or null
	 */
	public void debug(String message, int slot, String option, int level, Object source) {
		if (getDebugManager().isDebugSlotEnabled(slot, option)) {
			// Only the simple class name prefixes the message, e.g. "[Foo] message". A null source
			// gives the bare message.
			System.out.println((source != null ? "[" + source.getClass().getSimpleName() + "] " : "") + message); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	public void logError(String message, Throwable throwable) {
		log(IStatus.ERROR, message, throwable);
	}

	public void logWarning(String message, Throwable throwable) {
		log(IStatus.WARNING, message, throwable);
	}

	public void logInfo(String message, Throwable throwable) {
		log(IStatus.INFO, message, throwable);
	}

	private void log(int severity, String message, Throwable throwable) {
		getLog().log(new Status(severity, getUniqueIdentifier(), message, throwable));
	}
}
