// Stand-in for Google Play services maps' BitmapDescriptor (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; the stand-in draws nothing and only remembers the image's source.
package com.google.android.gms.maps.model;

/** Names a marker image. Made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** TEST HOOK of the stand-in (not in the real API): the drawable resource id this image was made from. */
    public int getResourceId() {
        return resourceId;
    }
}
