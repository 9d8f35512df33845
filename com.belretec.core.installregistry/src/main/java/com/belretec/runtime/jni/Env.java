package com.belretec.runtime.jni;

import java.util.HashMap;
import java.util.Map;

/**
 * Access to the environment of this process. A value set with
 * {@link #setEnv(String, String)} wins over the process environment.
 */
public class Env {

	/**
	 * Overrides live only in this map. The real process environment is never changed.
	 */
	private static final Map<String, String> fgVars = new HashMap<String, String>();

	private Env() {
	}

	/**
	 * @param name the variable name
	 * @return the value set for the variable, else its value in the process environment, or null
	 */
	public static String getEnv(String name) {
		synchronized (fgVars) {
			// containsKey rather than a null check, so a variable set to null hides its process
			// value and reads as unset.
			if (fgVars.containsKey(name)) {
				return fgVars.get(name);
			}
		}
		return System.getenv(name);
	}

	/**
	 * Sets a variable for this process.
	 *
	 * @param name the variable name
	 * @param value the value, or null to unset the variable
	 */
	public static void setEnv(String name, String value) {
		synchronized (fgVars) {
			fgVars.put(name, value);
		}
	}
}
