// Stand-in for Google Play services maps' RoundCap (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; plain value class only.
package com.google.android.gms.maps.model;

/** A semicircular line end. */
public final class RoundCap extends Cap {

    public RoundCap() {
    }

    @Override
    public String toString() {
        return "[RoundCap]";
    }
}
