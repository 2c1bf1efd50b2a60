// Stand-in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location).
// The real fused location provider is a device service in a host program that cannot run here. This stand-in
// hands on to the platform android.location.LocationManager (GPS and network providers), which Robolectric
// drives through ShadowLocationManager. Tasks are the real com.google.android.gms.tasks ones.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Obtained with LocationServices.getFusedLocationProviderClient. */
public class FusedLocationProviderClient {

    /** The platform providers the stand-in fuses. */
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    /**
     * Registrations by callback, shared by all clients as the device service is: a callback registered through
     * one client can be removed through another.
     */
    private static final Map<LocationCallback, Registration> REGISTRATIONS =
            Collections.synchronizedMap(new HashMap<LocationCallback, Registration>());

    private final LocationManager platform;

    FusedLocationProviderClient(Context context) {
        this.platform = platformOf(context);
    }

    private static LocationManager platformOf(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static boolean anyProviderEnabled(Context context) {
        LocationManager platform = platformOf(context);
        List<String> existing = platform.getAllProviders();
        for (String provider : PROVIDERS) {
            if (existing.contains(provider) && platform.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The newest of the platform's last known GPS and network fixes (null if it has none), as a completed task.
     * @throws SecurityException from the platform without location permission
     */
    public Task<Location> getLastLocation() {
        Location newest = null;
        List<String> existing = platform.getAllProviders();
        for (String provider : PROVIDERS) {
            if (!existing.contains(provider)) {
                continue;
            }
            Location location = platform.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    /**
     * Registers a platform LocationListener on the GPS and network providers (no update sooner than the
     * request's fastest interval after the previous one of that provider); each platform fix reaches
     * callback.onLocationResult on looper. Registering the same callback again replaces its earlier request.
     * @param looper where the callback runs; null means the calling thread's looper
     * @throws SecurityException from the platform without location permission
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalStateException("requestLocationUpdates needs a looper: none given and the calling "
                        + "thread has none");
            }
        }
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            // the three below are abstract on older platform versions
            @Override
            @SuppressWarnings("deprecation")
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        List<String> existing = platform.getAllProviders();
        for (String provider : PROVIDERS) {
            if (existing.contains(provider)) {
                platform.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener, looper);
            }
        }
        REGISTRATIONS.put(callback, new Registration(platform, listener));
        return Tasks.forResult(null);
    }

    /** Stops the updates going to callback (nothing happens if it has none). */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration registration = REGISTRATIONS.remove(callback);
        if (registration != null) {
            registration.platform.removeUpdates(registration.listener);
        }
        return Tasks.forResult(null);
    }

    private static final class Registration {
        final LocationManager platform;
        final LocationListener listener;

        Registration(LocationManager platform, LocationListener listener) {
            this.platform = platform;
            this.listener = listener;
        }
    }
}
