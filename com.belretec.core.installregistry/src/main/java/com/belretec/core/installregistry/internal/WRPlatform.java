/*
 * Immutable value describing an installed platform package. It adds a directory, a type string and
 * four command strings to the common WRPackage data, exposes each through the IWRPlatform getters,
 * and defines equality and hashing over all six plus the inherited state. Instances come from the
 * public constructor, which fixes the package type to "platform", or from the protected
 * constructor. Subclasses such as WRWorkbench and WRUnavailablePlatform use the protected one:
 * they supply their own type and leave everything except the directory null.
 */
package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWRInstallRegistry;

public class WRPlatform extends WRPackage implements IWRInstallRegistry.IWRPlatform {
	private final String fBDP_Type;
	private final String fBDP_Dir;
	private final String fBDP_Creationcmd;
	private final String fBDP_Samplecreationcmd;
	private final String fBDP_Templatecreationcmd;
	private final String fBDP_Wizardinitializationcmd;

	/**
	 * Constructor for WRPlatform
	 * @param name
	 * @param label
	 * @param version
	 * @param type
	 * @param subType
	 * @param BDP_Dir
	 */
	protected WRPlatform(String name, String label, String version,
			String type, String subType, String BDP_Dir) {
		// Subclass path: the caller chooses the package type and only the directory is set.
		// BDP_Type and the four command fields stay null, so their getters return null and they
		// add nothing to hashCode.
		super(name, label, version, type, subType);
		this.fBDP_Type = null;
		this.fBDP_Dir = BDP_Dir;
		this.fBDP_Creationcmd = null;
		this.fBDP_Samplecreationcmd = null;
		this.fBDP_Templatecreationcmd = null;
		this.fBDP_Wizardinitializationcmd = null;
	}

	public WRPlatform(String name, String label, String version,
            String subType, String BDP_Type, String BDP_Dir,
            String BDP_Creationcmd, String BDP_Samplecreationcmd,
            String BDP_Templatecreationcmd, String BDP_Wizardinitializationcmd) {
        // The package type is always "platform" here; subType is forwarded unchanged while
        // BDP_Type is kept in its own field.
        super(name, label, version, "platform", subType);
        this.fBDP_Type = BDP_Type;
        this.fBDP_Dir = BDP_Dir;
        this.fBDP_Creationcmd = BDP_Creationcmd;
        this.fBDP_Samplecreationcmd = BDP_Samplecreationcmd;
        this.fBDP_Templatecreationcmd = BDP_Templatecreationcmd;
        this.fBDP_Wizardinitializationcmd = BDP_Wizardinitializationcmd;
    }

    /**
     * @return the BDP_Type
     */
    @Override
    public String get_BDP_Type() {
        return fBDP_Type;
    }

    /**
     * @return the BDP_Dir
     */
    @Override
    public String get_BDP_Dir() {
        return fBDP_Dir;
    }

    /**
     * @return the BDP_Creationcmd
     */
    @Override
    public String get_BDP_CreationCmd() {
        return fBDP_Creationcmd;
    }

    /**
     * @return the BDP_Samplecreationcmd
     */
    @Override
    public String get_BDP_SampleCreationCmd() {
        return fBDP_Samplecreationcmd;
    }

    /**
     * @return the BDP_Templatecreationcmd
     */
    @Override
    public String get_BDP_TemplateCreationCmd() {
        return fBDP_Templatecreationcmd;
    }

    /**
     * @return the BDP_Wizardinitializationcmd
     */
    @Override
    public String get_BDP_WizardInitializationCmd() {
        return fBDP_Wizardinitializationcmd;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Adds the hash of each non-null field to the inherited hash, letting int overflow wrap.
        // The sum ignores which field holds which value, so a dir of "a" with type "b" hashes the
        // same as dir "b" with type "a"; equals still tells them apart.
        int hash = super.hashCode();
        if (fBDP_Creationcmd != null)
            hash += fBDP_Creationcmd.hashCode();
        if (fBDP_Dir != null)
            hash += fBDP_Dir.hashCode();
        if (fBDP_Samplecreationcmd != null)
            hash += fBDP_Samplecreationcmd.hashCode();
        if (fBDP_Templatecreationcmd != null)
            hash += fBDP_Templatecreationcmd.hashCode();
        if (fBDP_Type != null)
            hash += fBDP_Type.hashCode();
        if (fBDP_Wizardinitializationcmd != null)
            hash += fBDP_Wizardinitializationcmd.hashCode();
        return hash;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The inherited comparison runs before the cast below, so the WRPackage state must match
        // first.
        if (!super.equals(obj))
            return false;
        // Exact class comparison: a WRWorkbench or WRUnavailablePlatform never equals a plain
        // WRPlatform, even when every field matches.
        if (getClass() != obj.getClass())
            return false;
        WRPlatform other = (WRPlatform) obj;
        // Each field is compared the same way: two nulls count as equal, and a null against a
        // value does not.
        if (fBDP_Creationcmd == null) {
            if (other.fBDP_Creationcmd != null)
                return false;
        } else if (!fBDP_Creationcmd.equals(other.fBDP_Creationcmd))
            return false;
        if (fBDP_Dir == null) {
            if (other.fBDP_Dir != null)
                return false;
        } else if (!fBDP_Dir.equals(other.fBDP_Dir))
            return false;
        if (fBDP_Samplecreationcmd == null) {
            if (other.fBDP_Samplecreationcmd != null)
                return false;
        } else if (!fBDP_Samplecreationcmd.equals(other.fBDP_Samplecreationcmd))
            return false;
        if (fBDP_Templatecreationcmd == null) {
            if (other.fBDP_Templatecreationcmd != null)
                return false;
        } else if (!fBDP_Templatecreationcmd.equals(other.fBDP_Templatecreationcmd))
            return false;
        if (fBDP_Type == null) {
            if (other.fBDP_Type != null)
                return false;
        } else if (!fBDP_Type.equals(other.fBDP_Type))
            return false;
        if (fBDP_Wizardinitializationcmd == null) {
            if (other.fBDP_Wizardinitializationcmd != null)
                return false;
        } else if (!fBDP_Wizardinitializationcmd.equals(other.fBDP_Wizardinitializationcmd))
            return false;
        return true;
    }

}
