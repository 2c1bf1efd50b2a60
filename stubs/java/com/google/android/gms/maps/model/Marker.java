// Stand-in for Google Play services maps' Marker (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; the stand-in marker draws nothing but keeps its state.
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A marker on the stand-in GoogleMap. Equality is identity: each addMarker makes a new one. */
public final class Marker {

    private final Collection<? super Marker> liveOn;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private boolean visible = true;

    /**
     * Made by the stand-in GoogleMap.addMarker only (not for app code).
     * @param liveOn the map's list of live markers; remove() takes the marker out of it
     */
    public Marker(MarkerOptions options, Collection<? super Marker> liveOn) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position set in MarkerOptions");
        }
        this.liveOn = liveOn;
        this.position = options.position;
        this.icon = options.icon;
    }

    /** Takes the marker off its map. */
    public void remove() {
        liveOn.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public LatLng getPosition() {
        return position;
    }

    /** TEST HOOK of the stand-in (the real Marker has no icon getter): the image the marker was given. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", visible=" + visible + "}";
    }
}
