// Stand-in for Google Play services' LocationSettingsResponse (com.google.android.gms.location).
// The real settings check lives in a host program that cannot run here; see SettingsClient.
package com.google.android.gms.location;

/** The successful answer of SettingsClient.checkLocationSettings (the app only waits for it). */
public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
