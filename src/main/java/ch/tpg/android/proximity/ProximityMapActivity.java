/*
 * Shows on a map the stops whose IDs are passed as a comma-separated list in the starting intent.
 * When the list is present and not empty, loadData starts a loader that resolves those IDs to
 * physical stops. The stops are then put into one overlay, which is added as a layer, zoomed to
 * and refreshed; with no IDs or no results the map goes to its default location. A separate line
 * colours loader only refreshes the overlay, and both callbacks are destroyed with the activity.
 */
package ch.tpg.android.proximity;

import android.os.Bundle;
import android.support.v4.content.Loader;

import ch.tpg.android.R;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.stopslist.PhysicalStop;
import ch.tpg.android.templateactivities.maps.LoadableMapWithAllStopActivity;
import ch.tpg.android.templateactivities.maps.StopsOverlay;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.LineColorsLoader;
import ch.tpg.android.webservice.loaders.PhysicalStopsByStopLoader;

import java.util.ArrayList;

public class ProximityMapActivity extends LoadableMapWithAllStopActivity
{

	/**
	 * Package-private, so the list screen in this package uses this key when it starts the map.
	 */
	static final String INTENT_KEY_CONCAT_STOP_ID_LIST = "KEY_CONCAT_STOP_ID_LIST";

	// GRAPHICAL CLASSES
	/** OVERLAY WHICH CONTAINS THE STOPS */
	private StopsOverlay stopsOverlay;

	// INTENT TAGS
	private String stopIDs;

	// DATAS MEMBERS
	private ArrayList<PhysicalStop> phyStops;

	// loader callback for stops
	private AbstractArrayListLoaderCallbacks<PhysicalStop> stopsByStopIdsCallbacks = new AbstractArrayListLoaderCallbacks<PhysicalStop>()
	{
		@Override
		public Loader<DatedArrayList<PhysicalStop>> buildLoader(int loaderId, Bundle args)
		{
			// Reads the stopIDs field, which onCreate has set before loadData can start this
			// loader.
			return new PhysicalStopsByStopLoader(ProximityMapActivity.this, stopIDs);
		}

		@Override
		public void onSuccess(DatedArrayList<PhysicalStop> stops)
		{
			if(stops == null || stops.isEmpty())
			{
				goToDefaultLocation();
			}
			else
			{
				if(!stops.isEmpty())
				{
					if(phyStops == null)
					{
						// The first result list becomes phyStops itself; any later result is
						// appended to it, and the whole accumulated list is then added to the
						// overlay.
						phyStops = stops;
					}
					else
					{
						phyStops.addAll(stops);
					}

					// On ajoute les coordonnées de tous les arrets à l'overlay des arrets
					stopsOverlay.addAll(phyStops);

					// Registered under the name "proximity" once the overlay holds its stops.
					addOverlayLayer("proximity", stopsOverlay);

					zoomOnOverlay(stopsOverlay);

					if(phyStops != null && phyStops.size() > 0)
					{
						goToOverlayItems(stopsOverlay);
					}
					else
					{
						goToDefaultLocation();
					}

					refreshOverlay();
				}
			}

			// Reached after every success result, empty or not, so the loading indicator is
			// cleared in both branches.
			hideLoading();
		}
	};

	// loader callback for line colors
	private AbstractArrayListLoaderCallbacks<LineColor> lineColorsCallbacks = new AbstractArrayListLoaderCallbacks<LineColor>()
	{
		@Override
		public Loader<DatedArrayList<LineColor>> buildLoader(int loaderId, Bundle args)
		{
			return new LineColorsLoader(ProximityMapActivity.this);
		}

		@Override
		public void onSuccess(DatedArrayList<LineColor> colors)
		{
			refreshOverlay();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Init the overlays
		stopsOverlay = new StopsOverlay(this);

		// --------------------------------------------------------------------------------
		// data
		// --------------------------------------------------------------------------------
		Bundle extras = getIntent().getExtras();

		if(extras == null)
		{
			// pas de données : aucun arrêt à afficher
			stopIDs = null;
		}
		else
		{
			// Null when the list screen had no stop IDs to pass; loadData then falls back to the
			// default location.
			stopIDs = extras.getString(INTENT_KEY_CONCAT_STOP_ID_LIST);
		}

		AbstractArrayListLoaderCallbacks.initLoader(1, null, lineColorsCallbacks);
	}

	@Override
	protected void onDestroy()
	{
		// Both callbacks are destroyed before super.onDestroy so that no loader result reaches
		// this activity after it is gone.
		lineColorsCallbacks.destroy();
		stopsByStopIdsCallbacks.destroy();

		super.onDestroy();
	}

	@Override
	protected void loadData()
	{
		// si on a au moins un arret à afficher, on cherche leur position
		if(stopIDs != null && stopIDs.length() > 0)
		{
			// Loader id 0 is used for stops and id 1 for line colours, so the two do not replace
			// each other.
			AbstractArrayListLoaderCallbacks.initLoader(0, null, stopsByStopIdsCallbacks);
		}
		else
		{
			goToDefaultLocation();
			hideLoading();
		}
	}

	@Override
	public String getActivityTitle()
	{
		return getResources().getString(R.string.main_title_proximite);
	}
}
