/*
 * Lets the user set up one home-screen departures widget. The widget id comes from the launching
 * intent, and a DeparturesWidgetConfig built for it serves as the list adapter. List clicks and a
 * stop returned under REQUEST_CODE_STOP are passed into that config. When filtering is on and a
 * stop name is known, reloadData shows a progress dialog and runs loaders: stops first if
 * ContentManager has none, then connections that fill config.availableDestinations, plus line
 * colours that only redraw the list. Validating or pressing back saves, returns the widget id,
 * refreshes every departures widget and finishes.
 */
package ch.tpg.android.widgets.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.MenuItem;

import ch.tpg.android.ContentManager;
import ch.tpg.android.R;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.departures.Connection;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.templateactivities.GenericListActivity;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.ConnectionsLoader;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.LineColorsLoader;
import ch.tpg.android.webservice.loaders.StopsLoader;
import ch.tpg.android.widgets.modern.DeparturesWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class DeparturesWidgetConfigActivity extends GenericListActivity {
    /**
     * onActivityResult acts only on results carrying this request code together with RESULT_OK.
     */
    public static final int REQUEST_CODE_STOP              = 42;
    // dialogs
    private ProgressDialog dialog;
    /**
     * Keeps repeated startLoading calls from stacking progress dialogs; only stopLoading clears
     * it.
     */
    private boolean        isLoading = false;
    private DeparturesWidgetConfig config;
    /**
     * Stays 0 when the intent has no extras at all, or becomes INVALID_APPWIDGET_ID when the
     * extras lack the id.
     */
    private int       widgetId;
    /**
     * True until the first successful connections load. The load started from onCreate therefore
     * does not pop up the destination dialog, but later reloads after a stop change do.
     */
    private boolean initialLoad = true;
    /**
     * Registered under loader id 0, both by reloadData and by the stops callbacks once stops are
     * available.
     */
    private AbstractArrayListLoaderCallbacks<Connection> connectionsCallbacks = new AbstractArrayListLoaderCallbacks<Connection>(){
        @Override
        public Loader<DatedArrayList<Connection>> buildLoader(int id, Bundle data) {
            Logger.debug("Build loader for widget : " + config);
            HashSet<String> lines = new HashSet<String>();
            // ContentManager.getStop must return the stop here, which is why reloadData loads
            // stops first when none are cached. The HashSet keeps each transporter once even if
            // several lines share it.
            for (LineTransporter item : ContentManager.getStop(config.stopId).getLines()) {
                lines.add(item.getTransporter());
            }
            return new ConnectionsLoader(DeparturesWidgetConfigActivity.this, config.stopName, lines);
        }
        @Override
        public void onSuccess(DatedArrayList<Connection> data) {
            // A fresh list replaces the previous one, so a null result leaves the adapter with no
            // destinations rather than stale ones from an older stop.
            config.availableDestinations = new ArrayList<>();
            if(data != null) {
                config.availableDestinations.addAll(data);
                Collections.sort(config.availableDestinations);
            }
            config.notifyDataSetChanged();
            stopLoading();
            if(initialLoad == false && config.filter){
                config.showDestinationDialog();
            }
            initialLoad = false;
        }
        @Override
        public void onFinish(Loader<DatedArrayList<Connection>> loader) {
            stopLoading();
        }
    };
    private AbstractArrayListLoaderCallbacks<LineColor> lineColorsCallbacks = new AbstractArrayListLoaderCallbacks<LineColor>() {
        @Override
        public Loader<DatedArrayList<LineColor>> buildLoader(int id, Bundle data)
        {
            return new LineColorsLoader(DeparturesWidgetConfigActivity.this);
        }
        @Override
        public void onSuccess(DatedArrayList<LineColor> data)
        {
            // The colours are not kept here; refreshing the adapter lets rows redraw with whatever
            // colours the loader made available.
            config.notifyDataSetChanged();
        }
    };

    private AbstractArrayListLoaderCallbacks<Stop> stopsCallbacks = new AbstractArrayListLoaderCallbacks<Stop>(){
        @Override
        public Loader<DatedArrayList<Stop>> buildLoader(int id, Bundle data) {
            return new StopsLoader(DeparturesWidgetConfigActivity.this);
        }
        @Override
        public void onSuccess(DatedArrayList<Stop> data) {
        }

        @Override
        public void onFinish(Loader<DatedArrayList<Stop>> loader){
            // The connections loader needs the stops, so it is started once they are loaded
            getSupportLoaderManager().initLoader(0, null, connectionsCallbacks);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        config = new DeparturesWidgetConfig(this, widgetId);
        getListView().setAdapter(config);
        // Without filtering there are no destinations to offer, so nothing is loaded at startup.
        if(config.filter){
            reloadData();
        }
    }

    @Override
    protected void onPause() {
        // Dismissing here keeps the dialog window from outliving the paused screen. Nulling it
        // makes the next startLoading build a new dialog.
        if (dialog!=null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onPause();
    }
    private ProgressDialog newProgress() {
        // The dialog is indeterminate and can be cancelled by the user.
        return ProgressDialog.show(this, getLoadingDialogTitle(), getLoadingDialogMessage(), true, true);
    }

    public String getLoadingDialogTitle(){
        return getResources().getString(R.string.loading_default_title);
    }

    public String getLoadingDialogMessage(){
        return getResources().getString(R.string.loading_default_message);
    }

    @Override
    public List<Integer> getMenuXmls()
    {
        // Adds the validate action to whatever menus the parent activity already declares.
        List<Integer> menus = super.getMenuXmls();
        menus.add(R.menu.validate);
        return menus;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.validate) {
            confirm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_STOP && resultCode == Activity.RESULT_OK) {
            String stopId = data.getStringExtra("stopID");
            String locationName = data.getStringExtra("stopName");

            ContentManager.getStop(stopId);
            AnalyticsManager.reportEvent(this,  "WidgetConfig", new String[]{stopId});
            config.setStop(stopId, locationName);
            if(config.filter){
                // Destinations picked for the previous stop do not apply to the new one, so they
                // are cleared before reloading.
                config.destinations = new ArrayList<>();
                reloadData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like validate: it saves the current choice instead of discarding it.
        confirm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Go back to the home screen, unless the screen is only recreated for a configuration change
        if (isChangingConfigurations()) return;
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    private void confirm(){
        // With no stop chosen there is nothing to display, so the widget setup is reported as
        // cancelled.
        if (config.stopId==null) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            config.save();
            Intent tmpIntent = new Intent();
            tmpIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(Activity.RESULT_OK, tmpIntent);
            // Redraws existing widgets so the saved configuration shows at once.
            DeparturesWidget.updateAll(getApplicationContext());
        }
        finish();
    }

    @Override
    public void onListItemClicked(int position)
    {
        // No view is available here, so null is passed and the position doubles as the item id.
        config.onItemClick(null, null, position, position);
    }

    @Override
    public String getActivityTitle()
    {
        return this.getString(R.string.widget_configure);
    }

    @Override
    public Intent getUpIntent() {
        return null;
    }


    public void startLoading(){
        if(!isLoading){
            isLoading = true;
            if(dialog != null){
                dialog.show();
            } else {
                dialog = newProgress();
            }
        }
    }

    public void reloadData(){
        if(config.stopName != null){
            // Loading the data (stops and destinations)
            startLoading();
            // With stops cached, restartLoader forces a fresh connections load even if loader 0
            // already holds data for a previous stop. Otherwise stops load under id 1, and their
            // onFinish starts the connections.
            if (ContentManager.hasStops()){
                getSupportLoaderManager().restartLoader(0, null,  connectionsCallbacks);
            } else {
                getSupportLoaderManager().initLoader(1, null, stopsCallbacks);
            }
            // initLoader with id 2 loads line colours once; later reloads reuse that loader.
            getSupportLoaderManager().initLoader(2, null, lineColorsCallbacks);
        }
    }
    public void stopLoading(){
        isLoading = false;
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }
}
