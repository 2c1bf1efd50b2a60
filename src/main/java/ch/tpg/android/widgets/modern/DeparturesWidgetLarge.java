/*
 * Lists and redraws the large-size widgets from code outside the widget framework by reusing the
 * inherited onUpdate. DeparturesWidget's updateAll and its start and stop helpers call these
 * methods once for each widget size in turn.
 */
package ch.tpg.android.widgets.modern;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Implementation of App Widget functionality.
 */
public class DeparturesWidgetLarge extends DeparturesWidget
{

    /**
     * For convenience
     */
    public static int[] getWidgetIds(Context context)
    {
        // Asks only for ids bound to this provider class, so large widgets never turn up in the
        // medium or small id lists.
        return AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context,
                        DeparturesWidgetLarge.class));
    }

    /**
     * For convenience
     */
    public static void updateWidget(Context context, int widgetId)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A new instance works here because the inherited onUpdate reads no instance fields.
        new DeparturesWidgetLarge().onUpdate(context, appWidgetManager,
                new int[]{widgetId});
    }

    /**
     * For convenience
     */
    public static void updateAllWidgets(Context context)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                DeparturesWidgetLarge.class));
        // If no large widget is placed, the id array is empty and onUpdate draws nothing.
        new DeparturesWidgetLarge().onUpdate(context, appWidgetManager,
                widgetIds);
    }
}
