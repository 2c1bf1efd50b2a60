/*
 * Turns data items into Google Map markers in two stages. add records one MarkerOptions per item
 * and grows the bounds, and addOverlayToMap later creates the real markers on a given map. Three
 * maps share the state: options by item, marker by item, and item by marker. The last one lets the
 * info-window adapter find the item behind a tapped marker. A visibility flag is applied to
 * existing markers and to markers created later, and subclasses supply the position and,
 * optionally, a title and snippet.
 */
package ch.tpg.android.templateactivities.maps;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.utils.DisplayUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collection;
import java.util.HashMap;

public abstract class MapsMarkersOverlay<T> extends MapsOverlay<T> implements GoogleMap.InfoWindowAdapter,
		GoogleMap.OnInfoWindowClickListener
{
	/**
	 * Items are keys, so items that are equal by equals count as one and only the first is kept.
	 */
	private HashMap<T, MarkerOptions> markerOptions = new HashMap<T, MarkerOptions>();
	private HashMap<T, Marker> markers = new HashMap<T, Marker>();
	private HashMap<Marker, T> markerSources = new HashMap<Marker, T>();
	private boolean visible = true;
	/**
	 * Grows with every accepted item and is never reset, so removed markers still count toward
	 * getBounds.
	 */
	private LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

	private int drawableId;
	private Activity activity;

	public MapsMarkersOverlay(Activity activity, int drawableId)
	{
		this.activity = activity;
		this.drawableId = drawableId;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public LayoutInflater getLayoutInflater()
	{
		return (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (this.visible != visible)
		{
			this.visible = visible;
			for (Marker marker : markers.values())
			{
				marker.setVisible(visible);
			}
		}
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public LatLngBounds getBounds()
	{
		// build throws IllegalStateException when no position has been included, that is, before
		// any item with a non-null position was added.
		return boundsBuilder.build();
	}

	@Override
	public void add(T data)
	{
		if (data == null)
		{
			return;
		}

		if (markerOptions.containsKey(data))
		{
			return;
		}

		// Items without a position are dropped silently and leave neither options nor bounds
		// behind.
		LatLng position = getPosition(data);

		if (position == null)
		{
			return;
		}
		
		boundsBuilder.include(position);

		MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(drawableId))
				.position(position);

		markerOptions.put(data, options);
	}

	@Override
	public void addAll(Collection<T> list)
	{
		for (T item : list)
		{
			add(item);
		}
	}

	public T getSource(Marker marker)
	{
		return markerSources.get(marker);
	}

	public Marker getMarker(T data)
	{
		return markers.get(data);
	}

	public Collection<Marker> getAllMarkers(T data)
	{
		return markers.values();
	}

	public MarkerOptions getMarkerOptions(T data)
	{
		return markerOptions.get(data);
	}

	public Collection<MarkerOptions> getAllMarkerOptions()
	{
		return markerOptions.values();
	}

	public void addMarkerToMap(T source, GoogleMap googleMap)
	{
		// A different map makes the overlay forget the markers tracked for the previous map and
		// rebind to the new one.
		if (getGoogleMap() != googleMap)
		{
			markers.clear();
			markerSources.clear();
			setGoogleMap(googleMap);
		}
		else
		{
			if (!markerOptions.containsKey(source))
			{
				return;
			}
		}

		// An item already shown keeps its existing marker, so repeated addOverlayToMap calls on
		// the same map add nothing.
		if (!markers.containsKey(source))
		{
			Marker marker = googleMap.addMarker(markerOptions.get(source));
			// Markers created while the overlay is hidden start hidden, matching setVisible.
			if (!visible)
			{
				marker.setVisible(false);
			}
			markers.put(source, marker);
			markerSources.put(marker, source);
		}
	}
	
	@Override
	public void addOverlayToMap(GoogleMap googleMap) {
		for(T source : markerOptions.keySet()){
			addMarkerToMap(source, googleMap);
		}
	}

	public void removeMarker(T source)
	{
		if (markers.containsKey(source))
		{
			// The options stay recorded, so a later addOverlayToMap shows the marker again.
			markers.get(source).remove();
			Marker marker = markers.remove(source);
			markerSources.remove(marker);
		}
	}
	
	@Override
	public void removeFromMap(){
		for(Marker marker: markers.values()){
			marker.remove();
		}
		markers.clear();
		markerSources.clear();
	}

	@Override
	public void onCameraIdle()
	{
	}

	@Override
	public void onInfoWindowClick(Marker marker)
	{
	}
	
	@Override
	public View getInfoWindow(Marker marker)
	{
		// Returning null keeps the map's default window frame and asks getInfoContents for the
		// inner view.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker)
	{
		T source = getSource(marker);

		View infoContentsView = getLayoutInflater().inflate(R.layout.balloon_overlay, null);

		TextView title = (TextView) infoContentsView.findViewById(R.id.balloon_item_title);
		TextView snippet = (TextView) infoContentsView.findViewById(R.id.balloon_item_snippet);

		String titleStr = getTitle(source);
		if (titleStr != null && !titleStr.isEmpty())
		{
			title.setText(titleStr);
			title.setVisibility(View.VISIBLE);
		}

		String snippetStr = getSnippet(source);
		if (snippetStr != null && !snippetStr.isEmpty())
		{
			snippet.setText(snippetStr);
			snippet.setVisibility(View.VISIBLE);
		}

		// Only the title and snippet rows are used; the layout's content block is always hidden.
		infoContentsView.findViewById(R.id.balloon_content_layout).setVisibility(View.GONE);

		Point screenDimensions = DisplayUtils.getScreenSize(getActivity());

		// The width is the screen width minus 40 dp as converted by DisplayUtils. For example, on
		// a 1080 px screen where 40 dp is 120 px, the window is 960 px wide.
		int infoWindowWidth = (int) (screenDimensions.x - DisplayUtils.convertDpToPixel(getActivity(), 40));
		infoContentsView.setLayoutParams(new RelativeLayout.LayoutParams(infoWindowWidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		return infoContentsView;
	}

	public abstract LatLng getPosition(T source);

	/**
	 * The default of null leaves the title row untouched; subclasses override it to fill the row.
	 */
	public String getTitle(T source)
	{
		return null;
	}

	public String getSnippet(T source)
	{
		return null;
	}
}
