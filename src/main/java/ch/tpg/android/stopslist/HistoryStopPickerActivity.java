/*
 * Picks a stop from the history list and returns it to the calling activity. A click on a valid
 * stop moves it up in the history and finishes with RESULT_OK, carrying "stopName" and "stopID"
 * extras. A missing stop or a back press finishes with RESULT_CANCELED.
 */
package ch.tpg.android.stopslist;

import android.content.Intent;

import ch.tpg.android.R;
import ch.tpg.android.history.HistoryManager;
import ch.tpg.android.utils.Logger;

public class HistoryStopPickerActivity extends HistoryStopsListActivity {

    @Override
    public void onListItemClicked(int position) {
        Stop stop = (Stop) getAdapter().getItem(position);
        if (stop == null || stop.getStopID() == null) {
            Logger.warn("onListItemClicked: stop or stopID null!");
            setResult(RESULT_CANCELED);
        } else {
            // Picking a stop records it again in the history.
            HistoryManager.addStop(this, stop.getStopID());
            Intent i = new Intent();
            i.putExtra("stopName", stop.getStopName());
            i.putExtra("stopID", stop.getStopID());
            setResult(RESULT_OK, i);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public String getActivityTitle() {
        String format = getResources().getString(R.string.search_arrets_hint);
        // The number of listed stops is placed into the hint format, so five history entries put 5
        // in the title.
        return String.format(format, getAdapter().getCount());
    }
}
