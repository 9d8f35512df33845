package com.belretec.core.license.interfaces;

import com.belretec.core.license.LicenseFeature;

/**
 * Interface that defines a license lease
 */
public interface ILicenseLease {

	/**
	 * Returns the feature associated with this lease
	 * 
	 * @return the feature associated with this lease
	 */
	public LicenseFeature getFeature();

	/**
	 * Returns the status of this lease.
	 * 
	 * @return the status of this lease
	 */
	public int getStatus();

	/**
	 * Indicates whether this lease is valid
	 * 
	 * @return true if this lease is valid
	 */
	public boolean isOk();

	/**
	 * Returns the error message for this lease if any
	 * 
	 * @return the error message for this lease if any
	 */
	public String getErrorMessage();
	
	/**
	 * Returns the complete licensing error message for this lease if any
	 * 
	 * @return the complete licensing error message for this lease if any
	 */
	public String getCompleteErrorMessage();

	/**
	 * Releases this lease
	 */
	public void release();

	/**
	 * Checks whether the lease is still valid, and if not, renew the lease
	 * 
	 * @param who who is requesting to renew the lease
	 */
	public void retry(Object who);

	/**
	 * Returns the number of days left before this lease will expire
	 * 
	 * @return the number of days left before this lease will expire
	 */
	public int getFeatureAboutToExpireInDays();

	/**
	 * Returns the license number for this lease
	 * 
	 * @return the license number for this lease
	 */
	public String getLicenseNumber();

	/**
	 * Returns the license server for this lease
	 * 
	 * @return the license server for this lease
	 */
	public String getLicenseServer();
	
	/**
	 * Returns whether this lease is for a WRLinux free installation
	 * 
	 * @return whether this lease is for a WRLinux free installation
	 */
	public boolean isWRLinuxFree();

}
