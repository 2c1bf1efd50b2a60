// Stand-in for Google Play services maps' Polyline (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; the stand-in line draws nothing but keeps its state.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A polyline on the stand-in GoogleMap. Equality is identity. */
public final class Polyline {

    private final Collection<? super Polyline> liveOn;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final Cap startCap;
    private final Cap endCap;
    private final List<PatternItem> pattern;
    private boolean visible = true;

    /**
     * Made by the stand-in GoogleMap.addPolyline only (not for app code).
     * @param liveOn the map's list of live polylines; remove() takes the line out of it
     */
    public Polyline(PolylineOptions options, Collection<? super Polyline> liveOn) {
        this.liveOn = liveOn;
        this.points = new ArrayList<LatLng>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.startCap = options.startCap;
        this.endCap = options.endCap;
        this.pattern = options.pattern == null ? null : new ArrayList<PatternItem>(options.pattern);
    }

    /** Takes the line off its map. */
    public void remove() {
        liveOn.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public Cap getStartCap() {
        return startCap;
    }

    public Cap getEndCap() {
        return endCap;
    }

    /** The stroke pattern, null for a solid line. */
    public List<PatternItem> getPattern() {
        return pattern == null ? null : Collections.unmodifiableList(pattern);
    }

    @Override
    public String toString() {
        return "Polyline{points=" + points.size() + ", color=#" + Integer.toHexString(color) + ", visible=" + visible + "}";
    }
}
