package com.galberia.location;

/**
 * Holds constants only. Each millisecond interval is derived from its seconds value, so changing
 * the seconds value changes both. Both intervals are 1000 × 1 = 1000 ms, computed in int before
 * widening to long.
 */
public final class LocationUtils
{

    /**
     * The fastest update frequency, in seconds
     */
    public static final int FAST_CEILING_IN_SECONDS = 1;
    /*
     * Define a request code to send to Google Play services This code is
     * returned in Activity.onActivityResult
     */
    public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 19000;
    /**
     * Milliseconds per second
     */
    public static final int MILLISECONDS_PER_SECOND = 1000;
    /**
     * Update frequency in seconds
     */
    public static final int UPDATE_INTERVAL_IN_SECONDS = 1;
    /**
     * Update frequency in milliseconds
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    /**
     * A fast frequency ceiling in milliseconds
     */
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

    /**
     * Name of the shared preferences used for location settings
     */
    public static final String SHARED_PREFERENCES = "com.galberia.location.SHARED_PREFERENCES";

    /**
     * Preference key for whether location updates were requested
     */
    public static final String KEY_UPDATES_REQUESTED = "com.galberia.location.KEY_UPDATES_REQUESTED";

    /**
     * The name of the log tag for this application
     */
    public static final String APPTAG = "LocationActivity";
}
