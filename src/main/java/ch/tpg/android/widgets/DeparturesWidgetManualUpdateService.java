/*
 * Refreshes the data of every small, medium and large departures widget in a single pass and then
 * stops itself. onStartCommand marks the widget named in the intent as updating, if there is one.
 * It then starts the line-colors loader and runs the pass. The pass ends with stopSelf, so
 * onDestroy then releases the loader and redraws all widgets. Unlike the periodic service, this
 * pass ignores what updateData returns and never schedules another run.
 */
package ch.tpg.android.widgets;

import android.app.ActivityManager;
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

public class DeparturesWidgetManualUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and can only be started.
        return null;
    }

    /**
     * When we launch the service, try to get line colors
     */
    private AbstractArrayListLoaderCallbacks<LineColor> lineColorsCallbacks = new AbstractArrayListLoaderCallbacks<LineColor>(){
        @Override
        public Loader<DatedArrayList<LineColor>> buildLoader(int id, Bundle args) {
            return new LineColorsLoader(DeparturesWidgetManualUpdateService.this);
        }

        @Override
        public void onSuccess(DatedArrayList<LineColor> data) {}
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // -1 means "no widget": the intent is null when a sticky service is restarted, and it may
        // also lack the extra.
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
        Logger.debug("Widgets manual update task");
        int[] widgetIds;

        // Small widgets
        widgetIds = DeparturesWidgetSmall.getWidgetIds(getApplicationContext());
        // The result of updateData is not checked, so a widget that reports no change is refreshed
        // the same way.
        for(int widgetId : widgetIds) {
            DeparturesWidget.updateData(getApplicationContext(), widgetId);
        }

        // Medium
        widgetIds = DeparturesWidgetMedium.getWidgetIds(getApplicationContext());
        for(int widgetId : widgetIds) {
            DeparturesWidget.updateData(getApplicationContext(), widgetId);
        }

        // Large widgets
        widgetIds = DeparturesWidgetLarge.getWidgetIds(getApplicationContext());
        for(int widgetId : widgetIds) {
            DeparturesWidget.updateData(getApplicationContext(), widgetId);
        }

        // Do not re-launch the service
        this.stopSelf();
    }

    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE keeps the list from being cut short; services are matched by fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DeparturesWidgetManualUpdateService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
