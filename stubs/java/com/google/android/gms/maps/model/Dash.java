// Stand-in for Google Play services maps' Dash (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; plain value class only.
package com.google.android.gms.maps.model;

/** A drawn stretch of a stroke pattern, length in pixels. */
public final class Dash extends PatternItem {

    public final float length;

    public Dash(float length) {
        this.length = Math.max(0f, length);
    }

    @Override
    public String toString() {
        return "[Dash: length=" + length + "]";
    }
}
