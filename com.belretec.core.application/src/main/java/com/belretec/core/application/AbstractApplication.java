/*
 * Runs a headless Equinox command-line application. start drops launcher arguments. run then
 * registers the built-in help and quiet options and the subclass's options, and parses the
 * arguments into a map from each registered option to its value. It then checks and locks the
 * workspace, verifies the options in two passes, and finally calls the subclass's doRun. Every
 * return path out of run removes the platform log listener that run adds at its start. All output
 * goes through print methods that filter by the shared fDebugLevel and can also append to a trace
 * file named by an environment variable.
 */
package com.belretec.core.application;

import com.belretec.core.application.interfaces.ICLIOptionProcessor;
import com.belretec.core.application.nls.Messages;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;

///////////////////////////////////////////////////////////////////////////////

public abstract class AbstractApplication implements IApplication, ICLIOptionProcessor, ILogListener  {
	
	/**
	 * EXIT_RESUME tells run and processArgs to carry on with the next step; any other value ends
	 * processing and is handed back as the result.
	 */
	public static final Integer EXIT_ERROR = Integer.valueOf(1);
    public static final Integer EXIT_RESUME = Integer.valueOf(2);

    /**
     * A message prints when its level is at most fDebugLevel. SILENT (0) always prints, and NORMAL
     * (1) prints only until -q sets fDebugLevel to 0. TRACE (-1) passes that test, but the print
     * methods drop it unless a trace file is set.
     */
    public static final int DEBUG_SILENT = 0;
    public static final int DEBUG_NORMAL = 1;
    public static final int DEBUG_TRACE = -1;

    protected int fDebugLevel = DEBUG_NORMAL;
	
	/**
	 * Value stored for a flag option, meaning it was given on the command line.
	 */
	protected static final String OPTION_SET = "Option set";							//$NON-NLS-1$

	/**
	 * Maps each registered option to its value: null while not given, OPTION_SET for a given flag,
	 * or the argument string. getOptions creates it on first use.
	 */
	private Map<CLIOption, String> options = null;
	
	/**
	 * processPlainArgs can change this through "--setUsageWidth N".
	 */
	private int usageWidth = 79;															// length of - 1 character
	private static final int USAGE_DESCRIPTION_START = 9;									// all descriptions have to start here
																						
	/**
	 * When false, printUsage leaves out the Eclipse category heading.
	 */
	protected boolean isNeedShowEclipseCategory = true;
	
	// workspace location is required
	protected boolean isWorkspaceRequired = true;
	
	/**
	 * When non-null, each print method also appends its message here. Only start sets it.
	 */
	private String traceFile = null;

//////////////////////////////////////////////////////////////////////////////////
	
	
    @Override
    public Object start(IApplicationContext appContext) throws Exception {
		// An unset or blank variable leaves tracing off.
		String value = System.getenv("WIND_HEADLESS_APP_TRACE_FILE");
		if (value != null && !"".equals(value.trim())) {
			traceFile = value;

			File f = new File(traceFile);
			if (!f.exists()) {
				// For a missing file, its parent directory is created. If that fails, tracing is
				// turned off, so the writers never aim at a path whose directory is absent.
				f = f.getParentFile();
				// a plain file name has no parent: it is written to the working directory
				if (f != null && !f.exists()) {
					if (!f.mkdirs()) {
						traceFile = null;
					}
				}
			} else {
				// An existing path must be a writable regular file; a directory or a read-only
				// file turns tracing off.
				if (!f.canWrite() || !f.isFile()) {
					traceFile = null;
				}
			}
		}
  
        // ok, now plugins should be loaded : go for the real work
        // use the interface contribute by org.eclipse.equinox.app
        // extension point
        String[] allArgs = (String[]) appContext.getArguments().get(IApplicationContext.APPLICATION_ARGS);

    	List<String> relevantArgs = new ArrayList<String>();
    	
        // Drops launcher arguments. For example, {"-launcher", "L", "-name", "A", "B", "-v"}
        // becomes {"-v"}, because -launcher skips one following value and -name skips two.
        for(int i = 0; i < allArgs.length; i++) {
        	String current = allArgs[i];
        	
        	if("-pdelaunch".equals(current)) continue;
        	if("-refresh".equals(current)) continue;
        	if("-launcher".equals(current)) {
        		i++;
        		continue;
        	}
        	if("-name".equals(current)) {
        		i += 2;
        		continue;
        	}
        	
        	relevantArgs.add(current);
        }
        
        
        String[] runMeArgs = new String[relevantArgs.size()];
        relevantArgs.toArray(runMeArgs);
        
        return this.run(runMeArgs);
	}

	@Override
	public void stop() {
	}
	
	public abstract void registerOptions();
	public abstract Object doRun();
	public abstract String getPurpose();
	
///////////////////////////////////////////////////////////////////////////////
	protected boolean checkInstanceLocation() {
		// only specify the workspace will programm work
		// now check the workspace location if set
		// if Platform.getInstanceLocation() == null then the user don't specify the workspace when start the
		// executable file!
		Location instanceLoc = Platform.getInstanceLocation();
		if (instanceLoc == null) {
			printToStdErr(DEBUG_SILENT, Messages.AbstractApplication_NoWorkspaceErrorMessage);
			return false;
		}

		// Once the lock is taken this returns true; false means another process holds it. The lock
		// is not released here.
		if (instanceLoc.isSet()) {
			try {
				if (instanceLoc.lock()) {
                    return true;
				}
	
				printToStdErr(DEBUG_SILENT, Messages.AbstractApplication_NoLockPossible);
				printToStdErr(DEBUG_SILENT, Messages.AbstractApplication_WorkspaceInUseMessage);
			} catch (IOException e) {
				printToStdErr(DEBUG_SILENT, Messages.AbstractApplication_ExceptionDuringLockMessage);
				printToStdErr(DEBUG_SILENT, e.getMessage());
			}
		} else {
			printToStdErr(DEBUG_SILENT, Messages.AbstractApplication_NoWorkspaceSpecifiedMessage);
		}
		return false;
	}
	
///////////////////////////////////////////////////////////////////////////////

    private String[] addArgs(final String[] current, final String newArg, String option) {
    	  String[] toBeReturned;
    	  
    	  // Strips one leading and one trailing double quote, so "\"a b\"" becomes "a b". The name
    	  // and the value are then appended as two elements; a null value appends only the name.
    	  if(option != null) {
    		  option = option.replaceFirst("^\"", "");
    		  option = option.replaceAll("\"$", "");
    		  
    		  toBeReturned = new String[current.length + 2];
    		  System.arraycopy(current, 0, toBeReturned, 0, current.length);
    		  toBeReturned[current.length] = newArg;
    		  toBeReturned[current.length + 1] = option;
    	  } else {
    		  toBeReturned = new String[current.length + 1];
    		  System.arraycopy(current, 0, toBeReturned, 0, current.length);
    		  toBeReturned[current.length] = newArg;
    	  } 

    	  return toBeReturned;
    }
    
///////////////////////////////////////////////////////////////////////////////
    
    // joins the space-separated pieces of an option value (also quoted ones)
    // back together and expands combined short options like "-abc"
    protected String[] parse(Object args) {
		// Anything but a String array yields null, which processPlainArgs turns into EXIT_ERROR.
		if(! (args instanceof String[]) ) return null;
		String[] origArgs = (String[]) args;
		
    	String currentArg = null;
    	String currentOption = null;
    	String[] toBeReturned = new String[0];
    	
    	for(String current:origArgs) {
    		// While a value opened with a double quote is still unclosed, a token starting with
    		// "-" counts as a value word. For example, tokens "\"x" and "-y\"" give the single
    		// value "\"x -y\"".
    		boolean searchingForEndQuotes = 
    			currentOption != null && 
    			currentOption.startsWith("\"") && 
    			! currentOption.endsWith("\"");
    		
    		// it is a new option string to be parsed
    		if( 
    				(current.startsWith("--") ||
    				current.startsWith("-")) && 
    				! searchingForEndQuotes
    		) {
    		    // A new option flushes the pending name and value into the result first.
    		    if(currentArg != null) {
    		    	toBeReturned = addArgs(toBeReturned, currentArg, currentOption);
    		    }
    			
    	    	currentArg = null;
    	    	currentOption = null;
    		}
    		
    		
    		if(current.startsWith("--") && ! searchingForEndQuotes) {
    			// Only the first "=" splits. "--help" maps to its registered short name "-h",
    			// while an unregistered "--foo=bar" keeps "--foo" with the value "bar".
    			String[] mapped = current.split("=", 2);
    			
    			CLIOption option = getOption(mapped[0]);
    			
    			if(option == null) {
    				currentArg = mapped[0];
    			} else {
    				currentArg = option.getShortName();
    			}
    			
    			if(mapped.length == 2) {
    				currentOption = mapped[1];
    			}
    		} else if(current.startsWith("-") && ! searchingForEndQuotes) {
    			// "-data" and a lone "-" are kept whole rather than split into letters.
    			if(current.equals("-data")) {
    				currentArg = current;
    				continue;
    			}
    			
    			if(current.equals("-")) {
    				currentArg = current;
    				continue;
    			}
    			
    			/*
    			 * It is a option with his short name as "-option"
    			 */
    			currentArg = current.substring(1, 2);
    			
    			/*
    			 * But it can be possible that it is a option set, like "-abc" instead
    			 * of "-a -b -c", so we will handle this like the last one
    			 */
    			int amountOfOption = current.length() - 1;
    			// Trace for "-abc": amountOfOption is 3, so the loop adds "-a" and "-b" as flags
    			// without values. "-c" stays pending, so any following value words attach to it.
    			for(int i = 0; i < (amountOfOption - 1); i++) {
    				toBeReturned = addArgs(toBeReturned, "-" + current.substring(i + 1, i + 2), null);
    			}
    			
    			currentArg = "-" + current.substring(current.length() - 1, current.length());
    		} else {
    			// A plain word joins the pending value with one space, so "a" then "b" gives "a
    			// b". Words before any option have no pending name and are dropped at the next
    			// flush.
    			if(currentOption == null) {
    				currentOption	 = "";
    			} else {
    				currentOption = currentOption + " ";
    			}

    			currentOption = currentOption + current;
    		}
    	}
    	
    	/*
    	 * Now add this dangling last argument/option to the list
    	 */
    	if(currentArg != null) {
	    	// The last name and value have no later option to flush them.
	    	toBeReturned = addArgs(toBeReturned, currentArg, currentOption);
    	}
    	
    	return toBeReturned;
    }
    
///////////////////////////////////////////////////////////////////////////////
	
	
    protected Object run(Object plainArgs) throws Exception {
        // Resetting here keeps an earlier -q from carrying over; processArgs can lower the level
        // again.
        fDebugLevel = DEBUG_NORMAL;
        
        // register the general options for the application
        Platform.addLogListener(this);

        System.setProperty("org.eclipse.emf.ecore.plugin.DoNotLoadRecourcesPlugin", "true");
        System.setProperty("org.eclipse.emf.ecore.plugin.EcorePlugin.doNotLoadResourcesPlugin", "true");

		// The built-in options are registered before registerOptions. Both have a null default, so
		// both are flags.
		registerOption(new CLIOption(
				"-h", 	
				"--help", 
				Messages.AbstractApplication_HelpDescription,  
				null,
				CLIOption.GENERAL_CATEGORY_NAME,
				null));

		registerOption(new CLIOption(
				"-q", 		
				"--quiet", 	
				Messages.AbstractApplication_QuietDescription, 
				null,
				CLIOption.GENERAL_CATEGORY_NAME,
				null));
		
        registerOptions();
        
        // first process the plain arguments: if something goes wrong,
        // not even the workspace status is checked, there is nothing to display...
        Integer processPlainArgsResult = processPlainArgs(plainArgs);
        // A parse error or an unknown option returns before the workspace is checked.
        if (!processPlainArgsResult.equals(EXIT_RESUME)) {
            Platform.removeLogListener(this);
            return processPlainArgsResult;
        }
        
        boolean haveInstanceLocation = checkInstanceLocation();
        
        if (!haveInstanceLocation) {
            // could be problem with workspace setting so only keep the help option
            Map<CLIOption, String> options = this.getOptions();
            // Only -h is kept, so processArgs can still print usage when asked. The result is
            // EXIT_ERROR either way.
            Iterator<CLIOption> iterator = options.keySet().iterator();
            while (iterator.hasNext()) {
                CLIOption current = iterator.next();
                if (!"-h".equals(current.getShortName())) {
                    iterator.remove();
                }
            }
            
            if (!options.isEmpty()) {
                processArgs();
            }
            
            Platform.removeLogListener(this);
            return EXIT_ERROR;
        }
        
        //now run the real work
        Integer processArgsResult = processArgs();
        if (!processArgsResult.equals(EXIT_RESUME)) {
            Platform.removeLogListener(this);
            return processArgsResult;
        }
        
        // The finally block removes the listener even when doRun throws.
        Object status;
        try {
            status = doRun();
        } finally {
            Platform.removeLogListener(this);
        }
        return status;
    }
	
//////////////////////////////////////////////////////////////////////////////

    protected Integer processPlainArgs(Object plainArgs) {
    	// parse pairs each name with its value, so each element here is either a name or the value
    	// that follows it.
    	String[] argList = parse(plainArgs);
    	
     	if(argList != null) {
    		for(int i = 0; i < argList.length; i++) {
    			CLIOption option = getOption(argList[i]);
    			
    			if(option == null) {
    				// "--setUsageWidth" is not registered and is handled only here. The value is
    				// limited to nine digits, so parseInt cannot overflow; for example
    				// "--setUsageWidth 100" sets the width to 100.
    				if(argList[i].equals("--setUsageWidth") && argList.length > (i + 1) && argList[i + 1].matches("[0-9]{1,9}")) {
    					usageWidth = Integer.parseInt(argList[i + 1]);
    					i += 1;
    					continue;
    				}
    				
    				printUsage();
    				printToStdErr(DEBUG_SILENT, "Unknown Option: " + argList[i]);
    				return EXIT_ERROR;
    			}

    			// A flag option gets OPTION_SET; verifyBasicOption and the processors treat any
    			// non-null value as given.
    			if(option.getNeedsArgument() == false) {
    				// A option without argument was applied
        			getOptions().put(option, OPTION_SET);
    			} else {
    				// it is a option with argument, we have to look at the following inputs
    				boolean userSpecifiedArgument = argList.length > (i + 1) && !argList[i + 1].startsWith("-");
    				
    				String optionArgument = null;
    				
    				// user defined values would have the larget priority
					if(userSpecifiedArgument) {
						optionArgument = argList[++i];
					} else {
						optionArgument = option.getDefaultArgument();
					}
					
					// ok now either the user forget to specify the argument or there
					// is no default argument for the option specified, so exit with not correct
					if(optionArgument.equals(CLIOption.NO_DEFAULT_AVAILABLE)) {
			            printToStdErr(DEBUG_SILENT, NLS.bind(Messages.AbstractApplication_NoValidOptionArgumentSpecified, option.getShortName(), option.getLongName()));
	        			return EXIT_ERROR;
					}

	    			getOptions().put(option, optionArgument);
				} 
    		}
    		
    		return EXIT_RESUME;
    	} 
    	
    	return EXIT_ERROR;
    }
    
    public void printToStdOut(int debugLevel, String toBePrinted) {
        // SILENT messages always pass this test; NORMAL messages stop after -q.
        if (debugLevel <= fDebugLevel) {
            if (debugLevel == DEBUG_TRACE && traceFile == null)
                return;

            System.out.println(toBePrinted);

            // The file is opened in append mode and closed again for each message. Write errors
            // are ignored, since the console copy has already been printed.
            if (traceFile != null) {
                FileWriter writer = null;

                try {
                    writer = new FileWriter(traceFile, true);
                    writer.write("OUT: ");
                    writer.write(toBePrinted);
                    writer.write("\n");
                    writer.flush();
                } catch (IOException e) { // ignore
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                            writer = null;
                        } catch (IOException e) {
                            writer = null;
                        }
                    }
                }
            }
        }
    }

    public void printToStdErr(int debugLevel, String toBePrinted) {
        if (debugLevel <= fDebugLevel) {
            if (debugLevel == DEBUG_TRACE && traceFile == null)
                return;

            System.err.println(toBePrinted);

            if (traceFile != null) {
                FileWriter writer = null;

                try {
                    writer = new FileWriter(traceFile, true);
                    writer.write("ERR: ");
                    writer.write(toBePrinted);
                    writer.write("\n");
                    writer.flush();
                } catch (IOException e) { // ignore
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                            writer = null;
                        } catch (IOException e) {
                            writer = null;
                        }
                    }
                }
            }
        }
    }

    public void printStackTrace(int debugLevel, CoreException e) {
        if (debugLevel <= fDebugLevel) {
            // No TRACE check is made here. The console gets the full stack trace, while the trace
            // file gets only the localized message after "EXC:".
            e.printStackTrace(System.err);

            if (traceFile != null) {
                FileWriter writer = null;

                try {
                    writer = new FileWriter(traceFile, true);
                    writer.write("EXC: ");
                    writer.write(e.getLocalizedMessage());
                    writer.write("\n");
                    writer.flush();
                } catch (IOException ex) { // ignore
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                            writer = null;
                        } catch (IOException ex) {
                            writer = null;
                        }
                    }
                }
            }
        }
    }
	
//////////////////////////////////////////////////////////////////////////////

	protected void printApplicationUsage() {
		
	}
	
//////////////////////////////////////////////////////////////////////////////
	
	public void printUsage() {
		// The header is a row of usageWidth dashes that frames the usage box.
		StringBuffer header = new StringBuffer();
		for(int i = 0; i < usageWidth; i++) {
			header.append('-');
		}
			
		printToStdOut(DEBUG_SILENT, header.toString());
		printFormattedForUsage(getPurpose());
		printToStdOut(DEBUG_SILENT, header.toString());		
		printFormattedForUsage(" Usage: ");
		
		// Hook for subclasses; the default prints nothing.
		printApplicationUsage();
		
		String optionDescription = ""; 													//$NON-NLS-1$
	
		// now to print the options
		
		if(this.isNeedShowEclipseCategory) {
			printFormattedForUsage(Messages.AbstractApplication_CategoryEclipse);
		}

		if(this.isWorkspaceRequired) {
			// getDataOptionUsage prints the "-data ARGUMENT" line itself and returns only the
			// indented description for this call to wrap.
			optionDescription = getDataOptionUsage();
			printFormattedForUsage(optionDescription, USAGE_DESCRIPTION_START);
		
			printFormattedForUsage(""); //$NON-NLS-1$
		}

		// Categories come out in HashMap order; options are sorted only within each category.
		Map<String, CLIOption[]> optionsByCategory = getOptionsByCategory();
		
		
		Iterator<Map.Entry<String, CLIOption[]>> iter = optionsByCategory.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, CLIOption[]> entry = iter.next();
			
			String category = entry.getKey();
			printFormattedForUsage("  " + category + ": "); //$NON-NLS-1$ //$NON-NLS-2$

			CLIOption[] optionsForCategory = sortByShortName(entry.getValue());
			
			for(CLIOption current:optionsForCategory) {
				optionDescription = "   " + current.getShortName() + ", " + current.getLongName(); //$NON-NLS-1$ //$NON-NLS-2$
				if(current.getNeedsArgument()) {
					optionDescription += " ARGUMENT"; //$NON-NLS-1$
				}
				printFormattedForUsage(optionDescription);
				StringBuffer optDesc = new StringBuffer();
				// Indents the description to USAGE_DESCRIPTION_START, matching the indent used for
				// its wrapped lines.
				for(int j = 0; j < USAGE_DESCRIPTION_START; j++) {
					optDesc.append(' ');
				}
				
				optDesc.append(current.getDescription());

				printFormattedForUsage(optDesc.toString(), USAGE_DESCRIPTION_START);
			}

			printFormattedForUsage(""); //$NON-NLS-1$
		}
							
		printToStdOut(DEBUG_SILENT, header.toString());
	}

    private String getDataOptionUsage() {
    	String optionDescription = "   -data ARGUMENT"; //$NON-NLS-1$
        printFormattedForUsage(optionDescription);
        StringBuffer optDesc = new StringBuffer();
        for(int j = 0; j < USAGE_DESCRIPTION_START; j++) {
                optDesc.append(' ');
        }
        optDesc.append(Messages.AbstractApplication_WorkspaceDataOptionDescription);
        
        return optDesc.toString();
	}
		
//////////////////////////////////////////////////////////////////////////////

	public void registerOption(CLIOption option) {
		getOptions().put(option, null);
	}
	
	public Map<CLIOption, String> getOptions() {
		if(options == null) {
			options = new HashMap<CLIOption, String>();
		}
		
		return options;
	}
	
//////////////////////////////////////////////////////////////////////////////////

	public void logging(IStatus status, String plugin) {
		// Severities below ERROR (OK, INFO, WARNING) go to stdout at NORMAL level and so vanish
		// under -q. ERROR and CANCEL go to stderr at SILENT level.
		if(status.getSeverity() < IStatus.ERROR) {
			printToStdOut(DEBUG_NORMAL, status.toString());
		} else {
			printToStdErr(DEBUG_SILENT, status.toString());
		}
	}
	
//////////////////////////////////////////////////////////////////////////////////

    protected String getOptionValue(String name) {
        // Returns null both for an unknown name and for a registered option that was not given; a
        // given flag yields OPTION_SET.
        Set<CLIOption> options = this.getOptions().keySet();
        CLIOption current = null;
        Iterator<CLIOption> iter = options.iterator();

        while (iter.hasNext()) {
            current = iter.next();
            if (current.getShortName().equals(name) || current.getLongName().equals(name)) {
                return this.getOptions().get(current);
            }
        }
        return null;
    }
    
    /**
     * Linear scan that matches either the short or the long name; the first hit in map iteration
     * order wins.
     */
    protected CLIOption getOption(String longOrShortName) {
		Set<CLIOption> keys = getOptions().keySet();
		Iterator<CLIOption> iter = keys.iterator();
		
		CLIOption current;
		while(iter.hasNext()) {
			current = iter.next();
			if(		current.getShortName().equals(longOrShortName) || 
					current.getLongName().equals(longOrShortName)
			) {
				return current;
			}
		}
		
		return null;
    }
	
//////////////////////////////////////////////////////////////////////////////
    
    private Integer processArgs() {
        // The first pass handles only options without a processor. This lets -q lower the level,
        // or -h print usage and return EXIT_OK, before any processor runs.
        Integer toBeReturned = processArgs(true);
        if (! toBeReturned.equals(EXIT_RESUME)) {
            return toBeReturned;
        }
        toBeReturned = processArgs(false);
        
        return toBeReturned;
    }

    
	private Integer processArgs(boolean basic) {
        Set<CLIOption> keys = getOptions().keySet();
        Iterator<CLIOption> iter = keys.iterator();
        
        CLIOption current;
        ICLIOptionProcessor currentProcessor;
        String currentArgument;
        
        while(iter.hasNext()) {
                current = iter.next();
                currentProcessor = current.getProcessor();
                // The second pass visits every option again, so processorless options are verified
                // twice; for -q that only sets the same level again.
                if (basic && currentProcessor != null) {
                    continue;
                }
                
                currentArgument = getOptions().get(current);

                Integer optionResult = EXIT_ERROR;
                if (currentProcessor == null) {
                    optionResult = verifyBasicOption(current, currentArgument);
                } else {
                    optionResult = currentProcessor.verifyOption(current, currentArgument);
                }
                
                if (!optionResult.equals(EXIT_RESUME)) {
                    return optionResult;
                }
        }

        return EXIT_RESUME;
	}    
    
	private Integer verifyBasicOption(CLIOption option, String optionArgument) {
        // A null value means the option was registered but not given.
        if (optionArgument == null)
            return EXIT_RESUME;

        String optionName = option.getShortName();
        if (optionName.equals("-h")) {
            printUsage();
            // The value is IApplication's EXIT_OK. run returns it as soon as usage is printed,
            // without calling doRun.
            return EXIT_OK;
        }

        if (optionName.equals("-q")) {
            fDebugLevel = DEBUG_SILENT;
        }
        
        return EXIT_RESUME;
    }
	
//////////////////////////////////////////////////////////////////////////////
	
	protected void printFormattedForUsage(String toBePrinted, int amountOfSpacesToBePrefixed) {
		// Every line after the first gets the indent; for example, "a\nb" with an indent of 9
		// gives "a" and "b" preceded by nine spaces.
		String[] oldLines = toBePrinted.split("\\n");
		for(int i = 1; i < oldLines.length; i++) {
			for(int j = 0; j < amountOfSpacesToBePrefixed; j++) {
				oldLines[i] = " " + oldLines[i];
			}
		}
		
		Collection<String> newLines = new ArrayList<String>();
		
		for(String current:oldLines) {
			String[] splitAgain = {current};
			// The limit of usageWidth - 4 leaves room for the "- " and " -" borders.
			if(current.length() > (usageWidth - 4)) {
				splitAgain = this.splitString(current, amountOfSpacesToBePrefixed);
			}
			
			for(String element:splitAgain) {
				newLines.add(element);
			}
		}
		
		String beautyLine = null;
		for(String newLine:newLines) {
			// Pads each line to usageWidth. With 79 and "abc", "- abc" (length 5) is padded to 77,
			// and " -" makes 79.
			beautyLine = "- " + newLine;
			for(int j = beautyLine.length(); j < (usageWidth - 2); j++) {
				beautyLine += " ";
			}
			beautyLine += " -";
			
			printToStdOut(DEBUG_SILENT, beautyLine);
		}
	}
	
	private String[] splitString(String toBeSplitted, int amountOfSpacesToBePrefixed) {
		Collection<String> toBeReturned = new ArrayList<String>();
		
		String[] words = toBeSplitted.split(" ");
		// words[0] seeds the first line; remainingWords is used only for its length, and the loop
		// reads words[i + 1].
		String[] remainingWords = new String[words.length - 1];

		System.arraycopy(words, 1, remainingWords, 0, remainingWords.length);
		
		StringBuffer prefix = new StringBuffer();
		// This gives one space fewer than the indent; the " " added when a wrapped line starts
		// brings it up to the full indent.
		for(int i = 1; i < amountOfSpacesToBePrefixed; i++) {
			prefix.append(' ');
		}

		String line = words[0], test;
		
		for(int i = 0; i < remainingWords.length; i++) {
			test = line + " " + words[i + 1];
			if(test.length() <= (usageWidth - 4)) {
				line = test;
			} else {
				toBeReturned.add(line);
				line = prefix + " " + words[i + 1];
			}
			
			// add the remaining line if this is the last of all elements
			if((i + 1) == remainingWords.length) {
				toBeReturned.add(line);
			}
		}
		// A single word is added as is, even when it is wider than the limit.
		if(remainingWords.length == 0) {
			toBeReturned.add(line);
		}
	
		return toBeReturned.toArray(new String[toBeReturned.size()]);
	}
	
//////////////////////////////////////////////////////////////////////////////

	protected void printFormattedForUsage(String toBePrinted) {
		printFormattedForUsage(toBePrinted, 0);
	}

//////////////////////////////////////////////////////////////////////////////
	
	private Map<String, CLIOption[]> getOptionsByCategory() {
		// Each category's array grows by one element per option, in option iteration order.
		Map<String, CLIOption[]> toBeReturned = new HashMap<String, CLIOption[]>();
		Set<CLIOption> options = getOptions().keySet();
		
		Iterator<CLIOption> iter = options.iterator();
		CLIOption[] optionsForCategory;

		while(iter.hasNext()) {
			CLIOption current = iter.next();
			String category = current.getCategory();
			
			optionsForCategory = toBeReturned.get(category);
			
			CLIOption[] newOptionsForCategory;
			if(optionsForCategory == null) {
				newOptionsForCategory = new CLIOption[1];
			} else {
				newOptionsForCategory = new CLIOption[optionsForCategory.length + 1];
				
				System.arraycopy(optionsForCategory, 0, newOptionsForCategory, 0, optionsForCategory.length);
			}
			
			newOptionsForCategory[newOptionsForCategory.length - 1] = current;
			
			toBeReturned.put(category, newOptionsForCategory);
		}
		
		
		return toBeReturned;
	}

//////////////////////////////////////////////////////////////////////////////////
	
	private CLIOption[] sortByShortName(CLIOption[] options) {
		
		
		// Orders options by the letter after "-" over n passes, so each short name needs at least
		// two characters. For example, "-q" and "-h" are swapped because 'q' < 'h' is false.
		for(int j = 0; j < options.length; j++) {
		
			for(int i = 0; i < (options.length - 1); i++) {
				CLIOption left = options[i];
				CLIOption right = options[i + 1];
				
				if(left.getShortName().charAt(1) < right.getShortName().charAt(1)) {
					options[i] = left;
					options[i + 1] = right;
				} else {
					options[i] = right;
					options[i + 1] = left;
				}
			}
			
		}
		
		return options;
	}

//////////////////////////////////////////////////////////////////////////////////
	
}
