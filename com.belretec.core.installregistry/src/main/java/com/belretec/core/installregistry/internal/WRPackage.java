/*
 * Describes an installed package, with activity bindings and a base-package link that can be
 * changed later. The constructor parses the version and builds the package key from type, sub-type
 * and version. matches tests that key against a required key, and compareTo orders packages by
 * type, then sub-type, then newest version first. getState asks the registry's activity handler
 * whether any bound activity is enabled.
 */
package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.IWRPackageActivityHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WRPackage implements IWRInstallRegistry.IWRPackage, Comparable<Object> {

	private final IWRInstallRegistry.IWRPackageVersion fVersion;
	private final String fLabel;
	private final String fName;
	private final String fType;
	private final String fSubType;
	private final IWRInstallRegistry.IWRPackageKey fPackageKey;
	private final List<String> fActivityId = new ArrayList<String>();
	private final Map<String, IWRInstallRegistry.IWRPackageKey> fActivityPackageKeyBinding = new HashMap<String, IWRInstallRegistry.IWRPackageKey>();
	private IWRInstallRegistry.IWRPackage fBasePkg;

	public WRPackage(final String name, final String label, final String version, final String type, final String subType) {
		this.fName = name;
		this.fLabel = label;
		this.fVersion = new WRInstallRegistry.WRPackageVersion(version);
		// A null type or sub-type becomes an empty string, so the key and comparisons never see
		// null.
		this.fType = (type != null) ? type : "";
		this.fSubType = (subType != null) ? subType : "";
		this.fPackageKey = new WRInstallRegistry.WRPackageKey(fType, fSubType, fVersion.getVersion());
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public String getLabel() {
		return fLabel;
	}

	@Override
	public final String getVersion() {
		return fVersion.getVersion();
	}

	/**
	 * Returns enabled when there are no activity ids, no registry or no handler. Otherwise it
	 * returns enabled as soon as one activity is enabled and disabled when none is; ids [a, b]
	 * with only b enabled give ENABLED.
	 */
	@Override
	public int getState() {
		if (getActivityIds().length > 0 && WRInstallRegistry.getInstance() != null && WRInstallRegistry.getInstance().getActivityHandler() != null) {
			final IWRPackageActivityHandler activityHandler = WRInstallRegistry.getInstance().getActivityHandler();
			for (int i = 0; i < getActivityIds().length; i++) {
				final int state = activityHandler.getActivityState(getActivityIds()[i]);
				if (state == IWRPackageActivityHandler.ACTIVITY_ENABLED) {
					return state;
				}				
			}
			return IWRPackageActivityHandler.ACTIVITY_DISABLED;
		} else {
			return IWRPackageActivityHandler.ACTIVITY_ENABLED;
		}
	}

	@Override
	public String toString() {
		return fName + '(' + getWRPackageKey() + ')';
	}

	/**
	 * Equality and hashCode use only the name, so two packages with the same name but different
	 * versions or types are equal.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof IWRInstallRegistry.IWRPackage) {
			if (fName.equals(((IWRInstallRegistry.IWRPackage)obj).getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return fName.hashCode();
	}

	@Override
	public final IWRInstallRegistry.IWRPackage getBasePackage() {
		return fBasePkg;
	}

	@Override
	public final void setBasePackage(IWRInstallRegistry.IWRPackage basePkg) {
		this.fBasePkg = basePkg;
	}

	/**
	 * Type and then sub-type are compared case-insensitively, and equal ones are ordered by
	 * version descending, so 2.0 sorts before 1.0. Any object that is not a package gives 1.
	 */
	@Override
	public int compareTo(Object o) {
		if (o == this) {
			return 0;
		}
		if (o instanceof IWRInstallRegistry.IWRPackage) {
			final IWRInstallRegistry.IWRPackage other = (IWRInstallRegistry.IWRPackage)o;
			if (!getType().toLowerCase().equals(other.getType().toLowerCase())) {
				return getType().toLowerCase().compareTo(other.getType().toLowerCase());
			} else {
				if (!getSubType().toLowerCase().equals(other.getSubType().toLowerCase())) {
					return getSubType().toLowerCase().compareTo(other.getSubType().toLowerCase());
				} else {
					/* return negative value if "this" version is greater than "other" version */
					return other.getWRPackageKey().getWRPackageVersion().compareTo(fVersion);
				}
			}
		} else {
			return 1;
		}
	}

	@Override
	public final String getSubType() {
		return this.fSubType;
	}

	@Override
	public final String getType() {
		return this.fType;
	}

	@Override
	public final IWRInstallRegistry.IWRPackageKey getWRPackageKey() {
		return fPackageKey;
	}

	@Override
	public void addActivityId(final String activityId, final IWRInstallRegistry.IWRPackageKey key) {
		// Null, empty and already present ids are ignored, so the key bound first to an id is
		// kept.
		if (activityId != null && activityId.length() > 0 && !fActivityId.contains(activityId)) {
			this.fActivityId.add(activityId);
			this.fActivityPackageKeyBinding.put(activityId, key);
		}
	}

	@Override
	public final String[] getActivityIds() {
		// A new array is built on each call, including each time getState's loop calls it.
		return this.fActivityId.toArray(new String[this.fActivityId.size()]);
	}

	@Override
	public boolean matches(final IWRInstallRegistry.IWRPackageKey key) {
		// A null key matches every package; otherwise the key decides whether it contains this
		// package's key.
		return (key != null) ? key.contains(this.fPackageKey) : true; 
	}

}
