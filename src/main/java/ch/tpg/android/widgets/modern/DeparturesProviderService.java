/*
 * Hosts the departures widget's list. The system calls onGetViewFactory with each widget's intent
 * and gets a DepartureListFactory that reads the widget id from INTENT_EXTRA_WIDGET_ID. While the
 * service lives, a line colour loader runs from onCreate until onDestroy destroys it; its success
 * callback does nothing here.
 */
package ch.tpg.android.widgets.modern;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.RemoteViewsService;

import ch.tpg.android.lines.LineColor;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.LineColorsLoader;

@TargetApi(11)
public class DeparturesProviderService extends RemoteViewsService
{
    public static final String INTENT_EXTRA_WIDGET_ID   = "INTENT_EXTRA_WIDGET_ID";
    public static final String INTENT_EXTRA_STOP_IP   = "INTENT_EXTRA_STOP_IP";

    private AbstractArrayListLoaderCallbacks<LineColor> lineColorsCallbacks = new AbstractArrayListLoaderCallbacks<LineColor>() {
        @Override
        public Loader<DatedArrayList<LineColor>> buildLoader(int id, Bundle data)
        {
            return new LineColorsLoader(DeparturesProviderService.this);
        }
        @Override
        public void onSuccess(DatedArrayList<LineColor> data)
        {
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Started through the static helper, since a service has no LoaderManager of its own.
        AbstractArrayListLoaderCallbacks.initLoader(0, null,  lineColorsCallbacks);
    }

    @Override
    public void onDestroy()
    {
        // Destroying the callbacks before the service ends stops the loader from running against a
        // dead service.
        lineColorsCallbacks.destroy();
        super.onDestroy();
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        Logger.info("onGetViewFactory");
        return new DepartureListFactory(this, intent);
    }
}
