package com.belretec.core.installregistry;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;
import com.belretec.core.installregistry.internal.WRInstallRegistry;
import com.belretec.core.installregistry.internal.path.WindPathFinder;
import com.belretec.runtime.utils.file.WRRegexFilenameFilter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class WindUtils {

    private WindUtils() {
    }

    /**
     * One path finder per package name, kept for the life of the class and never removed. HashMap
     * itself is not thread-safe, so access goes through the synchronized getPathFinder.
     */
    private static Map<String, WindPathFinder> fgPathFinderMap = new HashMap<>();
    
    private static synchronized WindPathFinder getPathFinder(IWRPackage pkg) {
        // A null package means the current workbench. If that is null too, a finder built with a
        // null package is cached under a fixed key and shared.
        if (pkg == null)
            pkg = WRInstallRegistry.getInstance().getCurrentWorkbench();
        // The cache key is the package name, so two package objects with the same name share one
        // finder.
        final String key = pkg != null ? pkg.getName() : ""; //$NON-NLS-1$
        WindPathFinder pf = fgPathFinderMap.get(key);
        if (pf == null) {
            pf = new WindPathFinder(pkg);
            fgPathFinderMap.put(key, pf);
        }
        return pf;
    }
    
    /**
     * Finds path specified by pathId in given install package.
     * 
     * @param pkg (null = current workbench).
     * @param pathId path, it might contain environment variables.
     * @return found path or <code>null</code>.
     *  
     */
    public static String locatePath(IWRPackage pkg, String pathId) {
        return getPathFinder(pkg).locatePath(pathId);
    }

    /**
     * Finds file specified by relative path in given install package.
     * 
     * @param pkg (null = current workbench).
     * @param relPath relative path of the file.
     * @return found file path or <code>null</code>.
     *  
     */
    public static String locateFile(IWRPackage pkg, String relPath) {
        return getPathFinder(pkg).locateFile(relPath);
    }
    
    /**
     * Expands string with '${...}' - specified Wind River variables in it.
     * 
     * @param pkg (null = current workbench).
     * @param str string to check.
     * @return string with expanded variables.
     */
    public static String expandString(IWRPackage pkg, String str) {
        return getPathFinder(pkg).expandString(str);
    }

    /**
     * Searches the directories listed in the given package variable
     * (PATH when none is given) for the first entry matching the pattern.
     * 
     * @param pkg the package whose variables are used
     * @param envVar name of the variable holding the directory list, or null
     * @param pattern regular expression for the entry name
     * @return path of the first matching entry, or null
     */
    public static IPath locate(IWRPackage pkg, String envVar, String pattern) {
        // Assertions run only when the JVM enables them, so callers must not rely on this check.
        assert pkg != null && pattern != null;
        Map<String, String> vars = WRInstallRegistry.getInstance().getWREnv().getVars(pkg);
        // A null or blank name falls back to PATH. For example, "  " searches PATH.
        final String varToSearch = (envVar != null && !"".equals(envVar.trim())) ? envVar : "PATH"; //$NON-NLS-1$ //$NON-NLS-2$
        String pathVar = vars.containsKey(varToSearch) ? vars.get(varToSearch) : null;
        if (pathVar != null) {
            // Splits on the JVM path separator, ":" on Unix and ";" on Windows. Each entry is
            // expanded before use.
            for (String dir : pathVar.split(System.getProperty("path.separator"))) { //$NON-NLS-1$
                final IPath pathDir = new Path(expandPath(pkg, dir));
                final File pd = pathDir.toFile();
                // Skips entries that are missing, unreadable or not directories instead of
                // failing.
                if (pd.canRead() && pd.isDirectory()) {
                    final String[] list = pd.list(new WRRegexFilenameFilter(pd, pattern));
                    if (list != null && list.length > 0) {
                        // Earlier directories in the variable win. Within one directory, File.list
                        // gives no guaranteed order, so "first" is not stable when several entries
                        // match.
                        return pathDir.append(list[0]); // first found
                    }
                }
            }
        }
        // Returned when the variable is not defined for the package or no directory holds a match.
        return null;
    }

    public static String expandPath(IWRPackage pkg, String pathStr) {
        return getPathFinder(pkg).expandPath(pathStr);
    }    
    
    
}
