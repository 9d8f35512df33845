package com.belretec.runtime.jni;

import java.io.IOException;
import java.io.Reader;

/**
 * File helper functions.
 */
public class FileUtilities {

	private FileUtilities() {
	}

	/**
	 * Reads everything a reader supplies.
	 *
	 * @param reader the reader to read from
	 * @return the characters read
	 * @throws IOException if reading fails
	 */
	public static String readerToString(Reader reader) throws IOException {
		StringBuilder buffer = new StringBuilder();
		char[] chars = new char[4096];
		int count;
		while ((count = reader.read(chars)) != -1) {
			buffer.append(chars, 0, count);
		}
		return buffer.toString();
	}
}
