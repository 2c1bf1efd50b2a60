// Stand-in for Google Play services' location SettingsClient (com.google.android.gms.location).
// The real settings check lives in a host program that cannot run here; the stand-in asks the platform
// LocationManager (driven by Robolectric's ShadowLocationManager) whether a provider it would use is on.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Obtained with LocationServices.getSettingsClient. */
public class SettingsClient {

    /** Status code of the real API for "settings not satisfied and cannot be fixed from here". */
    private static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Succeeds when there is nothing to check or when the platform's GPS or network provider is enabled (the providers the stand-in fused client
     * listens to); otherwise the task fails with an ApiException (status 8502, settings change unavailable).
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (request.getRequests().isEmpty() || FusedLocationProviderClient.anyProviderEnabled(context)) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        return Tasks.forException(new ApiException(new Status(SETTINGS_CHANGE_UNAVAILABLE,
                "no location provider (GPS or network) is enabled")));
    }
}
