// Stand-in for Google Play services maps' Cap (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; plain value class only.
package com.google.android.gms.maps.model;

/** How the end of a polyline is drawn (see RoundCap). */
public class Cap {

    Cap() {
    }
}
