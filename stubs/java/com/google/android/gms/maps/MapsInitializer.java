// Stand-in for Google Play services maps' MapsInitializer (com.google.android.gms.maps).
// The real library is a host program that cannot run here; the stand-in needs no initialisation.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Always succeeds: returns 0 (success) — the stand-in map has nothing to set up. */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
