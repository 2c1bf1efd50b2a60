// Stand-in for Google Play services maps' PatternItem (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; plain value classes only.
package com.google.android.gms.maps.model;

/** One element of a polyline's stroke pattern (see Dash and Gap). */
public class PatternItem {

    PatternItem() {
    }
}
