/*
 * Static helpers for location setup: two methods choose a provider name by accuracy and fall back
 * to the first enabled provider when none matches, and two read the minimum distance and minimum
 * time between updates from integer resources.
 */
package ch.tpg.android.proximity;

import android.content.Context;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.LocationManager;

import ch.tpg.android.R;

public class ProximityUtils {

    /**
     * Returns true for every context; the argument is not read.
     */
    public static boolean useLocationHack(Context context) {

        return true;
    }

    public static String getFastProvider(LocationManager locationManager) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // Passing false lets getBestProvider return a provider even while it is disabled; null
        // comes back only when no provider meets the criteria, which triggers the fallback.
        String provider = locationManager.getBestProvider(criteria, false);
        if (provider == null) {
            provider = getFirstAvailableProvider(locationManager);
        }

        return provider;
    }

    public static String getPreciseProvider(LocationManager locationManager) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        String provider = locationManager.getBestProvider(criteria, false);
        if (provider == null) {
             provider = getFirstAvailableProvider(locationManager);
        }

        return provider;
    }

    /**
     * The loop keeps the first enabled provider in the order getAllProviders lists them and
     * ignores later matches; returns null when none is enabled.
     */
    public static String getFirstAvailableProvider(LocationManager locationManager) {
        String provider = null;
        for (String availableProvider : locationManager.getAllProviders()) {
            if (locationManager.isProviderEnabled(availableProvider)) {
                if (provider == null) {
                    provider = availableProvider;
                }
            }
        }
        return provider;
    }

    public static int getMinDistance(Context context) {
        Resources res = context.getResources();
        return res.getInteger(R.integer.geoloc_interval_min_distance);
    }

    public static int getMinTime(Context context) {
        Resources res = context.getResources();
        return res.getInteger(R.integer.geoloc_interval_min_time);
    }


}
