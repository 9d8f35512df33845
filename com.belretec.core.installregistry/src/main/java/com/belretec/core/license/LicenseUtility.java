package com.belretec.core.license;

import com.belretec.core.installregistry.activator.WRInstallRegistryPlugin;
import com.belretec.core.license.interfaces.ILicenseLease;
import com.belretec.tools.utils.Messages;
import com.belretec.tools.utils.WRLicenseRequest;

import org.eclipse.osgi.util.NLS;

/**
 * Obtains licence leases through the licence library ({@link WRLicenseRequest}).
 * Where the library cannot be loaded, every request is refused with the reason.
 */
public class LicenseUtility {

	private LicenseUtility() {
	}

	/**
	 * Requests a licence for a feature.
	 *
	 * @param feature the feature to license
	 * @param featureDetail what the licence is requested for
	 * @param who who requests the licence, or null
	 * @param attempts how often the checkout is tried
	 * @return the lease; {@link ILicenseLease#isOk()} tells whether the licence was granted
	 */
	public static ILicenseLease obtainLicense(LicenseFeature feature, String featureDetail, Object who, int attempts) {
		// The lease starts in the error state, so with attempts of zero or less no checkout is
		// tried and a refused lease is returned.
		LicenseLease lease = new LicenseLease(feature, new WRLicenseRequest(feature.name(), null, feature.getDescription(), featureDetail));
		for (int i = 0; i < attempts && !lease.isOk(); i++) {
			lease.retry(who);
		}
		// Logged only while a default plugin instance exists.
		if (!lease.isOk() && WRInstallRegistryPlugin.getDefault() != null) {
			WRInstallRegistryPlugin.getDefault().logWarning(NLS.bind(Messages.LicenseUtils_noLicenseCheckout_logmsg, feature.name(), lease.getErrorMessage()), null);
		}
		return lease;
	}

	/**
	 * Only the licence library can tell a licence-free installation; while it
	 * cannot be loaded no installation counts as one.
	 *
	 * @return true if the installation needs no licence
	 */
	public static boolean isWRLFreeInstallation() {
		// Always false; every lease reports the same through isWRLinuxFree.
		return false;
	}

	private static final class LicenseLease implements ILicenseLease {

		private final LicenseFeature fFeature;
		private final WRLicenseRequest fRequest;
		/**
		 * Stays ERROR until a checkout succeeds; release sets it back.
		 */
		private int fStatus = WRLicenseRequest.ERROR;

		LicenseLease(LicenseFeature feature, WRLicenseRequest request) {
			fFeature = feature;
			fRequest = request;
		}

		public LicenseFeature getFeature() {
			return fFeature;
		}

		public int getStatus() {
			return fStatus;
		}

		public boolean isOk() {
			return fStatus == WRLicenseRequest.OK;
		}

		public String getErrorMessage() {
			return isOk() ? null : fRequest.getError();
		}

		public String getCompleteErrorMessage() {
			return isOk() ? null : NLS.bind(Messages.LicenseUtils_noLicenseCheckout_logmsg, fFeature.getDescription(), fRequest.getError());
		}

		public void release() {
			if (isOk()) {
				fRequest.checkin();
			}
			// Reset even when nothing was held, so after release the lease is not OK and a second
			// release checks nothing in.
			fStatus = WRLicenseRequest.ERROR;
		}

		public void retry(Object who) {
			// Checks out again when not yet granted, or when the library no longer reports the
			// held licence as OK.
			if (!isOk() || fRequest.status() != WRLicenseRequest.OK) {
				fStatus = fRequest.checkoutFlex();
			}
		}

		public int getFeatureAboutToExpireInDays() {
			// -1 when the licence is not close to expiring.
			return fRequest.isAboutToExpire() ? fRequest.getExpirationDays() : -1;
		}

		public String getLicenseNumber() {
			return fRequest.getLicenseNumber();
		}

		public String getLicenseServer() {
			return fRequest.getLicenseServer();
		}

		public boolean isWRLinuxFree() {
			return isWRLFreeInstallation();
		}
	}
}
