// Stand-in for Google Play services maps' MarkerOptions (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; this keeps only the options the app sets.
package com.google.android.gms.maps.model;

/** Describes a marker before it is added with GoogleMap.addMarker. */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("marker position must not be null");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
