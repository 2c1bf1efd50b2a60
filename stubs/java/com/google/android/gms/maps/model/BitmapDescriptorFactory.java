// Stand-in for Google Play services maps' BitmapDescriptorFactory (com.google.android.gms.maps.model).
// The real library is a host program that cannot run here; this keeps only the factory method the app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** An image taken from a drawable resource (nothing is decoded: the stand-in map draws nothing). */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
