/*
 * Base for process factories that prepare a command line and environment before launch. Subclasses
 * call getProcessEnvironment to add the package environment of the bound IWREnv to the caller's
 * variables, either appended or merged per variable. They call getProcessArguments to replace
 * argv[0] with an absolute path found on a PATH list. setWREnv must be called before any
 * package-based lookup, because those lookups read the bound environment.
 */
package com.belretec.core.installregistry.factories;

import com.belretec.core.installregistry.IWREnv;
import com.belretec.core.installregistry.IWREnvProcessFactory;
import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.runtime.extensions.WRExecutableExtension;
import com.belretec.runtime.jni.Env;

import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public abstract class AbstractProcessFactory extends WRExecutableExtension implements IWREnvProcessFactory {

	private IWREnv fWREnv = null;

	public final IWREnv getWREnv() {
		return fWREnv;
	}

	public final void setWREnv(final IWREnv wrenv) {
		fWREnv = wrenv;
	}

	/**
	 * envp is returned unchanged when there is no bound env, no package or no package environment,
	 * and a null or empty envp is replaced by the package environment. Otherwise merge selects
	 * getMergedEnv; without merge the caller entries come first, so [A=1] and package [B=2] give
	 * [A=1, B=2].
	 */
	protected String [] getProcessEnvironment(final IWRInstallRegistry.IWRPackage pkg, final IPath path, String [] envp, final boolean merge) {
		String [] newEnvp = envp;
		if (getWREnv() != null && pkg != null) {
			String [] pkgEnvp = getWREnv().getPackageEnvironment(pkg, path);
			if (pkgEnvp != null) {
				if (envp != null && envp.length != 0) {
					if (merge) {
						newEnvp = getMergedEnv(pkg, pkgEnvp, envp);
					} else {
						newEnvp = new String [pkgEnvp.length + envp.length];
						System.arraycopy(envp, 0, newEnvp, 0, envp.length);
						System.arraycopy(pkgEnvp, 0, newEnvp, envp.length, pkgEnvp.length);
					}
				} else {
					newEnvp = pkgEnvp;
				}
			}
		}
		return newEnvp;
	}

	/**
	 * argv is copied before its first element is replaced, so the caller's array is never changed.
	 * For an absolute name or an executable that is not found, the original array is returned.
	 */
	protected String [] getProcessArguments(final IWRInstallRegistry.IWRPackage pkg, final String [] argv) {
		assert argv != null;
		String [] newArgv = argv;
		if (argv.length > 0 && argv [0] != null) {
			final String executable = locateExecutable(pkg, argv[0]);
			if (executable != null) {
				newArgv = new String [argv.length];
				System.arraycopy(argv, 0, newArgv, 0, argv.length);
				newArgv[0] = executable;
			}
		}
		return newArgv;
	}

	/**
	 * The search list comes from the PATH entry of the given environment array, not from the
	 * package.
	 */
	protected String [] getProcessArguments(final String [] envp, final String [] argv) {
		assert envp != null && argv != null;
		String [] newArgv = argv;
		if (argv.length > 0 && argv [0] != null) {
			final String executable = locateExecutableInEnv(envp, argv[0]);
			if (executable != null) {
				newArgv = new String [argv.length];
				System.arraycopy(argv, 0, newArgv, 0, argv.length);
				newArgv[0] = executable;
			}
		}
		return newArgv;
	}

	/**
	 * resetSyntax disables number parsing. Control characters, space and no-break space separate
	 * words, and either quote groups text, so run "a b" c gives [run, a b, c].
	 */
	protected String [] tokenizeCmd(final String cmd) throws IOException {
		assert cmd != null;
		final StreamTokenizer st = new StreamTokenizer(new StringReader(cmd));
		st.resetSyntax();
		st.whitespaceChars(0, 0x0020);
		st.whitespaceChars(0x00a0, 0x00a0); // TODO shouldn't /u00a0 be part of wordChars ?
		st.wordChars('!', 0x00ff);
		st.quoteChar('\"');
		st.quoteChar('\'');
		List<String> argv = new ArrayList<String>();
		int ttype = st.nextToken();
		while (ttype != StreamTokenizer.TT_EOF) {
			argv.add(st.sval);
			ttype = st.nextToken();
		}
		return argv.toArray(new String[argv.size()]);
	}

	/**
	 * Starts from the package entries and folds in each caller entry of the form K=V; entries
	 * without '=' are dropped. For an exported key with a different value, the entry K=pkgValue is
	 * removed and the caller's value is added in front, so PATH=/usr/bin with exported /opt/bin
	 * gives PATH=/usr/bin:/opt/bin on Unix. Any other caller entry is added, and the result is
	 * sorted.
	 */
	protected String [] getMergedEnv(final IWRInstallRegistry.IWRPackage pkg, final String [] pkgEnvp, final String [] envp) {
		final Map<String, String> vars = getWREnv().getExportedVars(pkg);
		final ArrayList<String> keys = new ArrayList<String>(vars.keySet());
		final List<String> newEnv = new ArrayList<String>();
		newEnv.addAll(Arrays.asList(pkgEnvp));
		for (String element : envp) {
			final String [] envpVal = element.split("=", 2);
			if (envpVal.length == 2) {
				String key = envpVal[0];
				String value = envpVal[1];
				if (keys.contains(key)) {
					String pkgVal = vars.get(key);
					if (!pkgVal.equals(value)) {
						String oldListVal = key + '=' + pkgVal;
						newEnv.remove(oldListVal);
						pkgVal = key + '=' + value + File.pathSeparator + pkgVal;
						newEnv.add(pkgVal);
					}
				} else {
					newEnv.add(element);
				}
			}
		}
		Collections.sort(newEnv);
		return newEnv.toArray(new String [newEnv.size()]);
	}

	/**
	 * Returns null for an absolute name, so the caller keeps it as given. On Windows a name
	 * without an exe extension is searched as name.exe. The search list is the package's exported
	 * PATH, or the process PATH when pkg is null.
	 */
	public final String locateExecutable(final IWRInstallRegistry.IWRPackage pkg, String exeName) {
		assert exeName != null;
		final File executable = new File(exeName);
		if (executable.isAbsolute()) {
			return null;
		}
		if (File.separatorChar == '\\' && !"exe".equals(new Path(exeName).getFileExtension())) {
			exeName += ".exe";
		}
		final String path;
		if (pkg != null) {
			path = getWREnv().getExportedVars(pkg).get("PATH");
		} else {
			path = Env.getEnv("PATH");
		}
		final String exePath = retrievePath(path, exeName);
		if (exePath != null && exePath.length() > 0) {
			return exePath;
		}
		return null;
	}

	private String locateExecutableInEnv(final String [] envp, String exeName) {
		assert envp != null && exeName != null;
		final File executable = new File(exeName);
		if (executable.isAbsolute()) {
			return null;
		}
		if (File.separatorChar == '\\' && !"exe".equals(new Path(exeName).getFileExtension())) {
			exeName += ".exe";
		}
		// Only entries whose key is exactly PATH are searched, and the first hit wins.
		for (String e : envp) {
			String [] parts = e.split("=", 2);
			if (parts.length == 2 && parts[0].equals("PATH")) {
				final String path = parts[1];
				final String exePath = retrievePath(path, exeName);
				if (exePath != null && exePath.length() > 0) {
					return exePath;
				} 
			}
		}
		return null;
	}

	/**
	 * Directories are checked in list order, and directories with a matching name are skipped.
	 */
	private String retrievePath(final String path, final String fileName) {
		if (path != null) {
			final String [] pathList = path.split(File.pathSeparator);
			for (String element : pathList) {
				File file = new File(element, fileName);
				if (file.exists() && file.isFile()) {
					return file.getAbsolutePath();
				}
			}
		}
		return null;
	}

}
