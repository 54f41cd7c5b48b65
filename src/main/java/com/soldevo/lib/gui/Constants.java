/*
 * Shared string and number constants for the GUI classes: intent extra keys passed between
 * activities, the preferences file name, broadcast action and extra names, sound profile values
 * and event names sent to Mint. The activities here read VERSION with a default of 1, EXERCISE
 * with a default of -1, and set LEVEL when starting a workout.
 */
package com.soldevo.lib.gui;

public final class Constants {

    public static final String ACTIVITY_INTENT_EXTRA_VERSION = "VERSION"; 
    public static final String ACTIVITY_INTENT_EXTRA_LEVEL = "LEVEL"; 
    public static final String ACTIVITY_INTENT_EXTRA_EXERCISE = "EXERCISE";

    /**
     * Name of the private SharedPreferences file where PurchasingActivity stores and reads the
     * paid flag.
     */
    public static final String PREF_FILE = "scroll";
    
    public static final String BROADCAST_ACTION_UNZIP_FINISHED_ALL = "com.soldevo.unzip.all.finished";
    public static final String BROADCAST_ACTION_UNZIP_FINISHED_CRITICAL = "com.soldevo.unzip.critical.finished"; 
    public static final String BROADCAST_ACTION_UNZIP_STATUS_CRITICAL = "com.soldevo.unzip.critical.status"; 
	public static final String BROADCAST_ACTION_UNZIP_STATUS_ALL = "com.soldevo.unzip.all.status";

	public static final String EXTENDED_DATA_UNZIP_STATUS = "com.soldevo.extendeddatastatus";

	public static final int ONGOING_NOTIFICATION_ID = 666;


	public static final String SHAREDPREF_SOUND = "SOUND";
	
	/**
	 * Sound profiles are plain int values 0 to 2 and not an enum, so any code comparing them must
	 * use these constants.
	 */
	public static final int SOUND_PROFILE_EPIC = 0;
	public static final int SOUND_PROFILE_BELL = 1;
	public static final int SOUND_PROFILE_NONE = 2;
	
	/**
	 * Event names passed to Mint.logEvent; for example InfoActivity logs INFO_CLICKED on create
	 * and a purchase logs PURCHASE.
	 */
	public static final String MINT_FINISHED_LEVEL = "LEVEL_FINISHED";
	public static final String MINT_FINISHED_WORKOUT = "WORKOUT_COMPLETED";
	public static final String MINT_FINISHED_WITH_VOICE = "FINISHED_WITH_VOICE";
	public static final String MINT_FINISHED_WITH_SILENCE = "FINISHED_WITH_SILENCE";
	public static final String MINT_FINISHED_WITH_BELL = "FINISHED_WITH_BELL";
	public static final String MINT_PURCHASE = "PURCHASE";
	public static final String MINT_INFO_CLICKED = "INFO_CLICKED";
	public static final String MINT_TWITTER_CLICK = "TWITTER_CLICKED";
	public static final String MINT_FACEBOOK_CLICK = "FACEBOOK_CLICKED";
}
