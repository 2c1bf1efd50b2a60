/*
 * Common contract for a map layer: items are collected with add or addAll, drawn with
 * addOverlayToMap, cleared with removeFromMap and toggled with setVisible. The base class keeps
 * the GoogleMap reference and supplies empty camera callbacks, which subclasses override only when
 * they react to camera changes.
 */
package ch.tpg.android.templateactivities.maps;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collection;

public abstract class MapsOverlay<T> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener
{
	private GoogleMap googleMap;

	public abstract void setVisible(boolean visible);

	public abstract boolean isVisible();

	public abstract LatLngBounds getBounds();

	public abstract void add(T object);

	public abstract void addAll(Collection<T> list);
	
	public abstract void addOverlayToMap(GoogleMap gmap);

	public abstract void removeFromMap();

	public void setGoogleMap(GoogleMap googleMap)
	{
		this.googleMap = googleMap;
	}

	public GoogleMap getGoogleMap()
	{
		return googleMap;
	}

	@Override
	public void onCameraIdle()
	{
	}

	@Override
	public void onCameraMoveStarted(int reason)
	{
	}
}
