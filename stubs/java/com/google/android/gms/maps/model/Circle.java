// Stand-in for Google Play services maps' Circle (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; the stand-in circle draws nothing but keeps its state.
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A circle on the stand-in GoogleMap. Equality is identity. */
public final class Circle {

    private final Collection<? super Circle> liveOn;
    private final LatLng center;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private double radius;
    private boolean visible = true;

    /**
     * Made by the stand-in GoogleMap.addCircle only (not for app code).
     * @param liveOn the map's list of live circles; remove() takes the circle out of it
     */
    public Circle(CircleOptions options, Collection<? super Circle> liveOn) {
        this.liveOn = liveOn;
        this.center = options.center;
        this.radius = options.radius;
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
    }

    /** Takes the circle off its map. */
    public void remove() {
        liveOn.remove(this);
    }

    /** Radius in metres. */
    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public String toString() {
        return "Circle{center=" + center + ", radius=" + radius + ", visible=" + visible + "}";
    }
}
