// Stand-in for Google Play services maps' CameraUpdateFactory (com.google.android.gms.maps).
// The real library is a host program that cannot run here; the stand-in computes the camera positions itself.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centre the camera on the point at the given zoom (clamped to the map's zoom range). */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition computeOn(GoogleMap map) {
                return CameraPosition.fromLatLngZoom(latLng, GoogleMap.clampZoom(zoom));
            }
        });
    }

    /**
     * Fit the rectangle into the map view, keeping padding pixels free on each side (on top of the map's
     * own setPadding). As with the real map, applying it before the map view has a size throws
     * IllegalStateException.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition computeOn(GoogleMap map) {
                return map.fitBounds(bounds, padding);
            }
        });
    }
}
