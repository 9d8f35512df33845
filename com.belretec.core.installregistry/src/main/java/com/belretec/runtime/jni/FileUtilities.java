package com.belretec.runtime.jni;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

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
		StringWriter writer = new StringWriter();
		// Reads to end of stream and holds everything in memory. The reader is left open for the
		// caller to close.
		reader.transferTo(writer);
		return writer.toString();
	}
}
