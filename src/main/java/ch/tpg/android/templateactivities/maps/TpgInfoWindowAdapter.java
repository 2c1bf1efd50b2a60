/*
 * Routes Google Map callbacks to named overlays, which are stored as the entries of this map.
 * setGoogleMap must receive a non-null map. It hands the map to the overlays already stored, then
 * registers this object for info-window contents, info-window clicks, camera-idle and
 * camera-move-start events. Info-window calls go to the marker overlay that owns the tapped
 * marker, while camera events go to every stored overlay.
 */
package ch.tpg.android.templateactivities.maps;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

public class TpgInfoWindowAdapter extends HashMap<String, MapsOverlay>
        implements GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener {

	private GoogleMap googleMap;

	public GoogleMap getGoogleMap() {
		return googleMap;
	}

	public void setGoogleMap(GoogleMap googleMap) {
		this.googleMap = googleMap;
		// Only overlays present at this moment receive the map; overlays put in later are not
		// updated by this method.
		for (MapsOverlay overlay : values()) {
			overlay.setGoogleMap(googleMap);
		}
		this.googleMap.setOnCameraIdleListener(this);
		this.googleMap.setInfoWindowAdapter(this);
		this.googleMap.setOnInfoWindowClickListener(this);
		this.googleMap.setOnCameraMoveStartedListener(this);
	}

	/**
	 * Returns the first marker overlay whose getSource finds the marker, or null if none does.
	 * HashMap iteration order is unspecified, so if two overlays map the same marker, which one
	 * answers is not fixed.
	 */
	public MapsMarkersOverlay getOverlay(Marker marker) {
		MapsMarkersOverlay mapsMarkersOverlay;
		for (MapsOverlay overlay : values()) {
			if (overlay instanceof MapsMarkersOverlay) {
				mapsMarkersOverlay = (MapsMarkersOverlay) overlay;
				if (mapsMarkersOverlay.getSource(marker) != null) {
					return mapsMarkersOverlay;
				}

			}
		}
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return getOverlay(marker) == null ? null : getOverlay(marker).getInfoWindow(marker);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return getOverlay(marker) == null ? null : getOverlay(marker).getInfoContents(marker);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		MapsMarkersOverlay<?> overlay = getOverlay(marker);
		if (overlay != null) {
			overlay.onInfoWindowClick(marker);
		}
	}

	@Override
	public void onCameraIdle() {
		if (googleMap == null) {
			return;
		}
		for (MapsOverlay overlay : values()) {
			overlay.onCameraIdle();
		}
	}

	@Override
	public void onCameraMoveStarted(int reason) {
		for (MapsOverlay overlay : values()) {
			overlay.onCameraMoveStarted(reason);
		}
	}
}
