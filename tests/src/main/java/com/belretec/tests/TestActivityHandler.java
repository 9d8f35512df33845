package com.belretec.tests;

import com.belretec.core.installregistry.IWRPackageActivityHandler;

/**
 * An activity handler contributed to com.belretec.core.installregistry.activityHandlers:
 * the activities whose id ends with ".disabled" are disabled.
 */
public class TestActivityHandler implements IWRPackageActivityHandler {

	private String fName;

	public void setName(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}

	/**
	 * Ids ending with ".disabled" are disabled, every other id is enabled.
	 */
	public int getActivityState(String activityId) {
		return activityId.endsWith(".disabled") ? ACTIVITY_DISABLED : ACTIVITY_ENABLED;
	}

	/**
	 * The requested state is ignored: the fixed state for the id is returned and nothing changes.
	 */
	public int setActivityState(String activityId, int state) {
		return getActivityState(activityId);
	}
}
