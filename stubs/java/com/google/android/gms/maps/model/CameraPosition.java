// Stand-in for Google Play services maps' CameraPosition (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; plain value class with the fields the app reads.
package com.google.android.gms.maps.model;

/** Where the map's camera points (its centre) and its zoom level. */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
