// Stand-in for Google Play services (location): play-services-location only works with the Play
// services app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.location;

/** How often and how precisely locations are wanted. Each setter returns this object. */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long mInterval = 60 * 60 * 1000;
    private long mFastestInterval = 10 * 60 * 1000;
    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

    /** Play services marks this constructor deprecated in favour of create(); both work here. */
    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public long getFastestInterval() {
        return mFastestInterval;
    }

    public int getPriority() {
        return mPriority;
    }
}
