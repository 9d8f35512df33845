package com.belretec.runtime.utils.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the names of a directory's entries that match a regular expression.
 */
public class WRRegexFilenameFilter implements FilenameFilter {

	private final File fDir;
	private final Pattern fPattern;

	/**
	 * @param dir the directory whose entries are filtered, or null for any directory
	 * @param regex the regular expression an entry name has to match
	 */
	public WRRegexFilenameFilter(File dir, String regex) {
		fDir = dir;
		// An invalid expression throws PatternSyntaxException here.
		fPattern = Pattern.compile(regex);
	}

	@Override
	public boolean accept(File dir, String name) {
		// File.equals compares path strings, so "a/b" and "a/./b" count as different directories.
		if (fDir != null && !fDir.equals(dir)) {
			return false;
		}
		// matches() needs the whole name to match: "lib.*" accepts "libc.so", ".so" does not.
		return fPattern.matcher(name).matches();
	}
}
