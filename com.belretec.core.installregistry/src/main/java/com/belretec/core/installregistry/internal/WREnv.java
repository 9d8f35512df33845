/*
 * Runs the wrenv executable from the install home with different options, reads its output line by
 * line, and turns that output into package lists, compatibility lists, variable maps and
 * child-process environments. Every query goes through retrieveOutput. It starts the process,
 * sends stdout to one ILineConsumer through an OutputCollector and stderr to an error consumer,
 * each on its own thread. It then stores the raw stdout text in fOutputCache under the argument
 * list, so a repeated query replays that text instead of running wrenv again. Results are also
 * cached per package and as arrays, and flushCache clears them. writeOutputCache and
 * readOutputCache save and restore the output cache only while install.properties and the system
 * environment stay the same. Errors from stderr and from exceptions are collected in fErrors.
 */
package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWREnv;
import com.belretec.core.installregistry.IWREnvProcessFactory;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRWorkbench;
import com.belretec.core.installregistry.activator.WRInstallRegistryPlugin;
import com.belretec.core.installregistry.factories.AbstractProcessFactory;
import com.belretec.core.installregistry.nls.Messages;
import com.belretec.runtime.interfaces.logging.IWrsLog;
import com.belretec.runtime.jni.Env;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

/**
 * Every result is computed lazily on first request and reused until flushCache; the synchronized
 * methods share one monitor, so their wrenv runs never overlap.
 */
class WREnv implements IWREnv {
	/**
	 * Receives each line of one wrenv output stream in order, without its line terminator;
	 * implementations build up state that the caller reads through a getter once the stream has
	 * ended.
	 */
	interface ILineConsumer {
		void consumeLine(String line);
	}
	
	/**
	 * When true, retrieveOutput prints each command line, a stack trace and the elapsed and
	 * cumulative milliseconds to standard output.
	 */
	public static boolean DEBUG_TIMING = false;
	
	// wrenv executable
	private static final String WRENV_WIN32 = "wrenv.exe";
	/**
	 * Chosen once in the static block below by the prefix of the lower-cased os.name property.
	 */
	private static final String WRENV_LINUX = "wrenv.linux";
	
	// other various constants / parameters
	private static final String INSTALL_PROPERTIES = "install.properties";
	/**
	 * Read through Boolean.getBoolean, so only the JVM system property with this name set to
	 * "true" turns it on; when on, every wrenv command built here gets an extra "-I" argument.
	 */
	private static final String WRENV_IGNORE_PREVIOUS_WRENV_ENVIRONMENT = "WRENV_IGNORE_PREVIOUS_WRENV_ENVIRONMENT";
	
	/**
	 * Passes each line to the wrapped consumer first and to the subclass hook second, so wrapping
	 * does not change what the wrapped consumer sees.
	 */
	private abstract static class LineConsumerDecorator implements ILineConsumer {
		private final ILineConsumer	fConsumer;
		
		LineConsumerDecorator(ILineConsumer consumer) {
			fConsumer = consumer;
		}
		
		public final void consumeLine(String line) {
			fConsumer.consumeLine(line);
			internalConsumeLine(line);
		}
		
		protected abstract void internalConsumeLine(String line);
	};
	
	/**
	 * Keeps a copy of the raw stdout so retrieveOutput can cache it. fbRunning is set by
	 * StreamProcessor under this object's monitor after its first readLine returns, and
	 * retrieveOutput waits on that flag.
	 */
	private static final class OutputCollector extends LineConsumerDecorator {
		private final StringBuilder fBuffer = new StringBuilder(100);
		private boolean fbRunning;
		
		OutputCollector(ILineConsumer consumer) {
			super(consumer);
		}
		
		protected void internalConsumeLine(String line) {
			// Each line gets its '\n' back, so replaying the cached text through a BufferedReader
			// gives the consumer the same lines again.
			fBuffer.append(line).append('\n');
		}
		
		String getOutput() {
			return fBuffer.toString();
		}
		
		boolean isRunning() {
			return fbRunning;
		}
		
		void setRunning() {
			fbRunning = true;
		}
	}

	/**
	 * Parses print_packages output, which is made of blocks of key=value lines separated by
	 * delimiter lines. The fields hold the block being read, and buildPackage turns them into one
	 * package object.
	 */
	static class PackageBuilder implements ILineConsumer {
		private static final String	KEY_NAME = "name";
		private static final String	KEY_LABEL = "label";
		private static final String	KEY_VERSION = "version";
		private static final String	KEY_TYPE = "type";
		private static final String	KEY_SUBTYPE = "subtype";
		private static final String	KEY_BDP_TYPE = "bdp_type";
		private static final String	KEY_BDP_DIR = "bdp_dir";
		private static final String	KEY_BDP_CREATIONCMD = "bdp_creationcmd";
		private static final String	KEY_BDP_SAMPLECREATIONCMD = "bdp_samplecreationcmd";
		private static final String	KEY_BDP_TEMPLATECREATIONCMD = "bdp_templatecreationcmd";
		private static final String	KEY_BDP_WIZARDINITCMD = "bdp_wizardinitcmd";
		
		private final ArrayList<IWRPackage> fPackages = new ArrayList<IWRPackage>();
		
		private String fName;
		private String fLabel;
		private String fVersion;
		private String fType;
		private String fSubType;
		private String fBDP_Type;
		private String fBDP_Dir;
		private String fBDP_Creationcmd;
		private String fBDP_Samplecreationcmd;
		private String fBDP_Templatecreationcmd;
		private String fBDP_Wizardinitializationcmd;
		
		public void consumeLine(String line) {
			int eqIdx = line.indexOf('=');
			// eqIdx > 0 requires a non-empty key, so a blank line, a line without '=' or a line
			// starting with '=' counts as a delimiter. Unknown keys are ignored, and when a key
			// repeats inside a block the last value wins.
			if( eqIdx > 0 ) {
				String key = line.substring(0, eqIdx).trim();
				String val = line.substring(eqIdx + 1).trim();
				
				if (key.equals(KEY_NAME)) {
					fName = val;
				}
				else if (key.equals(KEY_LABEL)) {
					fLabel = val;
				}
				else if (key.equals(KEY_VERSION)) {
					fVersion = val;
				}
				else if (key.equals(KEY_TYPE)) {
					fType = val;
				}
				else if (key.equals(KEY_SUBTYPE)) {
					fSubType = val;
				}
				else if (key.equals(KEY_BDP_TYPE)) {
					fBDP_Type = val;
				}
				else if (key.equals(KEY_BDP_DIR)) {
					fBDP_Dir = val;
				}
				else if (key.equals(KEY_BDP_CREATIONCMD)) {
					fBDP_Creationcmd = val;
				}
				else if (key.equals(KEY_BDP_SAMPLECREATIONCMD)) {
					fBDP_Samplecreationcmd = val;
				}
				else if (key.equals(KEY_BDP_TEMPLATECREATIONCMD)) {
					fBDP_Templatecreationcmd = val;
				}
				else if (key.equals(KEY_BDP_WIZARDINITCMD)) {
					fBDP_Wizardinitializationcmd = val;
				}
			}
			else {
				// package delimiter
				buildPackage();
			}
		}
		
		/**
		 * Only a block that has both a name and a type becomes a package. The type string selects
		 * the concrete class, and an unrecognised type falls back to WRPackage, which keeps that
		 * type string. The fields are reset in every case, so consecutive delimiters or an
		 * incomplete block never leak values into the next block.
		 */
		private void buildPackage() {
			if (fName != null && fType != null) {
				IWRPackage pkg = null;
				
				// check type and create corresponding WR package object
				if (fType.equals("platform")) {
					pkg = new WRPlatform(fName, fLabel, fVersion, fSubType, fBDP_Type, fBDP_Dir, fBDP_Creationcmd, fBDP_Samplecreationcmd,
								fBDP_Templatecreationcmd, fBDP_Wizardinitializationcmd);
				}
				else if (fType.equals("workbench")) {
					pkg = new WRWorkbench(fName, fLabel, fVersion, fSubType, fBDP_Dir);
				}
				else if (fType.equals("compiler")) {
					pkg = new WRCompiler(fName, fLabel, fVersion, fSubType);
				}
				else if (fType.equals("workbench-extension")) {
					pkg = new WRWorkbenchExtension(fName, fLabel, fVersion, fSubType);
				}
				else if (fType.equals("component")) {
					pkg = new WRComponent(fName, fLabel, fVersion, fSubType);
				}
				else if (fType.equals("component-extension")) {
					pkg = new WRComponentExtension(fName, fLabel, fVersion, fSubType);
				}
				else if (fType.equals("extension")) {
					pkg = new WRExtension(fName, fLabel, fVersion, fSubType);
				}
				else {
					pkg = new WRPackage(fName, fLabel, fVersion, fType, fSubType);
				}
				
				// reject packages whose name is already used
				if (!fPackages.contains(pkg)) {
					fPackages.add(pkg);
				} else {
					WRInstallRegistryPlugin.getDefault()
					.logError("Package name '" + fName + "' is used multiple times in 'install.properties'."
						+ "Only the first defined package with name '" + fName + "' can be used, all others are ignored.", null);
				}
			}
			fName = null;
			fType = null;
			fLabel = null;
			fVersion = null;
			fSubType = null;
			fBDP_Type = null;
			fBDP_Dir = null;
			fBDP_Creationcmd = null;
			fBDP_Samplecreationcmd = null;
			fBDP_Templatecreationcmd = null;
			fBDP_Wizardinitializationcmd = null;
		}
		
		IWRPackage[] getPackages() {
			// Flushes the last block, because the output may end without a trailing delimiter;
			// calling this again adds nothing, since buildPackage left the fields null.
			buildPackage();
			IWRPackage[] pkgs = new IWRPackage[fPackages.size()];
			return fPackages.toArray(pkgs);
		}
	}
	
	/**
	 * Collects every non-blank trimmed line in output order; duplicates are kept.
	 */
	static class NamesBuilder implements ILineConsumer {
		private final ArrayList<String>	fNames = new ArrayList<String>();
		
		public void consumeLine(String line) {
			String name = line.trim();
			if (name.length() > 0) {
				fNames.add(name);
			}
		}
		
		public String[] getNames() {
			String[] names = new String[fNames.size()];
			return fNames.toArray(names);
		}
	}
	
	/**
	 * Parses print_vars output of NAME=value lines into a map. That map may be the caller's cached
	 * map, which is then filled in place. Multi-line bash function definitions are joined back
	 * into one value.
	 */
	private static class VarsBuilder implements ILineConsumer {
		private final Map<String, String>	fMap;
		private String fBashFunctionDefinition = null;
		
		VarsBuilder(Map<String, String> vars) {
			if (vars == null) {
				fMap = new HashMap<String, String>();
			}
			else {
				fMap = vars;
			}
		}
		
		public void consumeLine(String line) {
			if (isFunctionDefinition(line)) return;
			
			int eqIdx = line.indexOf('=');
			if( eqIdx > 0 ) {
				String key = line.substring(0, eqIdx);
				String val = line.substring(eqIdx + 1);
				
				// On Windows (backslash separator) names are upper-cased, so the same variable
				// printed in different cases ends up under one key; the value is kept untrimmed.
				if (File.separatorChar == '\\')
					key = key.toUpperCase();
				
				// An empty value removes a key that is already present instead of storing "": with
				// FOO=1 in the map, "FOO=" removes FOO, while "BAR=" for an absent BAR stores
				// BAR="".
				if (val.length() == 0 && fMap.containsKey(key)) {
					fMap.remove(key);
				} else {
					fMap.put(key, val);
				}
			}
		}
		
		/**
		 * Returns true for every line that belongs to a bash function definition, so consumeLine
		 * skips its normal parsing. A line containing "=()" and '{' starts one, and later lines
		 * are appended with '\n' until the joined text contains '}'. Example: "f=() {", " echo
		 * hi", "}" gives key "f" and value "() {\n echo hi\n}". Any '}' in the joined text ends
		 * the definition, including one on the opening line.
		 */
		private boolean isFunctionDefinition(String line) {
			boolean toBeReturned = false;
			/* In case of bash, function definition look like this:
			 * key=() {
			 *   line 1;
			 *   line 2;
			 *   ...
			 * }
			 */
			if (line.indexOf("=()") != -1 && line.indexOf('{') != -1) {
				// found the beginning of a function definition, store the line
				toBeReturned = true;
				fBashFunctionDefinition = line;
			} else if (fBashFunctionDefinition != null) {
				toBeReturned = true;
				fBashFunctionDefinition += "\n" + line;
			}
			
			// whether we were already parsing a function defintion or we just found the beginning
			if (toBeReturned && fBashFunctionDefinition.indexOf('}') != -1) {
				// we found the end, store the whole definition
				int eqIdx = fBashFunctionDefinition.indexOf('=');
				if (eqIdx > 0) {
					String key = fBashFunctionDefinition.substring(0, eqIdx);
					String val = fBashFunctionDefinition.substring(eqIdx + 1);
		
					if (File.separatorChar == '\\')
						key = key.toUpperCase();
				
					fMap.put(key, val);
				}
				// Reset so the next line is parsed normally; a definition with no '=' after its
				// first character is dropped here without being stored.
				fBashFunctionDefinition = null;
			}
			return toBeReturned;
		}
		
		Map<String, String> getVars() {
			return fMap;
		}
	}
	
	/**
	 * Applies print_env output in csh form, lines "setenv NAME value;" and "unsetenv NAME;", to a
	 * map that retrieveEnv has already filled with the system environment, so unsetenv can remove
	 * inherited variables.
	 */
	private static class CshVarsBuilder implements ILineConsumer {
		private final Map<String, String> fMap;
		
		CshVarsBuilder(Map<String, String> vars) {
			if (vars == null) {
				fMap = new HashMap<String, String>();
			}
			else {
				fMap = vars;
			}
		}
		
		public void consumeLine(String line) {
			if (line.startsWith("setenv ")) {
				// 7 is the length of "setenv ". The name runs to the next space, which must come
				// after index 7 so the name is not empty, and the value is everything after that
				// space.
				int keyStart = 7, keyEnd;
				if ((keyEnd = line.indexOf(' ', keyStart)) > keyStart) {
					String key = line.substring(keyStart, keyEnd).trim();
					String val = line.substring(keyEnd + 1);
					// Only values ending in ';' are applied. Example: `setenv PATH "/a b:/c";`
					// loses the ';' and then its quotes, storing PATH=/a b:/c.
					if (val.charAt(val.length() -1 ) == ';') {
						val = val.substring(0, val.length() -1);
						val = unquote(val);
						
						if (File.separatorChar == '\\')
							key = key.toUpperCase();
						fMap.put( key, val);
					}
				}
			}
			else if (line.startsWith("unsetenv ")) {
				// 9 is the length of "unsetenv "; the name runs to the first ';' after it.
				int keyStart = 9, keyEnd;
				if ((keyEnd = line.indexOf(';', keyStart)) > keyStart) {
					String key = line.substring(keyStart, keyEnd).trim();
					if (File.separatorChar == '\\')
						key = key.toUpperCase();
					fMap.remove(key);
				}
			}
		}
		
		/**
		 * Drops every unescaped double quote and every backslash, and keeps the character after a
		 * backslash as it is: `"a\"b"` becomes `a"b` and `a\\b` becomes `a\b`. The quote flag only
		 * toggles and never changes the output.
		 */
		private String unquote(String str) {
			StringBuilder unquoted = new StringBuilder(str.length());
			boolean backslash = false;
			boolean quote = false;
			for(int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (backslash) {
					backslash = false;
				}
				else {
					if (c == '\\') {
						backslash = true;
						continue;
					} 
					else if (c == '"') {
						quote = !quote;
						continue;
					} 
				}
				unquoted.append(c);
			}
			return unquoted.toString();
		}

		
		Map<String, String> getVars() {
			return fMap;
		}
	}	
	
	/**
	 * Keeps the last non-blank trimmed line, or null if the output had none.
	 */
	static class NameBuilder implements ILineConsumer {
		private String fName;
		
		public void consumeLine(String line) {
			String name = line.trim();
			if (name.length() > 0) {
				fName = name;
			}
		}
		
		public String getName() {
			return fName;
		}
	}
	
	/**
	 * Stores each message in the owning WREnv's error list and reports it as severe to the log, or
	 * to standard error when no log was given. It is the stderr consumer for the package-level
	 * queries.
	 */
	private static class ErrorLogger implements ILineConsumer {
		private final IWrsLog fLog;
		private final WREnv fWREnv;
		
		ErrorLogger(IWrsLog log, WREnv wrEnv) {
			fLog = log;
			fWREnv = wrEnv;
		}
		
		public void consumeLine(String line) {
			logError(line);
		}
		
		void logError(String msg) {
			fWREnv.storeError(msg);
			if (fLog != null) {
				fLog.severe(msg);
			} else {
				System.err.println(msg);
			}
		}
		
		/**
		 * The stored message falls back to toString when the localized message is null or empty,
		 * because storeError drops empty strings; the log still gets the raw localized message
		 * together with the throwable.
		 */
		void logException(Throwable error) {
			String msg = error.getLocalizedMessage();
			if (msg == null || msg.length() == 0)
				msg = error.toString();

			fWREnv.storeError(msg);
			if (fLog != null) {
				fLog.severe(error.getLocalizedMessage(), error);
			} else {
				error.printStackTrace();
			}
		}
	}
	
	/**
	 * Prefixes each stderr line with "[context] ", for example "[pkg] some error" when the context
	 * is the package name used by the variable queries.
	 */
	private static class ContextErrorLogger implements ILineConsumer {
		private final ILineConsumer	fLogger;
		private final String fContextPrefix;
		ContextErrorLogger(ILineConsumer logger, String context) {
			fLogger = logger;
			fContextPrefix = "[" + context + "] ";
		}
		
		public void consumeLine(String line) {
			fLogger.consumeLine(fContextPrefix + line);
		}
	}
	
	/**
	 * "wrenv.exe" when os.name starts with "windows", "wrenv.linux" when it starts with "linux",
	 * and "wrenv" otherwise.
	 */
	private static final String WRENV_EXE;
	static {
		String osname = System.getProperty("os.name").toLowerCase();
		if (osname.startsWith("windows")) {
			WRENV_EXE = WRENV_WIN32;
		}
		else if (osname.startsWith("linux")) {
			WRENV_EXE = WRENV_LINUX;
		}
		else
			WRENV_EXE = "wrenv";
	}
	
	/**
	 * Holds every non-empty error message since construction; no method of this class clears it,
	 * and flushCache leaves it intact.
	 */
	private final ArrayList<String> fErrors = new ArrayList<String>();
	
	private final String windHome;
	/**
	 * Both caches are keyed by package name. setPackageDirty sets an entry to null and flushCache
	 * empties it in place; getVars and getExportedVars re-run wrenv in either case.
	 */
	private final Map<String, Map<String, String>> fVarsCache =	new HashMap<String, Map<String,String>>();
	private final Map<String, Map<String, String>> fExportedVarsCache = new HashMap<String, Map<String,String>>();
	
	/**
	 * Extra wrenv arguments for a package, inserted right after the executable; only
	 * getPackageEnvironment sets them, and only for the length of one call.
	 */
	private final Map<IWRPackage,String[]> fWREnvOptions = new HashMap<IWRPackage,String[]>();
	
	/**
	 * null means "not computed yet"; getAllPackages fills it and flushCache resets it together
	 * with the related fields below.
	 */
	private IWRPackage[] fAllPackages;
	// Use to keep trace of the Invalid packages if any
	private IWRPackage[] fInvalidPackages = null;
	// Used to map a package name to a list of error strings (messages)
	HashMap<String,List<String>> fInvalidPackageMap = null;
	/**
	 * Filled by getCompatiblePackages; reset only by flushCache.
	 */
	private IWRPackage[] fCompatiblePackages;
	private final String fWREnvExe;
	private final ErrorLogger fErrorLogger;

	/**
	 * A static copy of the process environment. It seeds exported-variable maps and is part of the
	 * output-cache validity check, and every access goes through its own monitor.
	 */
	private static final Map<String, String>	fgSystemEnv;
	static  {
		Map<String, String> origEnv = System.getenv();
		Map<String, String> systemEnv = new HashMap<String, String>();
		
		// On Windows several PATH entries that differ in case may appear. Only one is kept under
		// "PATH": the first non-null one, replaced by a later one only if the later value contains
		// the kept value. Example: "C:\a" followed by "C:\b;C:\a" keeps "C:\b;C:\a".
		if (File.separatorChar == '\\') {
			// cleanup several path variable on windows
			String	origPath = null;
			for(Map.Entry<String, String> entry : origEnv.entrySet()) {
				if (entry.getKey().equalsIgnoreCase("PATH")) {
					String path =  entry.getValue();
					if (path == null) continue;
					if (origPath == null || path.contains(origPath)) {
						origPath = path;
						systemEnv.put("PATH", path);
					}
				}
				// skip all other PATH variables
				else {
					systemEnv.put(entry.getKey(), entry.getValue());
				}
			}
		}
		else {
			systemEnv.putAll(origEnv);
		}
		fgSystemEnv = systemEnv;
	}
	
	private final Map<String, Object> fOutputCache = new HashMap<String, Object>();
	
	public WREnv(IWrsLog log, String windHome) throws Exception {
		// The constructor does not run wrenv; it only checks that the executable exists under
		// windHome and throws otherwise.
		Assert.isNotNull(windHome);
		this.windHome = windHome;
		fErrorLogger = new ErrorLogger(log, this);
		fWREnvExe = windHome + File.separatorChar
					+ WREnv.WRENV_EXE;
		
		if (!new File(fWREnvExe).exists())
			throw new Exception (NLS.bind(Messages.WREnv_error_invalid_install, windHome, WRENV_EXE));
	}
	
	/**
	 * Forgets every cached result, so the next query runs wrenv again. The variable maps are
	 * emptied in place, and because getVars and getExportedVars return unmodifiable views of these
	 * same maps, maps that callers still hold become empty too.
	 */
	public synchronized void flushCache() {
		fOutputCache.clear();
		fAllPackages = null;
		fCompatiblePackages = null;
		fInvalidPackages = null;
		fInvalidPackageMap = null;
		// entries may have been reset to null by setPackageDirty()
		for (Map.Entry<String, Map<String, String>> entry : fVarsCache.entrySet())
			if (entry.getValue() != null)
				entry.getValue().clear();
		
		for (Map.Entry<String, Map<String, String>> entry : fExportedVarsCache.entrySet())
			if (entry.getValue() != null)
				entry.getValue().clear();
	}
	
	/**
	 * Writes only when retrieveOutput has stored fresh output since the last write (the
	 * "__changed__" marker) and install.properties exists. Removing the marker makes the next call
	 * a no-op until new output arrives. The system environment and the path and timestamp of
	 * install.properties are added as keys that readOutputCache checks and removes, and
	 * try-with-resources closes the ObjectOutputStream along with outs.
	 */
	public void writeOutputCache(OutputStream outs) throws IOException {
		if (fOutputCache.remove("__changed__") != null) {
			// dump new values when some changes were performed
			File installProperties = getInstallPropertiesFile();
			if (installProperties != null && installProperties.exists()) {
				fOutputCache.put("__env__", getSystemEnv());
				fOutputCache.put(INSTALL_PROPERTIES,           installProperties.getAbsolutePath());
				fOutputCache.put(INSTALL_PROPERTIES + ".timestamp", installProperties.lastModified());
				try (ObjectOutputStream oos = new ObjectOutputStream(outs)) {
					oos.writeObject(fOutputCache);
				}
			}
		}
	}

	/**
	 * Merges a saved cache only when install.properties still exists at the same absolute path
	 * with the same last-modified time and the current system environment equals the saved one. A
	 * stream with an unknown class, or an object that is not a Map, is ignored.
	 */
	public void readOutputCache(InputStream inps) throws IOException {
		File installProperties = getInstallPropertiesFile();
		if (installProperties != null && installProperties.exists()) {
			Object cache;
			
			try {
				ObjectInputStream ois = new ObjectInputStream(inps);
				cache = ois.readObject();
			} 
			catch (ClassNotFoundException e) {
				return;
			}
			
			if (cache instanceof Map) {
				Map<String, Object> cachedMap = (Map<String, Object>) cache;
				Map<String, Object> cachedEnv = (Map<String, Object>) cachedMap.remove("__env__");
				String cachedInstallProperties = (String) cachedMap.remove(INSTALL_PROPERTIES);
				Long   cachedTimestamp         = (Long)   cachedMap.remove(INSTALL_PROPERTIES + ".timestamp");
				
				// reuse the cache only if install.properties and the environment are unchanged
				if (installProperties.getAbsolutePath().equals(cachedInstallProperties) &&
						cachedTimestamp != null && installProperties.lastModified() == cachedTimestamp &&
						getSystemEnv().equals(cachedEnv)) 
				{
					// Loaded entries overwrite current entries with the same key; after this
					// merge, matching commands replay stored output without running wrenv.
					fOutputCache.putAll(cachedMap);
				}
			}
		}
	}

	private File getInstallPropertiesFile() {
		return new File(windHome, INSTALL_PROPERTIES);
	}
	
	public IWREnvProcessFactory getProcessFactory() {
		// AbstractProcessFactory instances get this WREnv attached again on every call.
		IWREnvProcessFactory factory = WREnvProcessFactoryExtensionPointManager.getInstance().getProcessFactory();
		if (factory instanceof AbstractProcessFactory) {
			((AbstractProcessFactory)factory).setWREnv(this);
		}
		return factory;
	}
	
	public synchronized String getPackageName(String path) {
		return retrievePackageName(path);
	}
	
	/**
	 * When path is readable, the package's options are set to "-i <home>/install.properties -i
	 * <path>" and the package is marked dirty, so getPackageEnv recomputes with that extra file.
	 * Afterwards the previous options are restored and the package is marked dirty again, so later
	 * calls do not see the path-specific result. Non-empty options also keep this run out of
	 * fOutputCache. Returns null for a null package or an empty environment.
	 */
	public synchronized String[] getPackageEnvironment(IWRPackage pkg, IPath path) {
		
		String[] pkgEnvp = null;
		
		if (pkg != null) {
			String[] origOptions = fWREnvOptions.get(pkg);
			
			if (origOptions == null) {
				origOptions = new String[0];
			}
			
			// edit WREnvOptions to take into account path parameter
			if (path != null && path.toFile().canRead()) {
				String[] newWREnvOptions = new String[] {
					"-i", windHome + File.separator + INSTALL_PROPERTIES,
					"-i", path.toString() };
				
				fWREnvOptions.put(pkg, newWREnvOptions);
				setPackageDirty(pkg);
			}
			
			pkgEnvp = getPackageEnv(pkg);
			
			// revert changes made to option
			if (path != null && path.toFile().canRead()) {
				fWREnvOptions.put(pkg, origOptions);
				setPackageDirty(pkg);
			}
		}
		
		return pkgEnvp;
	}
		
	/**
	 * Formats the exported variables as "NAME=value" strings sorted by name: {B=2, A=1} becomes
	 * ["A=1", "B=2"]. Returns null when the map is empty.
	 */
	private String[] getPackageEnv(IWRPackage pkg) {
		Map<String, String> vars = getExportedVars(pkg);
		if (vars.isEmpty())
			return null;
		
		String[] envp = new String[vars.size()];
		
		ArrayList<String> keys = new ArrayList<String>(vars.keySet());
		Collections.sort(keys);
		for(int i = 0; i < envp.length; i++) {
			String key = keys.get(i);
			envp[i] = key + "=" + vars.get(key);
		}
		return envp;
	}

	/**
	 * An empty cached map counts as missing, so a package with no variables queries again on every
	 * call. When the result is empty and a base package exists, a copy of the base package's
	 * variables is cached instead, recursing down the base chain.
	 */
	public synchronized Map<String, String> getVars(IWRPackage pkg) {
		if (pkg == null) return Collections.emptyMap();
		Map<String, String> vars = fVarsCache.get(pkg.getName());
		
		if (vars == null || vars.isEmpty()) {
			vars = retrieveVars(pkg, vars);
			if (vars.isEmpty() && pkg.getBasePackage() != null) {
				// fall back to the vars of the base package
				vars = new HashMap<String, String>(getVars(pkg.getBasePackage()));
			}
			fVarsCache.put(pkg.getName(), vars);
		}	
		return Collections.unmodifiableMap(vars);
	}
	
	public synchronized Map<String, String> getExportedVars(IWRPackage pkg) {
		return getExportedVars(pkg, true);
	}
	
	/**
	 * Works like getVars but runs print_env on top of the system environment; with doCache false
	 * the result is returned without being stored.
	 */
	private synchronized Map<String, String> getExportedVars(IWRPackage pkg, boolean doCache) {
		if (pkg == null) return Collections.emptyMap();
		
		Map<String, String> vars = fExportedVarsCache.get(pkg.getName());		
		if (vars == null || vars.isEmpty()) {			
			vars = retrieveEnv(pkg, vars);
			if (vars.isEmpty() && pkg.getBasePackage() != null) {
				// fall back to the exported vars of the base package
				vars = new HashMap<String, String>(getExportedVars(pkg.getBasePackage()));
			}
			if (doCache) {
				fExportedVarsCache.put(pkg.getName(), vars);
			}
		}
		
		return Collections.unmodifiableMap(vars);
	}
	
	/**
	 * Runs print_packages once and checks each package against the result of one wrenv validate
	 * run. Invalid packages are logged with their error lines joined without separators and kept
	 * apart, and valid ones keep wrenv's order.
	 */
	public synchronized IWRPackage[] getAllPackages() {
		if (fAllPackages == null) {
			IWRPackage[] uncheckedPackages = retrieveAllPackages();
			ArrayList<IWRPackage> validPackages = new ArrayList<IWRPackage>(uncheckedPackages.length);
			ArrayList<IWRPackage> invalidPackages = new ArrayList<IWRPackage>();
			
			for(IWRPackage pkg : uncheckedPackages) {
				List<String> error = validatePackage(pkg);
				if (error != null) {
					// report invalid package
					StringBuilder binding = new StringBuilder();
					for (String line : error) binding.append(line);
					WRInstallRegistryPlugin.getDefault()
						.logError(NLS.bind(Messages.WREnv_error_package_is_invalid, pkg, binding), null);
					invalidPackages.add(pkg);
				}
				else {
					validPackages.add(pkg);
				}
			}	

			// keep only the valid packages, in the order reported by wrenv
			fAllPackages = validPackages.toArray(new IWRPackage[validPackages.size()]);
			if (!invalidPackages.isEmpty()) {
			    fInvalidPackages = invalidPackages.toArray(new IWRPackage[invalidPackages.size()]);
			}
		}
		
		return fAllPackages;
	}

	/* (non-Javadoc)
	 * @see com.belretec.core.installregistry.IWREnv#getInvalidPackages()
	 */
	public IWRPackage[] getInvalidPackages() {
		// Returns null when no package was invalid.
		getAllPackages();
		return fInvalidPackages;
	}
	
	/**
	 * Asks wrenv which names are compatible with the current workbench and maps them, in wrenv's
	 * order, to valid package objects; names with no valid package are dropped. With no current
	 * workbench an empty array results, and that array is cached like any other result until
	 * flushCache.
	 */
	public synchronized IWRPackage[] getCompatiblePackages() {
		if (fCompatiblePackages == null) {
			IWRPackage[] allPackages = getAllPackages();
			String[] uncheckedPackages;
			
			IWRWorkbench workbench = WRInstallRegistry.getInstance().getCurrentWorkbench();
			if (workbench != null) {
				uncheckedPackages = retrieveCompatiblePackages(workbench.getName());
			}
			else {
				uncheckedPackages = new String[0];
			}
			ArrayList<IWRPackage> validPackages = new ArrayList<IWRPackage>(uncheckedPackages.length);
			
			// keep only the compatible packages that are also valid packages
			for(String name : uncheckedPackages) {
				for(IWRPackage pkg : allPackages) {
					if (pkg.getName().equals(name)) {
						validPackages.add(pkg);
						break;
					}
				}
			}
			fCompatiblePackages = validPackages.toArray(new IWRPackage[validPackages.size()]);
		}

		return fCompatiblePackages;
	}
	
	/**
	 * True once any error has been stored since construction.
	 */
	public boolean hasErrors() {
		if (fErrors.size() > 0) {
			return true;
		}
		return false;
	}
	
	public List<String> getErrors() {
		// Returns the live list, so callers see later errors as they are added.
		return fErrors;
	}
	
	// Checking for invalid/broken packages
	
	private class InvalidPackagesBuilder implements ILineConsumer {
		private static final String ERROR_STRING = "error";
		private static final String OK_STRING = "okay";
		
		// Recognize the name of the package recently validated, the output of 
		// running the wrenv command with the validate option of this will be
		// parsed to construct a HashMap.
		private final Pattern PACKAGE_NAME_PATTERN = 
			Pattern.compile("\\*\\*\\* Validating package: (.*)");
			
	    private String fName = null;
	    private boolean fResult =  false;
	    private List<String> fErrorStrings = null;
		
		public InvalidPackagesBuilder() {
			if (fInvalidPackageMap == null) {
			    fInvalidPackageMap = new HashMap<String,List<String>>();
			} else {
				fInvalidPackageMap.clear();
			}
		}
		
		
		/**
		 * A header line sets the name, "okay" or "error" closes the block, and any other non-empty
		 * line is an error message. Example: "*** Validating package: foo", "missing dir", "error"
		 * stores foo -> ["missing dir"].
		 */
		public void consumeLine(String line) {
			if (line.equals("")) {
				// Blank line between package validations - ignore.
				return;
			}
			Matcher nameMatcher = PACKAGE_NAME_PATTERN.matcher(line);
			if (nameMatcher.matches()) {
				fName = nameMatcher.group(1);
				return;
			}
			if (line.equals(OK_STRING)) {
				fResult = true;
			}
			if (line.equals(ERROR_STRING)) {
				fResult = false;
			}
			if (line.equals(OK_STRING) || line.equals(ERROR_STRING)) {
				publishStatus();
				return;
			}
			if (fErrorStrings == null) {
				fErrorStrings = new ArrayList<String>();
			}
			fErrorStrings.add(line);
		}
		
		/**
		 * Only failed blocks with a name are recorded, so an "error" line without a preceding
		 * header is dropped; the state is then reset for the next block.
		 */
		private void publishStatus() {
			if (fResult == false && fName != null) {
				fInvalidPackageMap.put(fName, fErrorStrings != null ? fErrorStrings : new ArrayList<String>());
			}
			fName = null;
			fResult = false;
			fErrorStrings = null;
		}
	}	


	/**
	 * Threads are named "WREnv-0", "WREnv-1", and so on, from a static counter.
	 */
	private static class StreamProcessorThread extends Thread {
		private static int fgCnt;
		
		public StreamProcessorThread(StreamProcessor processor) {
			super(processor, "WREnv-" + fgCnt++);
		}
	}
	
	/**
	 * Feeds a stream line by line to a consumer and closes it at the end. Because run cannot throw
	 * checked exceptions, an IOException is kept for getError.
	 */
	private static class StreamProcessor implements Runnable {
		private final InputStream fInStream;
		private final ILineConsumer fConsumer;
		private Throwable	fError;
		
		public StreamProcessor(InputStream is, ILineConsumer consumer) {
			fInStream = is;
			fConsumer = consumer;
		}		
		
		public Throwable getError() {
			return fError;
		}

		public void run() {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(fInStream));
				
				String line;
				// The first line is read before signalling, so setRunning happens only once
				// readLine has returned a line or end of stream. notifyAll wakes retrieveOutput,
				// which waits on the collector's monitor; other consumers have no waiter.
				line = br.readLine();
				synchronized(fConsumer) {
					if (fConsumer instanceof OutputCollector) ((OutputCollector)fConsumer).setRunning();
					fConsumer.notifyAll();
				}
				while (line != null) {
					fConsumer.consumeLine(line);
					line = br.readLine();
				} 
			} catch (IOException ioe) {
				fError = ioe;
			}
			finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException ioe) {}
			}
		}
	}
	
	/**
	 * The first call runs "wrenv -o validate -w" once for all packages, and later calls only look
	 * up the map. Returns the error lines of an invalid package, or null for a valid or unknown
	 * one. After an IOException the map already exists, so validation is not retried until
	 * flushCache.
	 */
	private List<String> validatePackage(IWRPackage candidate) {
		if (fInvalidPackageMap == null) {
			String[] validateCmd = new String [] { fWREnvExe, "-o", "validate", "-w" };
			if (Boolean.getBoolean(WRENV_IGNORE_PREVIOUS_WRENV_ENVIRONMENT)) {
				validateCmd = new String [] { fWREnvExe, "-I", "-o", "validate", "-w" };
			}
			InvalidPackagesBuilder consumer = new InvalidPackagesBuilder();

			try {
				// stdout is ignored and stderr goes to the builder. Only stdout is cached, so when
				// this command hits the output cache no stderr is replayed and the map stays
				// empty.
				retrieveOutput(validateCmd, new ILineConsumer() {
					public void consumeLine(String line) {
						// Ignore the output, errors are interesting
					}}, consumer, true);
			} catch (IOException ioe) {
				fErrorLogger.logException(ioe);
			}
		}
		return fInvalidPackageMap.get(candidate.getName());
	}
	
	/**
	 * Builds exe, options, optional "-I", "-p", name, "-o", "print_vars". With no options and no
	 * -I, argc = 1+0+1+1+1+1 = 5 and argv = [exe, -p, pkg, -o, print_vars]; with -I, argc is 6 and
	 * everything after the options shifts by one.
	 */
	private Map<String, String> retrieveVars(IWRPackage pkg, Map<String, String> vars) {
		String[] wrEnvOptions = fWREnvOptions.get(pkg);
		if (wrEnvOptions == null)
			wrEnvOptions = new String[0];
		
		int argc = 1 + wrEnvOptions.length + 1 + 1 + 1 + 1;
		int offset = 0;
		if (Boolean.getBoolean(WRENV_IGNORE_PREVIOUS_WRENV_ENVIRONMENT)){
			argc++;
			offset = 1;
		}
		String[] argv = new String[argc];
		
		argv[0] = fWREnvExe;
		if (Boolean.getBoolean(WRENV_IGNORE_PREVIOUS_WRENV_ENVIRONMENT)) {
			argv[1 + wrEnvOptions.length] = "-I";
		}
		System.arraycopy(wrEnvOptions,  0, argv, 1, wrEnvOptions.length);
		argv[1 + offset + wrEnvOptions.length] = "-p";
		argv[2 + offset + wrEnvOptions.length] = pkg.getName();
		argv[3 + offset + wrEnvOptions.length] = "-o";
		argv[4 + offset + wrEnvOptions.length] = "print_vars";
		
		VarsBuilder consumer = new VarsBuilder(vars);
		// The package name becomes the stderr context. Output is cached only when the package has
		// no extra options, so the temporary path-specific runs never enter fOutputCache.
		retrieveOutput(argv, consumer, pkg.getName(), wrEnvOptions.length == 0);
		return consumer.getVars();
	}
	
	/**
	 * Convenience method for environment variable access. 
	 * 
	 * @param var name of the variable.
	 * @return variable value or <code>null</code> if variable is not set.
	 */
	public static String getEnv(String var) {
		// Uses the value from Env.getEnv and falls back to the JVM system property with the same
		// name when that value is null.
		String value = Env.getEnv(var);
		if (value == null) {
			value = System.getProperty(var);
		}
		return value;
	}
	
	/**
	 * Save the system environment so it can be passed to subprocesses 
	 *  
	 * @param env system environment map
	 */
    public static void setSystemEnv(Map<String, String> env) {
    	// Each entry is passed to Env.setEnv and merged into fgSystemEnv. Later exported-variable
    	// computations and the readOutputCache comparison therefore see the new values, but
    	// already cached variable maps keep their old contents until flushCache.
    	synchronized(fgSystemEnv) {
			for(Map.Entry<String, String> entry : env.entrySet()) {
				Env.setEnv(entry.getKey(), entry.getValue());
			}    	
			fgSystemEnv.putAll(env);
		}
	}
    
    static Map<String, String> getSystemEnv() {
    	synchronized(fgSystemEnv) {
    		// Returns a view, not a snapshot; the lock covers only the creation of the view, and
    		// later reads through it see changes from setSystemEnv.
    		return Collections.unmodifiableMap(fgSystemEnv);
		}
    }
	
	/**
	 * Builds exe, options, optional "-I", "-p", name, then copies them into an array four longer
	 * for "-f csh -o print_env". With no options and no -I, [exe, -p, pkg] becomes [exe, -p, pkg,
	 * -f, csh, -o, print_env].
	 */
	private Map<String, String> retrieveEnv(IWRPackage pkg, Map<String, String> vars) {
		String[] wrEnvOptions = fWREnvOptions.get(pkg);
		if (wrEnvOptions == null)
			wrEnvOptions = new String[0];
		
		int argc = 1 + wrEnvOptions.length + 1 + 1;
		int offset = 0;
		if (Boolean.getBoolean(WRENV_IGNORE_PREVIOUS_WRENV_ENVIRONMENT)) {
			argc++;
			offset = 1;
		}
		String[] wrenvCall = new String[argc];
		
		wrenvCall[0] = fWREnvExe;
		System.arraycopy(wrEnvOptions, 0, wrenvCall, 1, wrEnvOptions.length);
		
		if (Boolean.getBoolean(WRENV_IGNORE_PREVIOUS_WRENV_ENVIRONMENT)) {
			wrenvCall[1 + wrEnvOptions.length] = "-I";
		}
		wrenvCall[1 + offset + wrEnvOptions.length] = "-p";
		wrenvCall[2 + offset + wrEnvOptions.length] = pkg.getName();
		
		argc += 4;
		String[] argv = new String[argc];
		
		System.arraycopy(wrenvCall, 0, argv, 0, wrenvCall.length);
		argv[3 + offset + wrEnvOptions.length] = "-f"; 
		argv[4 + offset + wrEnvOptions.length] = "csh";
		argv[5 + offset + wrEnvOptions.length] = "-o"; 
		argv[6 + offset + wrEnvOptions.length] = "print_env";
		
		if (vars == null) {
			vars = new HashMap<String, String>();
		}

		// The system environment goes in first, so the setenv and unsetenv lines apply on top of
		// it and the result is a complete environment for child processes; a map passed in from
		// the cache is filled in place.
		vars.putAll(getSystemEnv());
		CshVarsBuilder consumer = new CshVarsBuilder(vars);
		retrieveOutput(argv, consumer, pkg.getName(), wrEnvOptions.length == 0);		
		return consumer.getVars();
	}
	
	private IWRPackage[] retrieveAllPackages() {
		String[] argv = new String[] { fWREnvExe, "-o", "print_packages" };
		if (Boolean.getBoolean(WRENV_IGNORE_PREVIOUS_WRENV_ENVIRONMENT)) {
			argv = new String[] { fWREnvExe, "-I", "-o", "print_packages" };
		}
		PackageBuilder consumer = new PackageBuilder();
		// stderr goes straight to the error logger without a context prefix, and the output is
		// cached.
		retrieveOutput(argv, consumer);
		return consumer.getPackages();
	}
	
	private String[] retrieveCompatiblePackages(String workbench) {
		String[] argv = new String[] { fWREnvExe, "-o", "print_compatible", "-p", workbench };
		if (Boolean.getBoolean(WRENV_IGNORE_PREVIOUS_WRENV_ENVIRONMENT)) {
			argv = new String[] { fWREnvExe, "-I", "-o", "print_compatible", "-p", workbench };
		}
		NamesBuilder consumer = new NamesBuilder();
		retrieveOutput(argv, consumer);
		return consumer.getNames();
	}
	
	private String retrievePackageName(String packageRoot) {
		// "-r" passes the package root; the result is the last non-blank output line, or null.
		String[] argv = new String[] { fWREnvExe, "-r", packageRoot, "-o", "print_package_name" };
		if (Boolean.getBoolean(WRENV_IGNORE_PREVIOUS_WRENV_ENVIRONMENT)) {
			argv = new String[] { fWREnvExe, "-I", "-r", packageRoot, "-o", "print_package_name" };
		}
		NameBuilder consumer = new NameBuilder();
		retrieveOutput(argv, consumer);
		return consumer.getName();
	}
	
	/**
	 * Both wrappers log an IOException, including an InterruptedIOException, instead of throwing
	 * it, so callers get whatever the consumer had gathered, which may be nothing.
	 */
	private void retrieveOutput(String[] argv, ILineConsumer consumer) {
		try {
			retrieveOutput(argv, consumer, fErrorLogger, true);
		} catch (IOException e) {
			fErrorLogger.logException(e);
		}
	}
	
	private void retrieveOutput(String[] argv, ILineConsumer consumer, String context, boolean useCache) { 
		try {
			retrieveOutput(argv, consumer, new ContextErrorLogger(fErrorLogger, context), useCache);
		} catch (IOException e) {
			fErrorLogger.logException(e);
		}
	}
	
	/**
	 * Cumulative debug time in milliseconds, shared by all instances and used only when
	 * DEBUG_TIMING is on.
	 */
	private static long total = 0;
	private void retrieveOutput(String[] argv, ILineConsumer consumer, ILineConsumer errorConsumer, boolean useCache) 
		throws IOException
	{
		// The cache key is the printed argument list, for example "[<home>/wrenv.linux, -o,
		// print_packages]", so any change in options gives a separate entry.
		String key = Arrays.toString(argv);
		long start = 0;
		if (DEBUG_TIMING) {
			System.out.println('[' + Thread.currentThread().toString() + "] WREnv.retrieveOutput() " + key);
			new Error().printStackTrace(System.out);
			start = System.currentTimeMillis();
		}

		// On a hit the stored stdout is replayed synchronously in the calling thread; stderr was
		// never stored, so the error consumer gets nothing.
		String output = useCache ? (String) fOutputCache.get(key) : null;
		if (output != null) {
			// run previous result from the cache
			StreamProcessor processor = new StreamProcessor(new ByteArrayInputStream(output.getBytes()), consumer);
			processor.run();
			if (DEBUG_TIMING) {
				long spent = System.currentTimeMillis() - start;
				total += spent;
				System.out.println('[' + Thread.currentThread().toString() + "] WREnv.retrieveOutput() [cached] - took " + spent + " total " + total);
			}
			return;		
		}
		
		Process p = null;
		
		StreamProcessor stdoutProcessor = null;
		StreamProcessor stderrProcessor = null;
		StreamProcessorThread stderrProcessorThread = null;
		StreamProcessorThread stdoutProcessorThread = null;
		
		OutputCollector collector = new OutputCollector(consumer);
		
		// Thread.interrupted clears a pending interrupt so wait, waitFor and join do not fail at
		// once; the finally block restores it.
		boolean interrupted = Thread.interrupted();
		try {
			p = Runtime.getRuntime().exec(argv);
			
			// close input
			p.getOutputStream().close();
			
			// create stream processor and stream processor thread for stderr
			stderrProcessor = new StreamProcessor(p.getErrorStream(), errorConsumer);
			stderrProcessorThread = new StreamProcessorThread(stderrProcessor);
			stderrProcessorThread.setPriority(Thread.MAX_PRIORITY);
			stderrProcessorThread.start();
			
			// create stream processor and stream processor thread for stdout
			stdoutProcessor = new StreamProcessor(p.getInputStream(), collector);
			stdoutProcessorThread = new StreamProcessorThread(stdoutProcessor);
			stdoutProcessorThread.setPriority(Thread.MAX_PRIORITY);
			
			// The thread is started while this thread holds the collector's monitor; wait releases
			// the monitor so the reader can signal, and the loop guards against spurious wakeups.
			synchronized(collector) {
				stdoutProcessorThread.start();
				
				// wait until the stdout consumer thread has started reading
				while (!collector.isRunning())
					collector.wait();
			}
			// once the process has ended, read stdout and stderr to their end
			p.waitFor();
			stdoutProcessorThread.join();
			stderrProcessorThread.join();
		} 
		catch (InterruptedException e) {
			// An interrupt during the run becomes an InterruptedIOException; the flag is restored
			// afterwards only if it was set before entry.
			throw new InterruptedIOException("wrenv output retrieval got interrupted");
		}
		finally {
			// Reader threads that are still alive, after an interruption or exception, are
			// interrupted.
			if (stdoutProcessorThread != null && stdoutProcessorThread.isAlive()) stdoutProcessorThread.interrupt();
			if (stderrProcessorThread != null && stderrProcessorThread.isAlive()) stderrProcessorThread.interrupt();
				
			// This runs also while an exception is propagating, in which case whatever the
			// collector holds at that point is stored; "__changed__" tells writeOutputCache that
			// there is new content.
			if (stdoutProcessor != null) {
				Throwable error = stdoutProcessor.getError();
				if (error != null)
					fErrorLogger.logException(error);
				else if (useCache) {
					// store result in the cache
					output = collector.getOutput();
					fOutputCache.put(key, output);
					fOutputCache.put("__changed__", Boolean.TRUE);
				}
			}
			
			if (DEBUG_TIMING) {
				long spent = System.currentTimeMillis() - start;
				total += spent;
				System.out.println('[' + Thread.currentThread().toString() + "] WREnv.retrieveOutput() - took " + spent + " total " + total);
			}

			// release any remaining opened system resources
			if (p != null) p.destroy();
			// restore interrupted state if already interrupted before
			if (interrupted) Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * null and empty messages are dropped.
	 */
	void storeError(String error) {
		if (error != null && error.length() > 0) {
			fErrors.add(error);
		}
	}
	
	/**
	 * null entries rather than removals; the getters rebuild them with fresh maps, and flushCache
	 * skips them.
	 */
	private void setPackageDirty(IWRPackage wrpackage) {
		fExportedVarsCache.put(wrpackage.getName(), null);
		fVarsCache.put(wrpackage.getName(), null);
	}
}
