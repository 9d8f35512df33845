package com.belretec.core.application;

import com.belretec.core.application.interfaces.ICLIOptionProcessor;
import com.belretec.core.application.nls.Messages;

/**
 * Immutable description of one command line option. All fields are set only by the constructor.
 */
public class CLIOption {
	
	/**
	 * Read from Messages once, at class initialization, so the category name follows that bundle's
	 * text.
	 */
	public static final String GENERAL_CATEGORY_NAME = Messages.CLIOption_GeneralOptionCategoryName;

	/**
	 * This marker is non-null, so using it as the default argument still makes getNeedsArgument
	 * return true.
	 */
	public static final String NO_DEFAULT_AVAILABLE = "No Default Available";
	
	private final String shortName;
	private final String longName;
	private final String description;
	private final String category;
	
	private final String defaultArgument;
	
	private final ICLIOptionProcessor processor;
	
//////////////////////////////////////////////////////////////////

	/**
	 * Constructor
	 * @param shortName the short command line form of the option (like -h)
	 * @param longName the long command line form of the option (like --help)
	 * @param description the description of what the option would do 
	 * if applied to the command line input parameters
	 * @param defaultArgument this will used as argument for the option if the user doesn't specify one.
	 * If the value is null then the option don't need a argument, specified by the user, and
	 * the calling application handles the option as option set.
	 * The method getNeedsArgument returns true if a default argument was specified.
	 * @param category the category where this option would fall in
	 * @param processor if null the handling will done by the calling application, 
	 * otherwise the option will handled by the processor
	 */
	public CLIOption(
			String shortName, 
			String longName, 
			String description,
			String defaultArgument, 
			String category, 
			ICLIOptionProcessor processor
	) {
		super();
		
		this.shortName = shortName;
		this.longName = longName;
		this.description = description;
		this.defaultArgument = defaultArgument;
		this.category = category;
		
		this.processor = processor;
	}

	
	
	public String getShortName() {
		return shortName;
	}
	public String getLongName() {
		return longName;
	}
	public String getDescription() {
		return description;
	}
	public String getCategory() {
		return category;
	}

	/**
	 * True exactly when a default argument was given, even an empty string. Only a null default
	 * makes the option take no argument.
	 */
	public boolean getNeedsArgument() {
		if(defaultArgument != null) {
			return true;
		}
		
		return false;
	}
	
	public String getDefaultArgument() {
		return this.defaultArgument;
	}
	
	public ICLIOptionProcessor getProcessor() {
		return processor;
	}
	
///////////////////////////////////////////////////////////////////	
	
}
