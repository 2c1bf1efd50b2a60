// Stand-in for Google Play services maps' CircleOptions (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; this keeps only the options the app sets.
package com.google.android.gms.maps.model;

/** Describes a circle before it is added with GoogleMap.addCircle. */
public final class CircleOptions {

    LatLng center;
    double radius;
    int fillColor;
    int strokeColor = 0xff000000;
    float strokeWidth = 10f;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** Radius in metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    /** ARGB fill colour. */
    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    /** ARGB outline colour. */
    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    /** Outline width in pixels. */
    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }
}
