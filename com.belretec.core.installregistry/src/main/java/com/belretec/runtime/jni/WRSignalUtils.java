package com.belretec.runtime.jni;

import java.util.HashMap;
import java.util.Map;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Lets a signal take its default handler for a while (for example while a
 * child process is created, which inherits it) and puts the original one back.
 */
public class WRSignalUtils {

	/** Names of the signals that can be addressed by their number. */
	private static final String[] SIGNAL_NAMES = { "HUP", "INT", "QUIT", "ALRM", "TERM", "PIPE", "CHLD", "USR2" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	/**
	 * Keyed by signal number. Holds the handler from before the first restoreDefaultSignalHandler
	 * call until restoreOriginalSignalHandler removes it.
	 */
	private static final Map<Integer, SignalHandler> fgOriginalHandlers = new HashMap<Integer, SignalHandler>();

	private WRSignalUtils() {
	}

	/**
	 * Gives the signal its default handler, keeping the current one.
	 *
	 * @param signal the signal number
	 */
	public static synchronized void restoreDefaultSignalHandler(int signal) {
		Signal sig = getSignal(signal);
		// A second call before restoring keeps the first saved handler. Saving again would store
		// SIG_DFL and lose the original. A number not found by getSignal changes nothing.
		if (sig != null && !fgOriginalHandlers.containsKey(signal)) {
			fgOriginalHandlers.put(signal, Signal.handle(sig, SignalHandler.SIG_DFL));
		}
	}

	/**
	 * Puts back the handler the signal had before {@link #restoreDefaultSignalHandler(int)}.
	 *
	 * @param signal the signal number
	 */
	public static synchronized void restoreOriginalSignalHandler(int signal) {
		SignalHandler original = fgOriginalHandlers.remove(signal);
		if (original != null) {
			// An entry exists only if getSignal resolved this number before.
			Signal.handle(getSignal(signal), original);
		}
	}

	private static Signal getSignal(int number) {
		// Names the running system does not know throw IllegalArgumentException and are skipped. A
		// number matching none of the names gives null.
		for (String name : SIGNAL_NAMES) {
			try {
				Signal signal = new Signal(name);
				if (signal.getNumber() == number) {
					return signal;
				}
			} catch (IllegalArgumentException e) {
				// not a signal of this system
			}
		}
		return null;
	}
}
