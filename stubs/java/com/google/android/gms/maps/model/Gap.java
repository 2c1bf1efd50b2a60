// Stand-in for Google Play services maps' Gap (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; plain value class only.
package com.google.android.gms.maps.model;

/** A blank stretch of a stroke pattern, length in pixels. */
public final class Gap extends PatternItem {

    public final float length;

    public Gap(float length) {
        this.length = Math.max(0f, length);
    }

    @Override
    public String toString() {
        return "[Gap: length=" + length + "]";
    }
}
