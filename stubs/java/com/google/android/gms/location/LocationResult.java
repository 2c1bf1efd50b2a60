// Stand-in for Google Play services' fused location LocationResult (com.google.android.gms.location).
// The real fused location provider lives in a host program that cannot run here; see FusedLocationProviderClient.
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The fixes of one update, oldest first. */
public final class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(new ArrayList<Location>(locations));
    }

    /** The newest fix, or null if there is none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    @Override
    public String toString() {
        return "LocationResult" + locations;
    }
}
