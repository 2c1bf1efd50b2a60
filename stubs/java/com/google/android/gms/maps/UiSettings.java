// Stand-in for Google Play services maps' UiSettings (com.google.android.gms.maps).
// The real library is a host program that cannot run here; the stand-in only remembers the settings the app changes.
package com.google.android.gms.maps;

/** The map's user-interface switches. Obtained with GoogleMap.getUiSettings(). */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
