package com.belretec.core.license.interfaces;

/**
 * Interface that an object that handles runtime reporting of license information has to implement
 */
public interface ILicenseStatusHandler {

	/**
	 * Displays this license error
	 * 
	 * @param lease
	 *            the optional license lease containing information about the
	 *            feature for which an error is reported or null
	 * @param who
	 *            who is requesting to display this information
	 */
	public void reportLicenseError(ILicenseLease lease, Object who);

	/**
	 * Checks whether the specified license lease is about to expire, and warn
	 * about it
	 * 
	 * @param lease
	 *            the license lease about to expire
	 * @param who
	 *            who is requesting to display this information
	 */
	public void checkExpiration(ILicenseLease lease, Object who);

	/**
	 * Performs the specified operation
	 * 
	 * @param who who is requesting to perform this operation
	 * @param what what the operation is about
	 * @param runnable the operation to run
	 *
	 * @throws InterruptedException if this operation was canceled by the user
	 */
	public void performOperation(Object who, String what, Runnable runnable)
			throws InterruptedException;

}
