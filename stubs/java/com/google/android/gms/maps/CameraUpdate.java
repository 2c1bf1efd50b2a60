// Stand-in for Google Play services maps' CameraUpdate (com.google.android.gms.maps).
// The real library is a host program that cannot run here; made by CameraUpdateFactory, applied by GoogleMap.animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, computed against the map it is applied to. */
public final class CameraUpdate {

    interface Move {
        CameraPosition computeOn(GoogleMap map);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
