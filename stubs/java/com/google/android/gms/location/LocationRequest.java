// Stand-in for Google Play services' fused location LocationRequest (com.google.android.gms.location).
// The real fused location provider lives in a host program that cannot run here; the stand-in client
// (FusedLocationProviderClient) hands requests on to the platform LocationManager.
package com.google.android.gms.location;

/** How often and how precisely location updates are wanted. */
public final class LocationRequest {

    /** Most precise fixes: the stand-in listens to both the GPS and the network provider. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = PRIORITY_HIGH_ACCURACY;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private boolean fastestIntervalSet;

    public LocationRequest() {
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** Wished time between updates, in ms. Unless set explicitly, the fastest interval follows it (interval / 6). */
    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("interval must not be negative: " + millis);
        }
        this.interval = millis;
        if (!fastestIntervalSet) {
            this.fastestInterval = millis / 6;
        }
        return this;
    }

    /** Shortest time between two delivered updates, in ms. */
    public LocationRequest setFastestInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("fastest interval must not be negative: " + millis);
        }
        this.fastestInterval = millis;
        this.fastestIntervalSet = true;
        return this;
    }

    long getFastestInterval() {
        return fastestInterval;
    }
}
