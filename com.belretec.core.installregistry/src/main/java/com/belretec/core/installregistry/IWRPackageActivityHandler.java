package com.belretec.core.installregistry;

/**
 * Provides methods for setting/getting activity state for the activity of a specific
 * package instance.
 */
public interface IWRPackageActivityHandler {

    /**
     * An implementation hook which allows the name of the plug-in
     * which owns this handler to be set.
     */
    void setName(String name);
    
    /**
     * @return the name of the plug-in which owns this handler.
     */
    String getName();

    /**
     * Value that represents a disabled activity (@see {@link #getActivityState(String)}).
     */
    public static final int ACTIVITY_DISABLED = 0;

    /**
     * Value that represents a enabled activity (@see {@link #getActivityState(String)}).
     */
    public static final int ACTIVITY_ENABLED = 1;
    
    /**
     * Value that represents a activity not installed (@see {@link #getActivityState(String)}).
     */
    public static final int ACTIVITY_NOT_INSTALLED = -1;


    /**
     * Gets the current state of the activity represented by the Eclipse wizard id
     * passed in.
     * 
     * @param activityId the full activity wizard id.  This is of the form
     * [eclipse-project-names:extensionId].
     * @return State of the activity (one of:{@link #ACTIVITY_DISABLED}, 
     * {@link #ACTIVITY_ENABLED}, {@link #ACTIVITY_NOT_INSTALLED})
     */

    int getActivityState(String activityId);

    /**
     * Sets the state of the activity represented by the Eclipse wizard id
     * passed in.
     * 
     * @param activityId the full activity wizard id.  This is of the form
     * [eclipse-project-names:extensionId].
     * @param state State to set for the activity  (one of:{@link #ACTIVITY_DISABLED}, 
     * {@link #ACTIVITY_ENABLED}, {@link #ACTIVITY_NOT_INSTALLED})
     * @return a status indicating success or failure.
     */
    int setActivityState(String activityId, int state);


}
