// Stand-in for Google Play services maps' OnMapReadyCallback (com.google.android.gms.maps).
// The real library is a host program that cannot run here; see SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

/** Receives the map once it can be used; called on the main thread. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
