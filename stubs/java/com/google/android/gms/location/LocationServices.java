// Stand-in for Google Play services' LocationServices (com.google.android.gms.location).
// The real fused location provider lives in a host program that cannot run here; the clients given out here
// hand on to the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
