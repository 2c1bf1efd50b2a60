// Stand-in for Google Play services' fused location LocationCallback (com.google.android.gms.location).
// The real fused location provider lives in a host program that cannot run here; see FusedLocationProviderClient.
package com.google.android.gms.location;

/** Receives location updates asked for with FusedLocationProviderClient.requestLocationUpdates. */
public class LocationCallback {

    public LocationCallback() {
    }

    /** A new fix, on the looper given to requestLocationUpdates. */
    public void onLocationResult(LocationResult result) {
    }
}
