/*
 * Shows the next departures for the user's favourite stops. It loads stops, physical stops and
 * line colours in parallel and asks for a location fix. Each stops or physical-stops result, and
 * each fix, calls startQuickSearch, which starts the departures loader once its conditions are
 * met. A departures result sets stopID, stopName and the title. Tapping a row opens
 * ThermometerActivity, and the menu either opens the stop map or speaks the first departure aloud.
 * The TextToSpeech engine lives only from onResume to onPause.
 */
package ch.tpg.android.others;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;

import ch.tpg.android.ContentManager;
import ch.tpg.android.R;
import ch.tpg.android.departures.Departure;
import ch.tpg.android.departures.DeparturesListAdapter;
import ch.tpg.android.favorites.FavoritesManager;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.location.LocationManager;
import ch.tpg.android.proximity.StopMapActivity;
import ch.tpg.android.stopslist.PhysicalStop;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.templateactivities.LoadableListActivity;
import ch.tpg.android.templateactivities.TpgDialogBuilder;
import ch.tpg.android.templateactivities.UpdatableAdapter;
import ch.tpg.android.thermometer.ThermometerActivity;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TalkBackHelper;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.LineColorsLoader;
import ch.tpg.android.webservice.loaders.NextDeparturesLoader;
import ch.tpg.android.webservice.loaders.PhysicalStopsLoader;
import ch.tpg.android.webservice.loaders.QuickSearchLoader;
import ch.tpg.android.webservice.loaders.StopsLoader;

import java.util.ArrayList;
import java.util.List;

public class QuickSearchActivity extends LoadableListActivity<Departure> implements LocationManager.LocationUpdate {

    /**
     * Comes from the latest departures result and is passed to the map and thermometer screens; it
     * is null until the first result.
     */
    private String stopID;
    /**
     * While this is null, getActivityTitle shows the generic quick-search title.
     */
    private String stopName = null;
    /**
     * Created in each onResume and shut down in onPause, so speakNextDeparture works only while
     * the activity is resumed.
     */
    private TextToSpeech tts;
    /**
     * Created on the first getLocation call and shown again on later calls.
     */
    private Dialog gpsLoadingDialog = null;
    /**
     * The last fix received in onLocation. While it is null and there are several favourites, the
     * departures load cannot start.
     */
    private Location location = null;

    @Override
    protected void onResume() {
        super.onResume();
        LocationManager.onResume();
        // No init listener is passed, so speakNextDeparture does not wait for the engine to be
        // ready.
        tts = new TextToSpeech(this, null);
    }

    @Override
    protected void onPause() {
        LocationManager.onPause();
        if(tts != null){
            tts.stop();
            tts.shutdown();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (gpsLoadingDialog != null) {
            // The dialog is dismissed here so it does not outlive the activity's window.
            gpsLoadingDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    public List<Integer> getMenuXmls() {
        List<Integer> menuXmlList = super.getMenuXmls();
        // The location menu is inserted at index 0, ahead of the superclass menus.
        menuXmlList.add(0, R.menu.location);
        return menuXmlList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.location:
                showGeoLoc();
                return true;

            case R.id.speaker:
                speakNextDeparture();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void speakNextDeparture() {
        Departure d = (Departure) getAdapter().getItem(0);
        // Queue mode 0 is TextToSpeech.QUEUE_FLUSH, so this drops any speech still queued.
        tts.speak(TalkBackHelper.getDepartureToText(this, d), 0, null);
    }

    public void showGeoLoc() {
        Intent intent = new Intent(this, StopMapActivity.class);
        // stopID and stopName are still null if no departures have loaded yet.
        intent.putExtra("stopID", stopID);
        intent.putExtra("stopName", stopName);
        startActivity(intent);
    }

    public String getActivityTitle() {
        if (stopName == null) {
            return getResources().getString(R.string.more_quicksearch);
        } else {
            // setStopName can set this to an empty string, which gives an empty title.
            return stopName;
        }
    }

    public UpdatableAdapter<Departure> createAdapter() {
        return new DeparturesListAdapter(this, false, null);
    }

    @Override
    public void onListItemClicked(int position) {
        Departure clickedDeparture = (Departure) getAdapter().getItem(position);

        // A null row or destination is only logged. A row without a HoraireRef is ignored
        // silently, because the thermometer needs that reference.
        if(clickedDeparture == null || clickedDeparture.getDestination() == null)
        {
            Logger.warn("onListItemClicked: clickedDeparture or Destination null!");
        }
        else
        {
            if(clickedDeparture.getHoraireRef() == null)
                return ;

            Intent thermo = new Intent(this, ThermometerActivity.class);
            thermo.putExtra("stopName", stopName);
            thermo.putExtra("stopID", stopID);
            thermo.putExtra("departureLine", clickedDeparture.getLine());
            thermo.putExtra("departureDestination", clickedDeparture.getDestination());
            thermo.putExtra("departureDestinationMaj", clickedDeparture.getDestinationMaj());
            thermo.putExtra("departureHoraireRef", clickedDeparture.getHoraireRef());
            startActivity(thermo);
        }
    }

    // Loader ids: 0 physical stops, 1 stops, 2 line colors, 3 departures
    protected void loadData(boolean reload) {
        showLoading();

        // On reload, the stops loader is restarted to fetch fresh data and a new fix is requested.
        // Otherwise initLoader reuses an existing loader and delivers its result again.
        if (reload) {
            getSupportLoaderManager().restartLoader(1, null, stopsCallbacks);
            getLocation();
        } else {
            getSupportLoaderManager().initLoader(1, null, stopsCallbacks);
        }
        // initLoader hands over an already finished result again, so these callbacks, and
        // startQuickSearch through them, can run more than once.
        getSupportLoaderManager().initLoader(0, null, physicalStopsCallbacks);
        getSupportLoaderManager().initLoader(2, null, lineColorsCallbacks);
    }

    /**
     * Called after stops load, after physical stops load and on every fix, so it runs again each
     * time a missing input arrives. For example, with two favourites, physical stops loaded and no
     * fix, nothing loads and a fix is requested; when the fix arrives, onLocation stores it and
     * this call restarts loader 3.
     */
    private void startQuickSearch() {
        // Load departures
        if (ContentManager.hasStops()) {
            List<Stop> favoriteStops = FavoritesManager.getFavoriteStops(this);
            // With no favourites, a dialog opens, and its OK button leaves the screen through
            // onBackPressed.
            if (favoriteStops == null || favoriteStops.isEmpty()) {
                showQuickSearchError();
                return;
            } else {
                AnalyticsManager.reportEvent(this, "Autres_RechRapide");

                try {
                    // A single favourite needs no position. Several favourites need both the
                    // physical stops and a fix before the departures load.
                    if (favoriteStops.size() == 1) {
                        // restartLoader drops any earlier departures loader, so the loader is
                        // rebuilt with the current favourites and location.
                        getSupportLoaderManager().restartLoader(3, null, departuresCallbacks);
                    } else if (ContentManager.hasPhysicalStops() && location != null) {
                        getSupportLoaderManager().restartLoader(3, null, departuresCallbacks);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }

        // Get location if not present
        if (location == null) {
            // This check also runs when stops are not loaded yet, so a fix can be requested before
            // any departures load.
            getLocation();
        }
    }

    private void getLocation() {
        // Skipped while the activity is finishing so that no dialog is shown on a closing window.
        if (!isFinishing()) {

            // The dialog work is posted to the UI thread; runOnUiThread runs it at once if the
            // caller is already on that thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The progress dialog is created once and shown again on later requests.
                    // Cancelling it stops location updates and, without a location, hides the
                    // loading indicator.
                    if (gpsLoadingDialog == null) {
                        String gpsLoadingMessage = getResources().getString(R.string.gps_loading);

                        // The dialog is indeterminate and can be cancelled, which triggers the
                        // cancel listener below.
                        gpsLoadingDialog = ProgressDialog.show(QuickSearchActivity.this, null, gpsLoadingMessage, true, true);

                        gpsLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                LocationManager.onPause();
                                if (location == null) {
                                    hideLoading();
                                }
                            }

                        });

                    } else {
                        gpsLoadingDialog.show();
                    }
                }

            });

            // Passes this activity, which implements LocationManager.LocationUpdate, as the second
            // argument.
            LocationManager.onCreate(this, this);
        }
    }

    private void showQuickSearchError() {
        AlertDialog alertDialog;
        TpgDialogBuilder builder = new TpgDialogBuilder(this);
        builder.setCancelable(true);
        builder.setMessage(R.string.quicksearch_empty);
        builder.setPositiveButton(R.string.KEY_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onBackPressed();
            }
        });

        // If the activity is finishing, the dialog is built but never shown.
        alertDialog = builder.create();

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onLocation(Location location) {
        // The accuracy warning overlay is set or cleared on every fix.
        if (LocationManager.needAccuracyWarning(location)) {
            ArrayList<View> inflateOverlays = new ArrayList<View>();
            inflateOverlays.add(getLayoutInflater().inflate(R.layout.accuracy_warning_message, null));
            setMessageViews(inflateOverlays);
        } else {
            setMessageViews(null);
        }

        if (gpsLoadingDialog != null) {
            // Cancelling runs the cancel listener, which calls LocationManager.onPause and so ends
            // updates until the next onResume or getLocation.
            gpsLoadingDialog.cancel();
        }

        // The fix is stored before startQuickSearch so that the departures loader is built with
        // it.
        this.location = location;

        startQuickSearch();
    }

    @Override
    public void onLastLocation(Location location) {
        // The last known location goes through the same path as a fresh fix.
        onLocation(location);
    }

    @Override
    public void onLocationFailed(Integer errorCode) {
        // On failure the dialog closes, and no search is started.
        if (gpsLoadingDialog != null) {
            // Cancelling pauses location updates and, while no location is held, hides the loading
            // indicator.
            gpsLoadingDialog.cancel();
        }
    }




    // Quick search
    private AbstractArrayListLoaderCallbacks<Stop> stopsCallbacks = new AbstractArrayListLoaderCallbacks<Stop>() {

        @Override
        public Loader<DatedArrayList<Stop>> buildLoader(int id, Bundle args) {
            return new StopsLoader(QuickSearchActivity.this);
        }

        @Override
        public void onSuccess(DatedArrayList<Stop> result) {
            // A stops result only starts the check in startQuickSearch; physical stops do the same
            // below.
            startQuickSearch();
        }

        @Override
        public void onError(Loader<DatedArrayList<Stop>> loader, TpgException exceptionThrown) {
            showError(exceptionThrown);
        }

    };

    private AbstractArrayListLoaderCallbacks<PhysicalStop> physicalStopsCallbacks = new AbstractArrayListLoaderCallbacks<PhysicalStop>() {

        @Override
        public Loader<DatedArrayList<PhysicalStop>> buildLoader(int id, Bundle args) {
            return new PhysicalStopsLoader(QuickSearchActivity.this);
        }

        @Override
        public void onSuccess(DatedArrayList<PhysicalStop> result) {
            startQuickSearch();
        }

        @Override
        public void onError(Loader<DatedArrayList<PhysicalStop>> loader, TpgException exceptionThrown) {
            showError(exceptionThrown);
        }

    };

    private AbstractArrayListLoaderCallbacks<LineColor> lineColorsCallbacks = new AbstractArrayListLoaderCallbacks<LineColor>() {

        @Override
        public Loader<DatedArrayList<LineColor>> buildLoader(int id, Bundle args) {
            return new LineColorsLoader(QuickSearchActivity.this);
        }

        @Override
        public void onSuccess(DatedArrayList<LineColor> result) {
            // Line colours only redraw the existing rows and do not start a search.
            getAdapter().notifyDataSetChanged();
        }
    };

    private AbstractArrayListLoaderCallbacks<Departure> departuresCallbacks = new AbstractArrayListLoaderCallbacks<Departure>() {
        @Override
        public Loader<DatedArrayList<Departure>> buildLoader(int id, Bundle args) {
            // Favourites are read again when the loader is built, so the loader uses the list and
            // the location as they are at that moment.
            List<Stop> stops = FavoritesManager.getFavoriteStops(QuickSearchActivity.this);
            return new QuickSearchLoader(QuickSearchActivity.this, stops, location);
        }

        @Override
        public void onSuccess(DatedArrayList<Departure> result) {
            // Only a NextDeparturesLoader.Departures result carries a stop id and name; any other
            // result leaves the title unchanged.
            if (result instanceof NextDeparturesLoader.Departures) {
                stopID = ((NextDeparturesLoader.Departures) result).stopId;
                stopName = ((NextDeparturesLoader.Departures) result).stopName;
                updateTitle();
            }

            DeparturesListAdapter adapter = (DeparturesListAdapter) getAdapter();
            adapter.update(result);
            // Scrolls the list to the row index that the adapter reports as the estimated arrival.
            getListView().setSelection(adapter.getEstimatedArrivalIndex());
        }

        @Override
        public void onFinish(Loader<DatedArrayList<Departure>> loader) {
            // Only the departures loader hides the loading indicator shown by loadData.
            hideLoading();
        }

        @Override
        public void onError(Loader<DatedArrayList<Departure>> loader, TpgException exceptionThrown) {
            showError(exceptionThrown);
        }
    };

    public void setStopName() {
        // Looks up the current stopID; an unknown stop gives an empty name and an empty title.
        Stop stop = ContentManager.getStop(stopID);
        if (stop == null) {
            stopName = "";
        } else {
            stopName = stop.getStopName();
        }
        updateTitle();
    }

}
