/*
 * Lists stops so the caller can pick one, and finishes with RESULT_OK carrying "stopName" and
 * "stopID" extras, or with RESULT_CANCELED. A history menu item opens HistoryStopPickerActivity
 * for a result. Voice recognition results relaunch this activity as a search for a result. Results
 * from history and search are passed straight back to this activity's own caller. Static fields
 * carry a pick made in a search instance, so the next instance that resumes also finishes with it.
 */
package ch.tpg.android.stopslist;

import android.content.Intent;
import android.view.MenuItem;

import ch.tpg.android.R;
import ch.tpg.android.history.HistoryManager;

import java.util.List;

public class StopPickerActivity extends StopsListActivity {
    private static String searchResultStopId = null;
    private static String searchResultStopName = null;

    @Override
    protected void onResume() {
        super.onResume();
        // A pick left by a search instance is consumed once: the fields are cleared before
        // finishing so a later resume cannot return it again.
        if (searchResultStopId != null) {
            Intent i = new Intent();
            i.putExtra("stopName", searchResultStopName);
            i.putExtra("stopID", searchResultStopId);
            searchResultStopId = null;
            searchResultStopName = null;
            finishWithResult(i);
        }
    }

    @Override
    public List<Integer> getMenuXmls() {
        // The parent's menu is used unchanged.
        List<Integer> menuXmls = super.getMenuXmls();
        return menuXmls;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.history:
                Intent i = new Intent(this, HistoryStopPickerActivity.class);
                // Request code 0 is handled by the non-voice branch of onActivityResult.
                startActivityForResult(i, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onListItemClicked(final int position) {
        Stop stop = (Stop) getAdapter().getItem(position);
        if (stop == null || stop.getStopID() == null) {
            finishWithNoResult();
        } else {
            // Every pick is recorded in the history before returning.
            HistoryManager.addStop(this, stop.getStopID());

            if ("android.intent.action.SEARCH".equals(getIntent().getAction())) {
                // kept so that onResume can return the picked stop as result
                searchResultStopId = stop.getStopID();
                searchResultStopName = stop.getStopName();
            }

            finishWithResult(stop.getStopID(), stop.getStopName());
        }
    }


    @Override
    public void onBackPressed() {
        // Cleared so that a later resume cannot finish with a pick left by an earlier search.
        searchResultStopId = null;
        searchResultStopName = null;
        finishWithNoResult();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The voice recognition request
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            Intent i = new Intent(getIntent());
            i.setAction("android.intent.action.SEARCH");
            // The recognized phrases go to the relaunched instance as "listQuery".
            i.putExtra("listQuery", data.getStringArrayListExtra("android.speech.extra.RESULTS"));
            startActivityForResult(i, 0);
        } else if (requestCode != VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            // Results from the history picker or the relaunched search already carry the stop
            // extras and are passed on as they are.
            finishWithResult(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void finishWithNoResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    public void finishWithResult(String stopID, String stopName) {
        Intent i = new Intent();
        i.putExtra("stopName", stopName);
        i.putExtra("stopID", stopID);
        finishWithResult(i);
    }

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.widget_pickstop_message);
    }

    @Override
    public Intent getUpIntent() {
        return super.getUpIntent();
    }

    @Override
    public boolean actionBarStartActivityForResult() {
        return true;
    }
}
