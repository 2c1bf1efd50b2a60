/*
 * Shows the searchable list of all stops and opens the departures screen for a tapped stop. Two
 * loaders run side by side under ids 0 and 1. The stop loader refills the adapter from
 * ContentManager and reports an analytics event on success. The line-color loader only redraws
 * rows and ignores its errors. loadData uses initLoader for a normal start and restartLoader when
 * a reload is requested, and both loaders are built with the activity's isForceReload value.
 */
package ch.tpg.android.stopslist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.MenuItem;

import ch.tpg.android.ContentManager;
import ch.tpg.android.R;
import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.templateactivities.SearchableAdapter;
import ch.tpg.android.templateactivities.SearchableListActivity;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.LineColorsLoader;
import ch.tpg.android.webservice.loaders.StopsLoader;

import java.util.List;

/**
 * Display the list of all the stops
 *
 *
 */
public class StopsListActivity extends SearchableListActivity<Stop> {

    /**
     * Callbacks for loader id 0, the stop list. The delivered data argument is not read; the
     * adapter is refilled from ContentManager.getStopsZoneTpg() instead.
     */
    private AbstractArrayListLoaderCallbacks<Stop> stopsCallbacks = new AbstractArrayListLoaderCallbacks<Stop>() {

        @Override
        public Loader<DatedArrayList<Stop>> buildLoader(int id, Bundle args) {
            StopsLoader stopLoader = new StopsLoader(StopsListActivity.this);
            // The isForceReload() value is copied when the loader is built, so changing it later
            // does not affect a loader that already exists.
            stopLoader.setForceReload(isForceReload());
            return stopLoader;
        }

        @Override
        public void onSuccess(DatedArrayList<Stop> data) {
            getAdapter().update(ContentManager.getStopsZoneTpg());
            AnalyticsManager.reportEvent(StopsListActivity.this, "Arrets_MAJ");
        }

        @Override
        public void onError(Loader<DatedArrayList<Stop>> loader, TpgException error) {
            showError(error);
        }

        @Override
        public void onFinish(Loader<DatedArrayList<Stop>> loader) {
            hideLoading();
        }
    };

    /**
     * Callbacks for loader id 1, the line colors. Success only asks the adapter to redraw its
     * current rows, and only the stop loader's onFinish calls hideLoading.
     */
    private AbstractArrayListLoaderCallbacks<LineColor> lineColorsCallbacks = new AbstractArrayListLoaderCallbacks<LineColor>() {

        @Override
        public Loader<DatedArrayList<LineColor>> buildLoader(int id, Bundle args) {
            LineColorsLoader loader = new LineColorsLoader(StopsListActivity.this);
            loader.setForceReload(isForceReload());
            return loader;
        }

        @Override
        public void onSuccess(DatedArrayList<LineColor> data) {
            getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onError(Loader<DatedArrayList<LineColor>> loader, TpgException error) {
            // no need to show the line colors...
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fast scrolling takes its section labels from the adapter's SectionIndexer
        // implementation.
        getListView().setFastScrollEnabled(true);
        AnalyticsManager.reportScreen(this, "Arrets_Liste");
    }

    @Override
    public SearchableAdapter<Stop> createAdapter() {
        return new StopsListAdapter(this);
    }

    @Override
    public void onListItemClicked(int position) {
        // The position comes straight from the list view; a row without a stop or without a stop
        // id only logs a warning and opens nothing.
        Stop stop = (Stop) getAdapter().getItem(position);
        if (stop != null && stop.getStopID() != null) {
            Intent i = new Intent(this, DeparturesActivity.class);
            i.putExtra("stopName", stop.getStopName());
            i.putExtra("stopID", stop.getStopID());
            startActivity(i);
        } else {
            Logger.warn("onListItemClicked: stop or stopID null!");
        }
    }

    @Override
    public void loadData(boolean reload) {
        // initLoader reuses loaders 0 and 1 if they already exist, for example after a
        // configuration change, and redelivers their last result; restartLoader discards them and
        // builds new ones through buildLoader.
        if (reload) {
            getSupportLoaderManager().restartLoader(0, null, stopsCallbacks);
            getSupportLoaderManager().restartLoader(1, null, lineColorsCallbacks);
        } else {
            getSupportLoaderManager().initLoader(0, null, stopsCallbacks);
            getSupportLoaderManager().initLoader(1, null, lineColorsCallbacks);
        }
    }

    @Override
    public List<Integer> getMenuXmls() {
        List<Integer> menuResList = super.getMenuXmls();
        return menuResList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.history) {
            startActivity(new Intent(this, HistoryStopsListActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public String getSearchHint() {
        Logger.info("SEARCH HINT: " + getAdapter().getCount() + " " + getResources().getString(R.string.search_arrets_hint));
        // The count is passed as a String, so the resource placeholder must accept a string such
        // as %s; with 850 stops it receives "850". A numeric conversion like %d would throw
        // IllegalFormatConversionException.
        return String.format(getResources().getString(R.string.search_arrets_hint), "" + getAdapter().getCount());
    }

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.main_title_horaires);
    }

	@Override
    protected String getConfirmReloadMessage() {
		// Null is returned when no stops are held or no update timestamp is available; otherwise
		// the timestamp is inserted into the stops_reload string.
		String dateStopsUpdate = ContentManager.getStopsTimestampForDisplay(this);
		if (ContentManager.hasStops() && dateStopsUpdate != null) {
			// str update arrets
			return getResources().getString(R.string.stops_reload, dateStopsUpdate);
		}
		return null;
    }

    @Override
    public Intent getUpIntent() {
        // Returns null rather than an intent; in GenericListActivity's home handling a null up
        // intent makes the activity finish.
        return null;
    }

}
