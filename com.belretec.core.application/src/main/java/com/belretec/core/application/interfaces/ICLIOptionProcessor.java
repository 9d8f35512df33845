package com.belretec.core.application.interfaces;

import com.belretec.core.application.CLIOption;

/**
 * 
 * Interface for the processing of CLI options.
 * 
 *
 */

public interface ICLIOptionProcessor {

	/**
	 * Checks the argument for currentOption; implementations define the returned Integer's
	 * meaning.
	 */
	Integer verifyOption(CLIOption currentOption, String optionArgument);
}
