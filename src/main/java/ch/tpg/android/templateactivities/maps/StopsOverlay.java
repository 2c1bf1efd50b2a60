/*
 * Shows transit stops as pins on a Google map and builds the info bubble for each one. Each
 * PhysicalStop is placed at its own coordinates. When a pin is tapped, the bubble shows the stop
 * name above one row per destination, and tapping the bubble opens the departures screen for that
 * stop.
 */
package ch.tpg.android.templateactivities.maps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.departures.DestinationsListAdapter;
import ch.tpg.android.stopslist.PhysicalStop;
import ch.tpg.android.utils.DisplayUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class StopsOverlay extends MapsMarkersOverlay<PhysicalStop> {

	/**
	 * Uses the orange pin drawable; the second constructor lets callers pick another pin.
	 */
	public StopsOverlay(Activity activity) {
		super(activity, R.drawable.map_pin_orange);
	}

	public StopsOverlay(Activity activity, int pinResource) {
		super(activity, pinResource);
	}

	@Override
	public LatLng getPosition(PhysicalStop stop) {
		return stop.getLatLng();
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null makes the Maps library keep its default bubble frame and ask
		// getInfoContents for the inner view.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A marker that does not map to a stop yields null here, and the library then falls back
		// to its default contents.
		PhysicalStop stop = getSource(marker);
		if (stop == null)
			return null;

		View v = getLayoutInflater().inflate(R.layout.balloon_overlay, null);
		TextView title = (TextView) v.findViewById(R.id.balloon_item_title);
		title.setText(stop.getStopName());

		DestinationsListAdapter adapter = new DestinationsListAdapter(getActivity());
		adapter.update(stop.getDestinations());

		LinearLayout layout = (LinearLayout) v.findViewById(R.id.content);
		layout.removeAllViewsInLayout();
		// Each adapter row is created without a recycled view and appended to the layout, so the
		// bubble shows every destination at once.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, null);
			layout.addView(item);
		}

		Point screenSize = DisplayUtils.getScreenSize(getActivity());
		float screenWidth = screenSize.x;
		// The width is the screen width less a 40dp margin. For example, a 1080 px screen at 3 px
		// per dp gives 1080 - 120 = 960 px; the height wraps the rows.
		int maxWidth = (int) (screenWidth - DisplayUtils.convertDpToPixel(getActivity(), 40.0F));
		v.setLayoutParams(new RelativeLayout.LayoutParams(maxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
		return v;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		PhysicalStop stop = getSource(marker);

		Intent intent = new Intent(getActivity(), DeparturesActivity.class);
		// These are the same keys as ThermometerActivity.INTENT_KEY_STOP_ID and
		// INTENT_KEY_STOP_NAME.
		intent.putExtra("stopID", stop.getComStopId());
		intent.putExtra("stopName", stop.getStopName());
		getActivity().startActivity(intent);
	}
}
