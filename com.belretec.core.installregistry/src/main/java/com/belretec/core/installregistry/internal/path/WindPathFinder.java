/*
 * Path finder whose search paths come from the "com.belretec.core.installregistry.pathes"
 * extension point. Its variable lookup first consults the environment variables registered for a
 * given package. The constructor loads the extension contributions into the inherited search-path
 * map, then sets the package variable map. expandPath and the inherited locatePath, locateFile and
 * expandString all resolve references through the overridden getEnv. That method falls back to the
 * inherited lookup and finally to a few derived tool locations.
 */
package com.belretec.core.installregistry.internal.path;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.activator.WRInstallRegistryPlugin;
import com.belretec.core.installregistry.internal.WRInstallRegistry;
import com.belretec.core.installregistry.nls.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Basic class for searching paths in applications
 */
public class WindPathFinder
	extends AbstractPathFinder
{
	private Map<String, String> fWREnvVars;

	/**
	 * Construct search path for default application anf environment
	 */
	public WindPathFinder(IWRInstallRegistry.IWRPackage pkg)
	{
		// load() only registers search paths and never calls getEnv, which would read fWREnvVars
		// while it is still null.
		load();

		if (pkg == null)
			fWREnvVars = Collections.emptyMap();
		else 
			fWREnvVars = WRInstallRegistry.getInstance().getWREnv().getVars(pkg);
	}
	
	public String expandPath(String path)
	{
		Assert.isNotNull(path);
		// expandEnv returns null when any reference is unresolved, and the raw path is then
		// returned unchanged: "$FOO/bin" with FOO unknown stays "$FOO/bin".
		String expanded = expandEnv(path);
		if (expanded == null)
			expanded = path;
		return expanded;
	}

	/**
	 * Some code relies on backward compatible search of path (WIND_BASE for example).
	 * Right now is done by redefining some of methods.
	 * 
	 * @param key
	 * @return
	 */
	public String getEnv(String key)
	{
		Assert.isNotNull(key);
		// check in default map
		String value = fWREnvVars.get(key);
		if (value == null)
		{
			// Ask default implementation
			value = super.getEnv(key);
			if (value == null)
			{
				// do extended search paths discovery
				if (key.equals("WIND_BASE"))
				{
					value = System.getProperty("wind.base");
				}
				else if (key.equals("WIND_DIAB_PATH") || key.equals("DIABLIB"))
				{
					// locatePath clears each pattern while expanding it, so a diab.path pattern
					// that refers back to WIND_DIAB_PATH skips itself instead of recursing.
					// Without a registered diab.path, PATH is searched for an executable of that
					// name.
					value = locatePath("diab.path");
				}
				else if (key.equals("WIND_GNU_PATH"))
				{
					value = locatePath("gnu.path");
				}
			}
		}
		return value;
	}
	
	/**
	 * Load search pathes from public extension point
	 *
	 */
	protected final void load()
	{
		final Map<String, List<String>> pathes = new HashMap<String, List<String>>();
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		final IExtensionPoint point = registry
				.getExtensionPoint("com.belretec.core.installregistry.pathes");
		if (point != null)
		{
			for (final IExtension extension : point.getExtensions())
			{
				// get configuration for extension
				for (final IConfigurationElement element : extension
						.getConfigurationElements())
				{
					if ("path".equals(element.getName()))
					{
						try
						{
							final String id = element.getAttribute("id");
							// A path element without an id is reported through the plugin log and
							// skipped; other elements still load.
							if (id == null || "".equals(id))
							{
								throw new CoreException(new Status(IStatus.ERROR,
										"com.belretec.core.installregistry",
										IStatus.OK, NLS
												.bind(
														Messages.Extension_error_missingRequiredAttribute,
														"id", element
																.getContributor()
																.getName()),
										null));
							}
							List<String> entries = pathes.get(id);
							if (entries == null)
							{
								// Elements sharing an id, even across extensions, merge into one
								// list.
								pathes.put(id, entries=new ArrayList<String>());
							}
							for (final IConfigurationElement e : element
									.getChildren())
							{
								if ("entry".equals(e.getName()))
								{
									final String entry = e.getValue();
									if (entry != null && !"".equals(entry.trim()))
									{

										// Entries are trimmed before the duplicate check, so "
										// bin" and "bin" count once; blank entries are dropped.
										if (!entries.contains(entry.trim()))
										{
											entries.add(entry.trim());
										}
									}
								}
							}
						}
						catch (CoreException e)
						{
							WRInstallRegistryPlugin.getDefault().getLog().log(
									e.getStatus());
						}
					}
				}
			}
		}
		
		if (!pathes.isEmpty())
		{
			Iterator<Map.Entry<String, List<String>>> iter = pathes.entrySet().iterator();
			
			while(iter.hasNext())
			{
				Map.Entry<String, List<String>> entry = iter.next();
				String key = entry.getKey();
				List<String> entries = entry.getValue();
				// An id whose entries were all blank gets no search path, so locatePath falls back
				// to searching PATH for it.
				if (!entries.isEmpty())
				{
					addSearchPath(key, new SearchPath(entries.toArray(new String[entries.size()])));
				}
			}
		}
	}
}
