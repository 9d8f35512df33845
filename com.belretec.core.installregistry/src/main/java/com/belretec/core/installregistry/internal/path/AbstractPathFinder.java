package com.belretec.core.installregistry.internal.path;

import com.belretec.runtime.jni.Env;
import com.belretec.runtime.jni.FileUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;

/**
 * Basic class for searching paths in applications
 */
public abstract class AbstractPathFinder
{
	/**
	 * Basic interface for search path. Must return array of possible matches for
	 * searched path. Each element of returned array may contain pseudo-variable
	 * references which must be substituted by corresponding values.
	 * Rules of reference substitution:
	 * 		- simple reference substituted by exact value of the variable
	 * 		- references with function name and parameter are executed by
	 * 		  search path when it opened
	 */
	public static interface ISearchPath
	{
		/**
		 * Return search path patterns for specified tool
		 * 
		 * @return List of possble path for the resource or <code>null</code> if
		 *         no information is available
		 */
		public String[] getPathPatterns();
	}
	
	/**
	 * Search path implementation, incorporates some of expansion rules into
	 * search path stage
	 */
	protected class SearchPath
		implements ISearchPath
	{
		protected String[] fPathPatterns;
		/**
		 * Construct empty search path
		 */
		protected SearchPath()
		{
		}
		/**
		 * Construct search path from specified pattern array
		 * @param pathPatterns
		 */
		public SearchPath(String[] pathPatterns)
		{
			// Copies the array, so later changes by the caller don't show through. A null array
			// throws.
			fPathPatterns = Arrays.copyOf(pathPatterns, pathPatterns.length);
		}
		public String[] getPathPatterns()
		{
			// Returns the shared array itself. The lookup methods briefly set its entries to null
			// while expanding them.
			return fPathPatterns;
		}
	}

	/**
	 * Search extended implementation for executable files
	 * 
	 */
	protected class ExeSearchPath
		extends SearchPath
	{
		protected String fExeName;
		
		public ExeSearchPath(String exeName)
		{
			fExeName = exeName;
		}
		
		public String[] getPathPatterns()
		{
			// Built once per instance from PATH. On Unix, PATH "/usr/bin:/bin" and name "gcc" give
			// "/usr/bin/gcc" and "/bin/gcc". An empty PATH gives a single pattern: the name
			// directly under the root.
			if (fPathPatterns == null)
			{
				// Calls the outer finder's getEnv, so putEnv values and subclass overrides apply
				// here.
				String path = getEnv("PATH");
				if (path == null)
					path = "";
				String pathList[] = path.split(File.pathSeparator);
				fPathPatterns = new String[pathList.length];
				for (int i = 0; i < pathList.length; i++)
				{
					fPathPatterns[i] = pathList[i] + File.separatorChar +
								"${exename " + fExeName + "}";
				}
			}
			return fPathPatterns;
		}
	}

	/**
	 * 
	 * <pre>
	 * $VAR $(/) ${VAR} ${function param} $(function param)
	 * </pre>
	 * 
	 */
	private static final Pattern fgEnvPattern = Pattern.compile(
			"\\$([a-zA-Z_][a-zA-Z_0-9]*)|\\$\\{([^}]+)\\}|\\$\\(([^)]+)\\)|\\$(/)");

	private String fExeExt;
	private String fScriptExt;

	private final Map<String, ISearchPath> fSearchPathes = new HashMap<String, ISearchPath>();

	private final Map<String, String> fEnv = new HashMap<String, String>();

	protected AbstractPathFinder()
	{
		// Windows is recognised by the backslash separator. Everywhere else, executables and
		// scripts get no extension.
		if (File.separatorChar == '\\') // Win32
		{
			fExeExt = ".exe";
			fScriptExt = ".bat";
		}
		else // assume Unix
		{
			fExeExt = "";
			fScriptExt = "";
		}
		// define / reference for backward compatibility
		fEnv.put("/", File.separator);
	}
	
	protected void addSearchPath(String id, ISearchPath searchPath)
	{
		// This lock also guards the pattern arrays, which the lookups change in place.
		synchronized(fSearchPathes)
		{
			fSearchPathes.put(id, searchPath);
		}
	}

	/**
	 * Locate path to specified tool. Locate takes in consideration environment,
	 * stored tool path and default search sequence. Each step is performed
	 * immediately after previous one failed.
	 * 
	 * @param id
	 * @return
	 */
	public String locatePath(String id)
	{
		String path = null;
		synchronized (fSearchPathes)
		{
			ISearchPath info = fSearchPathes.get(id);
			if (info == null)
			{
				info = new ExeSearchPath(id);
			}
			String[] patterns = info.getPathPatterns();

			for (int i = 0; i < patterns.length; i++)
			{
				String pattern = patterns[i];
				if (pattern == null)
					continue;
				// Blanking the entry during expansion stops endless recursion. If expanding it
				// leads back into a lookup of the same id on this thread, that inner call skips
				// the entry. It is restored right after.
				patterns[i] = null;
				path = expandEnv(pattern);
				patterns[i] = pattern;
				// Patterns are tried in order. The first one that fully expands to a non-empty,
				// existing path wins; if none does, the result is null.
				if (path != null && path.length() > 0 && validatePath(path))
				{
					break;
				}
				path = null;
			}
		}
		return path;
	}
	
	public String locateFile(String id)
	{
		String path = null;
		synchronized (fSearchPathes)
		{
			ISearchPath info = fSearchPathes.get(id);
			if (info == null)
			{
				info = new ExeSearchPath(id);
			}
			String[] patterns = info.getPathPatterns();

			for (int i = 0; i < patterns.length; i++)
			{
				String pattern = patterns[i];
				if (pattern == null)
					continue;
				patterns[i] = null;
				path = expandEnv(pattern);
				patterns[i] = pattern;
				// Same search as locatePath, but the result must be a readable regular file.
				if (path != null && path.length() > 0 && validateFile(path))
				{
					break;
				}
				path = null;
			}
		}
		return path;
	}

	public String expandString(String id)
	{
		String s;
		String path = null;
		synchronized (fSearchPathes)
		{
			ISearchPath info = fSearchPathes.get(id);
			// Unlike the locate methods, an unregistered id gives null instead of a PATH search.
			// The result is not checked on disk, and even an empty expansion is returned.
			if (info == null)
				return null;
			String[] patterns = info.getPathPatterns();

			for (int i = 0; i < patterns.length; i++)
			{
				String pattern = patterns[i];
				if (pattern == null)
					continue;
				patterns[i] = null;
				s = expandEnv(pattern);
				patterns[i] = pattern;
				if (s != null )
				{
					path = s;
					break;
				}
			}
		}
		return path;
	}

	public void putEnv(String key, String value)
	{
		fEnv.put(key, value);
	}

	public String getEnv(String key)
	{
		// Lookup order: values set with putEnv, then system properties, then the process
		// environment.
		String value = fEnv.get(key);
		if (value == null)
		{
			value = System.getProperty(key);
			if (value == null)
			{
				value = Env.getEnv(key);
			}
		}
		return value;
	}

	protected String expandEnv(String pattern)
	{
		Matcher m = fgEnvPattern.matcher(pattern);
		StringBuffer result = new StringBuffer(pattern.length());
        int lastAppendPos = 0;
        while (m.find())
        {
        	int group = 1;
        	// Exactly one of the four alternatives matched; this finds the group holding the name.
        	while (m.group(group) == null)
        		group++;
			result.append(pattern.subSequence(lastAppendPos, m.start()));
			String key = m.group(group);
			String value = null;
			// Splits at the first space, so "${version VERSION}" gives command "version" and
			// argument "VERSION". An unknown command looks up the whole text, space included.
			int spcIndex = key.indexOf(' ');
			String cmdName;
			String cmdArg;
			if(spcIndex < 0) {
				cmdName = key;
				cmdArg = "";
			} else {
				cmdName = key.substring(0, spcIndex);
				cmdArg = key.substring(spcIndex + 1);
			}
			if (cmdName.equals("version"))
			{
				// The text expanded so far is used as the directory: "/opt/tc/${version}" looks
				// inside "/opt/tc/".
				value = substituteVersion(result.toString(), cmdArg);
			}
			else if (cmdName.equals("libname"))
			{
				// For example, "foo" becomes "libfoo.so" on Linux and "foo.dll" on Windows.
				value = System.mapLibraryName(cmdArg);
			}
			else if (cmdName.equals("exename"))
			{
				value = cmdArg + fExeExt;
			}
			else if (cmdName.equals("scriptname"))
			{
				value = cmdArg + fScriptExt;
			}
			else
			{
				value = getEnv(key);
			}
			// an unresolved reference makes the whole pattern unresolvable
			if (value == null)
				return null;
			result.append(value);
			lastAppendPos = m.end();
        }
        result.append(pattern.subSequence(lastAppendPos, pattern.length()));
        return result.toString();
	}

	protected boolean validatePath(String path)
	{
		Assert.isNotNull(path);
		return new File(path).exists();
	}

	protected boolean validateFile(String path)
	{
		Assert.isNotNull(path);
		File f = new File(path);
		if (f.isFile() && f.canRead())
			return true;
		return false;
	}

	/**
	 * Attempt to discover current version by looking into version file or search
	 * for most recent version subdir
	 * 
	 * @param path
	 * @param versionFileName
	 * @return
	 */
	protected String substituteVersion(String path, String versionFileName)
	{
		String version = null;

		// If the argument names a version file inside that directory, its trimmed content is used.
		if (versionFileName != null && versionFileName.length() > 0)
		{
			File versionFile = new File(path, versionFileName);
			version = readFile(versionFile);
		}
		if (version == null)
		{
			// The listing is null when the path is not a readable directory; the reference then
			// stays unresolved.
			File[] files = new File(path).listFiles();
			if (files != null && files.length > 0)
			{
				// get most recent file
				String versions[] = new String[files.length];
				for (int i = 0; i < files.length; i++)
					versions[i] = files[i].getName();
				// Names are sorted as strings, so "9.0" wins over "10.0". Plain files count as
				// well as directories.
				Arrays.sort(versions);
				version = versions[versions.length - 1];
			}
		}
		else
		{
			// trim version string
			version = version.trim();
		}
		return version;
	}

	private String readFile(File file)
	{
		// Any read failure gives null, so the caller falls back to the directory scan.
		if (!file.exists() || !file.isFile())
			return null;

		try (FileReader reader = new FileReader(file))
		{
			return FileUtilities.readerToString(reader);
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}
		return null;
	}
}
