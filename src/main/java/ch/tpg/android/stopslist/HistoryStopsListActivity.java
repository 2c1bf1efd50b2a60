/*
 * Lists the stops from the user's history and opens the departures for a tapped stop. Two loaders
 * run on the support LoaderManager. Id 0 loads stops, and on success the adapter is refilled from
 * the stored history. Id 1 loads line colours, and on success the rows are only redrawn. A delete
 * menu item asks for confirmation and then clears the history and refills the list.
 */
package ch.tpg.android.stopslist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import ch.tpg.android.R;
import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.history.HistoryManager;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.templateactivities.LoadableListActivity;
import ch.tpg.android.templateactivities.TpgDialogBuilder;
import ch.tpg.android.templateactivities.UpdatableAdapter;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.LineColorsLoader;
import ch.tpg.android.webservice.loaders.StopsLoader;

import java.util.ArrayList;
import java.util.List;

public class HistoryStopsListActivity extends LoadableListActivity<Stop> {
    private AlertDialog alertConfirmClear = null;

    /**
     * The loaded stop list is not put in the adapter. The adapter is filled from HistoryManager
     * instead, so only stops in the history appear once loading completes.
     */
    private AbstractArrayListLoaderCallbacks<Stop> stopsCallbacks = new AbstractArrayListLoaderCallbacks<Stop>() {
        @Override
        public Loader<DatedArrayList<Stop>> buildLoader(int i, Bundle bundle) {
            return new StopsLoader(HistoryStopsListActivity.this);
        }

        @Override
        public void onSuccess(DatedArrayList<Stop> dataList) {
            getAdapter().update(HistoryManager.getStops(HistoryStopsListActivity.this));
            hideLoading();
        }
    };

    private AbstractArrayListLoaderCallbacks<LineColor> lineColorsCallbacks = new AbstractArrayListLoaderCallbacks<LineColor>() {
        @Override
        public Loader<DatedArrayList<LineColor>> buildLoader(int i, Bundle bundle) {
            return new LineColorsLoader(HistoryStopsListActivity.this);
        }

        @Override
        public void onSuccess(DatedArrayList<LineColor> dataList) {
            // Line colours change only how rows are drawn, so the rows are repainted and the
            // adapter's data is left as it is.
            getAdapter().notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is made first: making it sets the stops list's empty text.
        getAdapter();
        getEmptyView().setText(R.string.historique_empty_info);
        getListView().setFastScrollEnabled(true);
        // Uses id 1 so it never collides with the stops loader, which uses id 0, and both
        // callbacks can be active at once.
        getSupportLoaderManager().initLoader(1, null, lineColorsCallbacks);
    }

    public void onListItemClicked(int position) {
        Stop stop = (Stop) getAdapter().getItem(position);
        // A missing stop or id only logs a warning, and no screen is opened.
        if (stop == null || stop.getStopID() == null) {
            Logger.warn("onListItemClicked: stop or stopID null!");
        } else {
            Intent i = new Intent(this, DeparturesActivity.class);
            i.putExtra("stopName", stop.getStopName());
            i.putExtra("stopID", stop.getStopID());
            startActivity(i);
        }
    }

    @Override
    public void loadData(boolean forceReload) {
        // initLoader reuses an existing loader with the same id and redelivers its last result,
        // and forceReload is not consulted here.
        getSupportLoaderManager().initLoader(0, null, stopsCallbacks);
    }

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.main_title_historique);
    }

    @Override
    public List<Integer> getMenuXmls() {
        List<Integer> menuXmls = new ArrayList<>();
        // The delete item is the only menu added by this list.
        menuXmls.add(0, R.menu.delete);
        return menuXmls;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                showConfirmCleanHistory();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public UpdatableAdapter<Stop> createAdapter() {
        return new StopsListAdapter(this);
    }

    ////////////////////////////////////////// private tools

    private void showConfirmCleanHistory() {
        // The confirmation dialog is built on first use and reused on later delete taps.
        if (alertConfirmClear == null) {
            TpgDialogBuilder alertBuilder = new TpgDialogBuilder(this);
            alertBuilder.setCancelable(true);
            alertBuilder.setMessage(R.string.historique_empty);
            alertBuilder.setPositiveButton(R.string.KEY_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    cleanHistory();
                }
            });
            // A null listener means Cancel just dismisses the dialog.
            alertBuilder.setNeutralButton(R.string.KEY_CANCEL, null);
            alertConfirmClear = alertBuilder.create();
        }
        alertConfirmClear.show();
    }

    private void cleanHistory() {
        HistoryManager.cleanStopHistory(this);
        // The adapter is refilled from the now-cleared history, so the list shows its
        // empty-history text.
        getAdapter().update(HistoryManager.getStops(this));
    }

    @Override
    public Intent getUpIntent() {
        // No up-navigation intent is supplied for this screen.
        return null;
    }
}
