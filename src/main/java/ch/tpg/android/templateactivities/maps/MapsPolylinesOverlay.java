/*
 * Draws PolylineModel items as round-capped polylines with a small circle at each end. It works in
 * the same two stages as the marker layer: add builds the options and grows the bounds, and
 * addOverlayToMap creates the shapes on a map. Polylines and their end circles are tracked per
 * model in insertion-ordered maps. A reverse map from each circle serves as the set of every drawn
 * circle for visibility, removal and resizing. The camera listeners shrink the end circles to
 * nothing while the camera moves and, once it stops, size them from the current zoom.
 */
package ch.tpg.android.templateactivities.maps;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class MapsPolylinesOverlay extends MapsOverlay<PolylineModel>
{
	/**
	 * Models are ArrayLists, so keys compare by their points. Two models with the same points
	 * count as one, and a model's points must stay unchanged after add for lookups to find it.
	 */
	private LinkedHashMap<PolylineModel, PolylineOptions> polylineOptions = new LinkedHashMap<PolylineModel, PolylineOptions>();
	private LinkedHashMap<PolylineModel, Polyline> polylines = new LinkedHashMap<PolylineModel, Polyline>();
	private LinkedHashMap<Polyline, PolylineModel> polylineSources = new LinkedHashMap<Polyline, PolylineModel>();

	private LinkedHashMap<PolylineModel, ArrayList<CircleOptions>> circleOptions = new LinkedHashMap<PolylineModel, ArrayList<CircleOptions>>();
	private LinkedHashMap<PolylineModel, ArrayList<Circle>> circles = new LinkedHashMap<PolylineModel, ArrayList<Circle>>();
	/**
	 * Every drawn circle is a key here, which is why the visibility, removal and camera code loops
	 * over its key set.
	 */
	private LinkedHashMap<Circle, CircleOptions> circleSources = new LinkedHashMap<Circle, CircleOptions>();

	private LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
	private boolean visible = true;

	public MapsPolylinesOverlay(GoogleMap googleMap)
	{
		setGoogleMap(googleMap);
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (this.visible != visible)
		{
			this.visible = visible;
			for (Polyline polyline : polylines.values())
			{
				polyline.setVisible(visible);
			}

			for (Circle circle : circleSources.keySet())
			{
				circle.setVisible(visible);
			}
		}
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public void add(PolylineModel data)
	{
		// A model equal to one already added is skipped entirely, bounds included.
		if (polylineOptions.containsKey(data))
		{
			return;
		}
		
		for(LatLng coord : data){
			boundsBuilder.include(coord);
		}

		PolylineOptions options = new PolylineOptions().color(data.getColor()).width(data.getWidth())
				.startCap(new RoundCap()).endCap(new RoundCap());
		// Dashed models get the shared pattern of a 20 px dash followed by a 20 px gap.
		if (data.isDashed())
		{
			options.pattern(PolylineModel.PATTERN_DASHED);
		}
		options.addAll(data);
		polylineOptions.put(data, options);

		ArrayList<CircleOptions> circleOpts = new ArrayList<CircleOptions>();
		// Each end circle starts with a 1 m radius until the first onCameraIdle resizes it.
		circleOpts.add(new CircleOptions().center(data.fisrt()).fillColor(data.getColor())
				.strokeColor(data.getColor()).strokeWidth(data.getWidth()).radius(1));
		circleOpts.add(new CircleOptions().center(data.last()).fillColor(data.getColor()).strokeColor(data.getColor())
				.strokeWidth(data.getWidth()).radius(1));

		circleOptions.put(data, circleOpts);
	}

	@Override
	public void addAll(Collection<PolylineModel> list)
	{
		for (PolylineModel item : list)
		{
			add(item);
		}
	}

	public Polyline getPolyline(PolylineModel data)
	{
		return polylines.get(data);
	}

	public Collection<Polyline> getAllPolylines()
	{
		return polylines.values();
	}

	public PolylineOptions getPolylineOptions(PolylineModel data)
	{
		return polylineOptions.get(data);
	}

	public Collection<PolylineOptions> getAllpolylineOptions()
	{
		return polylineOptions.values();
	}
	
	public void addPolylineToMap(PolylineModel source, GoogleMap googleMap)
	{
		// The googleMap argument is used directly and not stored, so the shapes go on whichever
		// map is passed.
		if (!polylineOptions.containsKey(source))
		{
			return;
		}
		
		if (!polylines.containsKey(source))
		{
			Polyline polyline = googleMap.addPolyline(polylineOptions.get(source));
			if (!visible)
			{
				polyline.setVisible(false);
			}
			polylines.put(source, polyline);
			polylineSources.put(polyline, source);

			
			ArrayList<Circle> circlesOverlays = new ArrayList<Circle>();
			for(CircleOptions circleOpts : circleOptions.get(source)){
				Circle circleOv = googleMap.addCircle(circleOpts);
				if (!isVisible())
				{
					circleOv.setVisible(false);
				}
				circlesOverlays.add(circleOv);

				circleSources.put(circleOv, circleOpts);
			}
			
			circles.put(source, circlesOverlays);
		}
	}
	
	@Override
	public void addOverlayToMap(GoogleMap googleMap) {
		for(PolylineModel source : polylineOptions.keySet()){
			addPolylineToMap(source, googleMap);
		}
	}

	public void removePolyline(PolylineModel source)
	{
		if (polylines.containsKey(source))
		{
			polylines.get(source).remove();
			Polyline polyline = polylines.remove(source);
			polylineSources.remove(polyline);
			
			// The circles are removed along with their polyline. The options for both stay, so
			// addOverlayToMap draws them again.
			for(Circle circle: circles.get(source)){
				circle.remove();
				circleSources.remove(circle);
			}
			circles.remove(source);
		}
	}
	
	@Override
	public void removeFromMap(){
		for(Polyline polyline: polylines.values()){
			polyline.remove();
		}
		polylines.clear();
		polylineSources.clear();
		
		for(Circle circle: circleSources.keySet()){
			circle.remove();
		}
		circles.clear();
		circleSources.clear();
	}

	@Override
	public LatLngBounds getBounds()
	{
		return boundsBuilder.build();
	}
	
	private double getCircleSizeMeters(float zoom){
		double earthDiameterMeters = 1.2742E07;
		int mapTileSizePx = 256;
		
		// The radius is ten times the earth diameter in metres over 256·2^zoom. At zoom 15 that is
		// 127420000 / (256·32768) ≈ 15.2 m, and each zoom step halves or doubles it.
		return 10 * earthDiameterMeters / (mapTileSizePx * Math.pow(2, zoom));
	}
	
	@Override
	public void onCameraIdle(){
		if(getGoogleMap() == null)
			return;
		
		float zoom = getGoogleMap().getCameraPosition().zoom;
		double circleSize = getCircleSizeMeters(zoom);
		for(Circle circle: circleSources.keySet()){
			circle.setRadius(circleSize);
		}
	}
	
	@Override
	public void onCameraMoveStarted(int reason){
		if(getGoogleMap() == null)
			return;
		
		for(Circle circle: circleSources.keySet()){
			// Radius 0 hides the end circles while the camera moves; onCameraIdle restores them at
			// the size for the new zoom.
			circle.setRadius(0);
		}
	}
}
