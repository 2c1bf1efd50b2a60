/*
 * Shows the physical stops of one stop on a map. onCreate reads the stop id and optional name from
 * the intent extras and looks the stop up in ContentManager. loadData then either hands cached
 * physical stops straight to the loader callbacks or starts a loader that fetches them. onSuccess
 * fills a stops overlay, zooms and centers on it, and falls back to the default location when
 * nothing was found.
 */
package ch.tpg.android.proximity;

import android.os.Bundle;
import android.support.v4.content.Loader;

import ch.tpg.android.ContentManager;
import ch.tpg.android.stopslist.PhysicalStop;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.templateactivities.maps.LoadableMapWithAllStopActivity;
import ch.tpg.android.templateactivities.maps.StopsOverlay;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.PhysicalStopsByStopLoader;

import java.util.ArrayList;

/**
 * Activité affichant un arrêt sur une carte.
 *
 */
public class StopMapActivity extends LoadableMapWithAllStopActivity<PhysicalStop> {

    public static final String INTENT_KEY_STOP_ID = "stopID";
    public static final String INTENT_KEY_STOP_NAME = "stopName";
    private String stopID;
    private String stopName;
    private StopsOverlay stopsOverlay;
    private ArrayList<PhysicalStop> phyStops;
    private Stop stop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final Bundle bundle = getIntent().getExtras();
        stopID = bundle.getString(INTENT_KEY_STOP_ID);
        stopName = bundle.getString(INTENT_KEY_STOP_NAME);

        // When no name came with the extras, the cached stop's name is used instead; both can be
        // null, and getActivityTitle then returns an empty string.
        stop = ContentManager.getStop(stopID);
        if (stopName == null && stop != null) {
            stopName = stop.getStopName();
        }

        super.onCreate(savedInstanceState);

        stopsOverlay = new StopsOverlay(this);
    }

    @Override
    protected void onDestroy() {

        stopsByStopIdsCallbacks.destroy();
        super.onDestroy();
    }

    @Override
    protected void loadData() {

        // Do we already have physicalstops for this stop in the cache?
        DatedArrayList<PhysicalStop> physicalStops = ContentManager.getPhysicalStop(stop);
        if (physicalStops != null && !physicalStops.isEmpty()) {
            // A cache hit skips the network: the cached list is passed to the callbacks'
            // onLoadFinished together with their current loader, instead of starting a new load.
            stopsByStopIdsCallbacks.onLoadFinished(stopsByStopIdsCallbacks.getLoader(), physicalStops);
        } else if (stop != null){
            // Without a cache hit, a loader with id 6 starts, but only when the stop was found;
            // with no cache and no stop, no load starts.
            AbstractArrayListLoaderCallbacks.initLoader(6, null, stopsByStopIdsCallbacks);
        }
    }

    @Override
    public String getActivityTitle() {
        return (stopName != null) ? stopName : "";
    }

    private AbstractArrayListLoaderCallbacks<PhysicalStop> stopsByStopIdsCallbacks
            = new AbstractArrayListLoaderCallbacks<PhysicalStop>() {
        @Override
        public Loader<DatedArrayList<PhysicalStop>> buildLoader(int id, Bundle bundle) {

            return new PhysicalStopsByStopLoader(StopMapActivity.this, stopID);
        }

        @Override
        public void onSuccess(DatedArrayList<PhysicalStop> phyStopsLoaded) {

            // A missing or empty result adds no overlay and moves the map to the default location.
            if (phyStopsLoaded == null || phyStopsLoaded.isEmpty()) {
                goToDefaultLocation();
                return;
            }
            if (phyStopsLoaded.isEmpty()) {
                return;
            }

            // Add new physical stops to the phyStops list, and add overlays
            if (phyStops == null) {
                // The first result becomes the list itself and later results are appended to it,
                // so phyStops grows across successful loads.
                phyStops = phyStopsLoaded;
            } else {
                phyStops.addAll(phyStopsLoaded);
            }
            stopsOverlay.addAll(phyStops);
            addOverlayLayer("proximity", stopsOverlay);

            // zoom on the bounds of the overlay.
            zoomOnOverlay(stopsOverlay);

            // If there are stops, move to them
            if (phyStops != null && phyStops.size() > 0) {
                goToOverlayItems(stopsOverlay);
            } else {
                goToDefaultLocation();
            }

            refreshOverlay();
        }

        @Override
        public void onError(Loader<DatedArrayList<PhysicalStop>> loader, TpgException e) {

        }

        @Override
        public void onFinish(Loader<DatedArrayList<PhysicalStop>> loader) {
            hideLoading();
        }
    };
}
