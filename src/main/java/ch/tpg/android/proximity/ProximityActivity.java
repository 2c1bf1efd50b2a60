/*
 * Lists the stops near the device and lets the user open a stop's departures or see those stops on
 * a map. loadData starts a location request when no position is known and shows a cancellable
 * progress dialog. LocationManager calls back into onLastLocation or onLocation, both of which
 * lead to updateLocation; that method stores the position and calls loadData again, which now
 * restarts the stops loader. On success that loader builds a comma-separated list of stop IDs that
 * the map menu item passes on. A second loader fetches line colours only to redraw the list.
 */
package ch.tpg.android.proximity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;

import ch.tpg.android.R;
import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.location.LocationManager;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.stopslist.StopsListAdapter;
import ch.tpg.android.templateactivities.LoadableListActivity;
import ch.tpg.android.templateactivities.UpdatableAdapter;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.LineColorsLoader;
import ch.tpg.android.webservice.loaders.StopsByLocationLoader;

import java.util.ArrayList;
import java.util.List;

public class ProximityActivity extends LoadableListActivity<Stop> implements LocationManager.LocationUpdate
{
	private Dialog gpsLoadingDialog = null;

	// codes d'arrêts concaténés, transmis à la map
	private String codeArretsConcat = null;

	// location globale pour réutilisation dans la map
	private static Location location;

	// Si vrai on traite le dernier lastLocation, si faux ça a déjà été traité
	private boolean firstLocation = true;

	// loader callback pour stop via localisation
	private AbstractArrayListLoaderCallbacks<Stop> stopsByLocationCallbacks = new AbstractArrayListLoaderCallbacks<Stop>()
	{
		@Override
		public Loader<DatedArrayList<Stop>> buildLoader(int loaderId, Bundle args)
		{
			Logger.debug("Restart loader");

			// Reads the static location, so this loader must only be restarted after
			// updateLocation has set it. Accuracy in metres is rounded to a whole number, for
			// example 12.6 becomes 13.
			return new StopsByLocationLoader(ProximityActivity.this, location.getAltitude(), location.getLatitude(), location.getLongitude(),
							Math.round(location.getAccuracy()));
		}

		@Override
		public void onSuccess(DatedArrayList<Stop> stops)
		{
			// met à jour le message de précision insuffisante
			updateLowAccuracyMessage();

			if(stops == null)
			{
				Logger.warn("ProximityActivity.onLoadingFinishedWithData: stops NULL!");

				codeArretsConcat = null;
			}
			else
			{
				// on concatène les codes d'arrêts de façon à les envoyer sur la map
				codeArretsConcat = "";

				for(Stop s : stops)
				{
					if(s != null && s.getStopID() != null && s.getStopID().length() > 0)
					{
						// A comma is placed only between IDs, and null or empty IDs are skipped;
						// for example, stops with IDs A, empty and B give "A,B".
						codeArretsConcat += (codeArretsConcat.length() > 0 ? "," : "") + s.getStopID();
					}
				}
			}

			// Called with null too when no stops came back, and codeArretsConcat is then null, so
			// the map receives no stop list.
			getAdapter().update(stops);
		}

		@Override
		public void onError(Loader<DatedArrayList<Stop>> loader, TpgException error)
		{
			Logger.debug("Error while getLocation for proximity", error);

			hideLoading();
			showError(error);
		}

		@Override
		public void onFinish(Loader<DatedArrayList<Stop>> loader)
		{
			hideLoading();
		}
	};

	// loader callback pour les couleurs des lignes
	private AbstractArrayListLoaderCallbacks<LineColor> lineColorsCallbacks = new AbstractArrayListLoaderCallbacks<LineColor>()
	{
		@Override
		public Loader<DatedArrayList<LineColor>> buildLoader(int loaderId, Bundle args)
		{
			return new LineColorsLoader(ProximityActivity.this);
		}

		@Override
		public void onSuccess(DatedArrayList<LineColor> colors)
		{
			// Colours are not stored here; redrawing the list lets its rows pick them up.
			getAdapter().notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Init loaders which won't change
		getSupportLoaderManager().initLoader(1, null, lineColorsCallbacks);

		AnalyticsManager.reportScreen(this, "Proximite");
	}

	@Override
	protected void onPause()
	{
		// Location updates are stopped whenever the screen is paused, so a fix that is still
		// pending is dropped until the next loadData.
		LocationManager.onStop();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if(gpsLoadingDialog != null)
		{
			// Dismissing before destruction avoids a dialog left attached to a window that is
			// going away.
			gpsLoadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public List<Integer> getMenuXmls()
	{
		List<Integer> ret = super.getMenuXmls();

		// Inserted at index 0 so the map entry comes before the menus added by the parent.
		ret.add(0, R.menu.location);

		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.location)
		{
			Intent intent = new Intent(this, ProximityMapActivity.class);

			if(codeArretsConcat != null)
			{
				// Left out when no successful stop load has happened yet, so the map opens without
				// a stop list.
				intent.putExtra(ProximityMapActivity.INTENT_KEY_CONCAT_STOP_ID_LIST, codeArretsConcat);
			}

			startActivity(intent);

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void loadData(boolean forceUpdate)
	{
		if(forceUpdate)
		{
			location = null;
		}

		if(location == null)
		{
			if(gpsLoadingDialog == null)
			{
				// Created once and then reused. It is cancellable, and cancelling it, whether by
				// the user or by the cancel calls in updateLocation and onLocationFailed, stops
				// location updates through this listener.
				gpsLoadingDialog = ProgressDialog.show(this, null, getResources().getString(R.string.gps_loading), true, true);
				gpsLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						LocationManager.onStop();
					}
				});
			}
			else if(!isFinishing())
			{
				// Reshown only while the activity is not finishing, so no dialog is shown over a
				// closing screen.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						gpsLoadingDialog.show();
					}
				});
			}

			// Starts the location request with this activity as the receiver of onLocation,
			// onLastLocation and onLocationFailed.
			LocationManager.onCreate(this, this);
		}
		else
		{
			// refresh the list with the new location
			getSupportLoaderManager().restartLoader(0, null, stopsByLocationCallbacks);
		}
	}

	@Override
	public UpdatableAdapter<Stop> createAdapter()
	{
		return new StopsListAdapter(this, true);
	}

	@Override
	public Intent getUpIntent()
	{
		return null;
	}

	@Override
	public void onListItemClicked(int position)
	{
		Stop stop = (Stop) getAdapter().getItem(position);

		// A row without a stop ID cannot open departures, so the click is ignored.
		if(stop == null || stop.getStopID() == null)
		{
			Logger.warn("onListItemClicked: stop or stopID null!");
			return;
		}

		// open next activity with departures
		Intent intent = new Intent(this, DeparturesActivity.class);
		intent.putExtra("stopName", stop.getStopName());
		intent.putExtra("stopID", stop.getStopID());
		startActivity(intent);
	}

	@Override
	public String getActivityTitle()
	{
		return getResources().getString(R.string.main_title_proximite);
	}

	/**
	 * Permet de vérifier si la dernière position est semblable à la précédente
	 */
	private boolean sameLocation(Location l)
	{
		boolean isSameLocation = true;

		if(location == null)
		{
			isSameLocation = (l == null);
		}
		else
		{
			if(l == null)
			{
				isSameLocation = false;
			}
			else
			{
				if((location.getAccuracy() != l.getAccuracy()) || (location.getLatitude() != l.getLatitude()) || (location.getLongitude() != l.getLongitude()))
				{
					isSameLocation = false;
				}
			}
		}

		return isSameLocation;
	}

	@Override
	public void onLocation(Location location)
	{
		// we still prefer new updates than old location/stale location cached
		if(LocationManager.isLocationTooOld(location, 1000 * 15))
		{
			return;
		}

		updateLocation(location);
	}

	@Override
	public void onLastLocation(Location loc)
	{
		// it was the first test, if it can directly get the location
		if(firstLocation)
		{
			updateLocation(loc);

			LocationManager.onStop();

			firstLocation = false;
		}
	}

	/**
	 * Update location, restart loader, update low accuracy message and display list
	 *
	 * @param loc
	 */
	public void updateLocation(Location loc)
	{
		if(gpsLoadingDialog != null)
		{
			// Cancelling the dialog also fires its cancel listener, which stops location updates.
			gpsLoadingDialog.cancel();
		}

		location = loc;

		updateLowAccuracyMessage();

		// With location now set, loadData takes its else branch and restarts the stops loader
		// instead of asking for a position again.
		loadData(false);

		LocationManager.onStop();
	}

	private void updateLowAccuracyMessage()
	{
		// Shows the warning view above the list when LocationManager judges the position
		// inaccurate, and clears the message views otherwise.
		if(LocationManager.needAccuracyWarning(location))
		{
			ArrayList<View> views = new ArrayList<>();
			views.add(getLayoutInflater().inflate(R.layout.accuracy_warning_message, null));
			setMessageViews(views);
		}
		else
		{
			setMessageViews(null);
		}
	}

	@Override
	public void onLocationFailed(Integer error)
	{
		if(gpsLoadingDialog != null)
		{
			// No list is loaded in this case; the user can retry through loadData.
			gpsLoadingDialog.cancel();
		}
		hideLoading();
	}
}
