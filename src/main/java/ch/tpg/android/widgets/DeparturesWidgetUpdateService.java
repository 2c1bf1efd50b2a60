/*
 * Refreshes departures widgets on a repeating alarm for as long as any widget still asks for
 * updates. Each start runs one pass over the small, medium and large widget ids and records
 * whether any updateData call returned true. If any did, an RTC alarm restarts this service 30
 * seconds later; if none did, the alarm is cancelled and the service stops, and onDestroy redraws
 * all widgets. The same request code and intent are used to set and to cancel the alarm, so only
 * one pending update exists at a time.
 */
package ch.tpg.android.widgets;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.Loader;

import ch.tpg.android.lines.LineColor;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.LineColorsLoader;
import ch.tpg.android.widgets.modern.DeparturesWidget;
import ch.tpg.android.widgets.modern.DeparturesWidgetLarge;
import ch.tpg.android.widgets.modern.DeparturesWidgetMedium;
import ch.tpg.android.widgets.modern.DeparturesWidgetSmall;

import java.util.Date;

public class DeparturesWidgetUpdateService extends Service {

    // 30 seconds
    public static final long DEFAULT_UPDATE_DELAY = 30 * 1000;
    // 10 minutes
    public static final long DEFAULT_UPDATE_PERIOD = 600 * 1000;
    // ID for the PendingIntent
    private static final int INTENT_ID = 424242;

    public static PendingIntent getPendingIntentUpdate(Context context, Integer widgetId) {
        return PendingIntent.getService(context, INTENT_ID,
                getUpdateServiceIntent(context, widgetId),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public static Intent getUpdateServiceIntent(Context context, Integer widgetId) {
        Intent updateService = new Intent(context, DeparturesWidgetUpdateService.class);
        updateService.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // With a null id the extra is left out, so onStartCommand reads -1 and skips
        // startUpdating; alarm-driven runs take this path. PendingIntent matching ignores extras,
        // so the null-id intent used by stopUpdate also matches one that carried an id.
        if(widgetId != null) {
            updateService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }
        return updateService;
    }

    /**
     * When we launch the service, try to get line colors
     */
    private AbstractArrayListLoaderCallbacks<LineColor> lineColorsCallbacks = new AbstractArrayListLoaderCallbacks<LineColor>(){
        @Override
        public Loader<DatedArrayList<LineColor>> buildLoader(int id, Bundle args) {
            return new LineColorsLoader(DeparturesWidgetUpdateService.this);
        }

        @Override
        public void onSuccess(DatedArrayList<LineColor> data) {}
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // -1 stands for a null intent (sticky restart) or a missing extra.
        int widgetId = intent != null ? intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) : -1;

        if(widgetId != -1) {
            DeparturesWidget.startUpdating(this.getApplicationContext(), widgetId);
        }

        // Get the LineColors
        AbstractArrayListLoaderCallbacks.initLoader(0, null, lineColorsCallbacks);

        updateTask();

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Release the line colors loader
        lineColorsCallbacks.destroy();

        // Refresh all widgets
        DeparturesWidget.updateAll(getApplicationContext());
    }

    /**
     * A single update task
     */
    private void updateTask() {
        Logger.debug("Widgets update task");
        int[] widgetIds;
        // Becomes true if at least one widget of any size reports that it needs more updates.
        boolean update = false;

        // We update each type of widget
        // Small widgets
        widgetIds = DeparturesWidgetSmall.getWidgetIds(getApplicationContext());
        for(int widgetId : widgetIds) {
            if(DeparturesWidget.updateData(getApplicationContext(), widgetId)) {
                update = true;
            }
        }

        // Medium
        widgetIds = DeparturesWidgetMedium.getWidgetIds(getApplicationContext());
        for(int widgetId : widgetIds) {
            if(DeparturesWidget.updateData(getApplicationContext(), widgetId)) {
                update = true;
            }
        }

        // Large widgets
        widgetIds = DeparturesWidgetLarge.getWidgetIds(getApplicationContext());
        for(int widgetId : widgetIds) {
            if(DeparturesWidget.updateData(getApplicationContext(), widgetId)) {
                update = true;
            }
        }

        // Choosing between another alarm and stopping is what ends the cycle once no widget
        // returns true.
        if(update) {
            // We keep the update task alive
            this.planNextUpdate();

        }else {
            // Stop the automatic update
            this.stopUpdate();
            // After the alarm is cancelled, stopSelf triggers onDestroy, which releases the loader
            // and redraws all widgets.
            this.stopSelf();
        }
    }

    public void planNextUpdate() {
        // Wall-clock time of the next pass; for example, if it is now 1,000,000 ms, the alarm is
        // set for 1,030,000 ms.
        long nextUpdate = System.currentTimeMillis() + DEFAULT_UPDATE_DELAY;

        Logger.debug("Widget next update : " + new Date(nextUpdate));

        // Plan the next update
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm does not wake a sleeping device, so the pass runs when the device next
        // wakes. Setting the shared PendingIntent again replaces any alarm already pending.
        alarmManager.set(AlarmManager.RTC, nextUpdate,
                DeparturesWidgetUpdateService.getPendingIntentUpdate(this.getApplicationContext(), null));
    }

    public void stopUpdate() {
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // Cancels through the same request code and intent as planNextUpdate; extras play no part
        // in the match.
        alarmManager.cancel(DeparturesWidgetUpdateService.getPendingIntentUpdate(this.getApplicationContext(), null));
    }


    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The whole running-service list is scanned, and this service is matched by its class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DeparturesWidgetUpdateService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
