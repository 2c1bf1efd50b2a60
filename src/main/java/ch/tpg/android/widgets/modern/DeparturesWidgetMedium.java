/*
 * Gives other code a way to find and redraw the medium-size widgets through the shared onUpdate of
 * DeparturesWidget. The static helpers in that base class call these methods alongside the small
 * and large ones.
 */
package ch.tpg.android.widgets.modern;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Implementation of App Widget functionality.
 */
public class DeparturesWidgetMedium extends DeparturesWidget
{

    /**
     * For convenience
     */
    public static int[] getWidgetIds(Context context)
    {
        // The component name ties the query to this class, so the ids returned are only the medium
        // widgets.
        return AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context,
                        DeparturesWidgetMedium.class));
    }

    /**
     * For convenience
     */
    public static void updateWidget(Context context, int widgetId)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The lone id is wrapped in a one-element array to fit onUpdate's signature.
        new DeparturesWidgetMedium().onUpdate(context, appWidgetManager,
                new int[]{widgetId});
    }

    /**
     * For convenience
     */
    public static void updateAllWidgets(Context context)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                DeparturesWidgetMedium.class));
        // An empty id array, when no medium widget is placed, leaves onUpdate's loop with nothing
        // to do.
        new DeparturesWidgetMedium().onUpdate(context, appWidgetManager,
                widgetIds);
    }
}
