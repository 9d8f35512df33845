package com.belretec.runtime.interfaces.logging;

/**
 * A log for the messages of a plug-in.
 */
public interface IWrsLog {

	/**
	 * Logs a severe error.
	 *
	 * @param message the message
	 */
	void severe(String message);

	/**
	 * Logs a severe error and its cause.
	 *
	 * @param message the message
	 * @param throwable the cause, or null
	 */
	void severe(String message, Throwable throwable);
}
