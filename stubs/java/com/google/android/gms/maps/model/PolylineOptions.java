// Stand-in for Google Play services maps' PolylineOptions (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; this keeps only the options the app sets.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Describes a polyline before it is added with GoogleMap.addPolyline. */
public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<LatLng>();
    int color = 0xff000000;
    float width = 10f;
    Cap startCap;
    Cap endCap;
    List<PatternItem> pattern;

    public PolylineOptions() {
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /** ARGB colour of the line. */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** Line width in pixels. */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions startCap(Cap cap) {
        this.startCap = cap;
        return this;
    }

    public PolylineOptions endCap(Cap cap) {
        this.endCap = cap;
        return this;
    }

    /** The stroke pattern; null means a solid line. */
    public PolylineOptions pattern(List<PatternItem> pattern) {
        this.pattern = pattern;
        return this;
    }
}
