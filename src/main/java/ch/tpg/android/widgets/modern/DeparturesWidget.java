package ch.tpg.android.widgets.modern;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.RemoteViews;

import ch.tpg.android.R;
import ch.tpg.android.departures.Departure;
import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.thermometer.ThermometerActivity;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.NetworkUtils;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.NextDeparturesLoader;
import ch.tpg.android.widgets.DeparturesWidgetManualUpdateService;
import ch.tpg.android.widgets.DeparturesWidgetUpdateService;
import ch.tpg.android.widgets.config.DeparturesWidgetConfig;
import ch.tpg.android.widgets.config.DeparturesWidgetConfigActivity;

/**
 * Implementation of App Widget functionality.
 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class DeparturesWidget extends AppWidgetProvider {

  /**
   * Builds a new DeparturesWidgetConfig for the widget on every call. Callers that read and then
   * change state work on separate config objects.
   */
  public static DeparturesWidgetConfig getConfig(Context context,
                                                 int widgetID) {
    return new DeparturesWidgetConfig(context, widgetID);
  }

  /**
   * This method turns off automatic updating for all the widgets.
   */
  public static void stopUpdatingAll(Context context) {
    // Each size is its own provider component with its own list of ids, so all three lists are
    // walked. Missing one size would leave those widgets updating.
    for (int widgetId : DeparturesWidgetSmall.getWidgetIds(context)) {
      stopUpdating(context, widgetId);
    }
    for (int widgetId : DeparturesWidgetMedium.getWidgetIds(context)) {
      stopUpdating(context, widgetId);
    }
    for (int widgetId : DeparturesWidgetLarge.getWidgetIds(context)) {
      stopUpdating(context, widgetId);
    }
  }

  /**
   * This method turns off automatic updating for the given widget.
   */
  public static void stopUpdating(Context context, int widgetId) {
    getConfig(context, widgetId).stopUpdating();
  }

  /**
   * Updates all small, medium and large widgets.
   */
  public static void updateAll(Context context) {
    DeparturesWidgetSmall.updateAllWidgets(context);
    DeparturesWidgetMedium.updateAllWidgets(context);
    DeparturesWidgetLarge.updateAllWidgets(context);
  }

  /**
   * This method turns on automatic updating for all the widgets.
   */
  public static void startUpdatingAll(Context context) {
    for (int widgetId : DeparturesWidgetSmall.getWidgetIds(context)) {
      startUpdating(context, widgetId);
    }
    for (int widgetId : DeparturesWidgetMedium.getWidgetIds(context)) {
      startUpdating(context, widgetId);
    }
    for (int widgetId : DeparturesWidgetLarge.getWidgetIds(context)) {
      startUpdating(context, widgetId);
    }
  }

  /**
   * This method turns on automatic updating for the given widget.
   */
  public static void startUpdating(Context context, int widgetId) {
    getConfig(context, widgetId).startUpdating();
  }

  /**
   * This methods is called when the widget is going to be updated. It
   * updates the whole widget UI.
   */
  public void onUpdate(final Context context, AppWidgetManager appWidgetManager,
                       int[] appWidgetIds) {
    Logger.debug("Widget onUpdate");
    super.onUpdate(context, appWidgetManager, appWidgetIds);

    // go trough all given widgets
    for (int appWidgetId : appWidgetIds) {


      // The progress indicators are pushed first as a partial update. getWidgetView below runs the
      // departure load on this thread, so the spinners show while it runs.
      RemoteViews newView =
          new RemoteViews(context
              .getPackageName(),
              R.layout.widget_departure_base_modern
          );

      newView.setViewVisibility(R.id.widget_progress_bottom, View.VISIBLE);
      newView.setViewVisibility(R.id.widget_update_date, View.GONE);

      newView.setViewVisibility(R.id.widget_progressBar_Manual, View.VISIBLE);
      newView.setViewVisibility(R.id.widget_refresh_button, View.GONE);

      // A partial update only changes the views it touches, so the rest of the widget stays on
      // screen until the full update replaces it.
      AppWidgetManager
          .getInstance(context)
          .partiallyUpdateAppWidget(appWidgetId, newView);

      // update the widgets UI
      appWidgetManager.updateAppWidget(appWidgetId, getWidgetView(context,
              appWidgetManager, appWidgetId)
      );
      // force widget callback 'update'
      appWidgetManager
              .notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_listview);

    }
  }

  /**
   * This methods is called when a widget is deleted and deletes it's
   * settings
   */
  public void onDeleted(Context context, int[] appWidgetIds) {
    for (int appWidgetId : appWidgetIds) {
      // Updating is turned off while the settings still exist. Deleting first would leave
      // stopUpdating working on settings that are gone.
      stopUpdating(context, appWidgetId);
      getConfig(context, appWidgetId).delete();
    }
  }

  /**
   * This methods is called when the first ever widget is added to this home
   * screen
   */
  public void onEnabled(Context context) {
  }


  /**
   * This methods is called when the last widget is removed from this home
   * screen
   */
  public void onDisabled(Context context) {
  }

  /**
   * This methods initializes loader callbacks to fetch data for a given
   * widget.
   *
   * @param context  the context to find the loader manager from
   * @param widgetId to load data for
   * @return true if widget is currently updating, false otherwise
   */
  public static boolean updateData(final Context context, int widgetId) {
    // Nothing is loaded when updating is off, and the method returns false.
    DeparturesWidgetConfig config = getConfig(context, widgetId);

    if (config.isUpdating()) {
      // The widget id is used as the loader id, so each widget has its own loader slot.
      AbstractArrayListLoaderCallbacks.initLoader(widgetId, null,
          new DeparturesWidgetCallbacks(context, config.stopId, widgetId)
      );
      return true;
    }

    return false;
  }

  /**
   * This inner class is specific for callback that will be used for widgets
   */
  private static class DeparturesWidgetCallbacks
      extends AbstractArrayListLoaderCallbacks<Departure> {

    private Context context;
    private String stopId;
    private int widgetId;

    public DeparturesWidgetCallbacks(Context context, String stopId,
                                     int widgetId) {
      this.context = context;
      this.stopId = stopId;
      this.widgetId = widgetId;
    }

    @Override
    public Loader<DatedArrayList<Departure>> buildLoader(
        int id, Bundle args) {
      // The id and args are ignored. The stop id comes from the constructor.
      return new NextDeparturesLoader(context, this.stopId);
    }

    @Override
    public void onSuccess(DatedArrayList<Departure> list) {
      Logger.debug("DeparturesWidgetCallbacks onSuccess : " + list.size());
    }

    /**
     * Refreshes every widget of every size, not only widgetId, once the load ends.
     */
    @Override
    public void onFinish(Loader<DatedArrayList<Departure>> loader) {
      // force widgets update
      DeparturesWidget.updateAll(context);
      destroy();
    }
  }

  /**
   * Builds a widget display, based on current timestamp and data loaded from
   * webservice
   */
  public static RemoteViews getWidgetView(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int widgetId) {

    // This may block. loadInBackground is called directly, so the network or history read runs on
    // the caller's thread.
    Logger.debug("getWidgetView");

    RemoteViews newView = new RemoteViews(context
        .getPackageName(), R.layout.widget_departure_base_modern
    );

    DeparturesWidgetConfig config = getConfig(context, widgetId);

    final boolean updating = config.isUpdating();

    // add button listeners (will be valid for all displays)
    newView.setOnClickPendingIntent(R.id.widget_config_button,
        getPendingIntentConfig(context, widgetId)
    );
    newView.setOnClickPendingIntent(R.id.widget_refresh_button,
            getPendingIntentUpdateManual(context, widgetId)
    );

    final Intent thermoIntent = new Intent(context,
            ThermometerActivity.class
    );
    // Brings an existing ThermometerActivity to the front instead of starting another one.
    thermoIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    // Request code 0 with FLAG_UPDATE_CURRENT gives one shared template. List rows add their own
    // fill-in extras to it.
    final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
            thermoIntent, PendingIntent.FLAG_UPDATE_CURRENT
    );
    newView.setPendingIntentTemplate(R.id.widget_listview, pendingIntent);


    // A null stop id means the widget has not been configured yet, so the pick-stop message is
    // shown.
    if (config.getStopId() != null) {
      Logger.debug("Widget : stopId " + config.getStopId());

      newView.setTextViewText(R.id.widget_title, config.getStopName());
      newView.setOnClickPendingIntent(R.id.widget_title,
          getPendingIntentDepartures(context, config.getStopId(),
              config.getStopName()
          )
      );

      boolean connected = NetworkUtils.networkConnectionAvailable(context);
      // There are three states: updating and online loads data, updating and offline shows an
      // error, and not updating asks the user to start updates.
      if (updating && connected) {

        newView.setViewVisibility(R.id.widget_content, View.GONE);
        newView.setViewVisibility(R.id.widget_listview, View.GONE);
        newView.setViewVisibility(R.id.widget_progress, View.VISIBLE);


        final NextDeparturesLoader loader = new NextDeparturesLoader(context,
            config.getStopId(), config.destinations
        );
        loader.setForceHistory(true);
        final NextDeparturesLoader.Departures data = loader.loadInBackground();
        // With no data the timestamp is 0, so the age check below always fails.
        long data_timestamp = data == null ?
                0 :
                data.getLocalTimestamp();


        // true if data are refreshed when this method is called
        boolean dataPresent = false;
        // accepted data age = 30 seconds
        final long expectedInterval = 30 * 1000;

        // Data stamped at T is accepted while now is at most T + 30000 ms. Data stamped at T and
        // read at T + 31000 ms counts as stale.
        if (data_timestamp + expectedInterval >= System.currentTimeMillis()) {
          dataPresent = true;
        }


          // first we check that data are available
          if (data != null && !data.isEmpty() && dataPresent) {

            Intent svcIntent = new Intent(context,
                    DeparturesProviderService.class
            );
            // Add the app widget ID to the intent extras.
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            svcIntent.putExtra("INTENT_EXTRA_STOP_IP",
                    config.getStopId()
            );
            svcIntent.putExtra("INTENT_EXTRA_WIDGET_ID", widgetId
            );
            // unique data URI so each widget gets its own list adapter
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // Intent comparison ignores extras, so the data URI set above is what keeps one
            // widget's adapter apart from another's.
            newView.setRemoteAdapter(R.id.widget_listview, svcIntent);

            newView.setViewVisibility(R.id.widget_progress, View.GONE);
            newView.setViewVisibility(R.id.widget_listview, View.VISIBLE);
        }

      } else if (updating && !connected) {
        // update is pending but connection not present => error message
        newView.setViewVisibility(R.id.widget_content, View.VISIBLE);
        newView.setViewVisibility(R.id.widget_listview, View.GONE);
        newView.setViewVisibility(R.id.widget_progress_bottom, View.GONE);
        newView.setViewVisibility(R.id.widget_progress, View.GONE);
        // Old child views are cleared before the error view is added, so repeated updates do not
        // stack messages.
        newView.removeAllViews(R.id.widget_content);
        newView.setTextViewText(R.id.widget_update_date, " ");
        newView.addView(R.id.widget_content,
            getErrorView(context, widgetId)
        );
      } else {

        // Updating is off, so the refresh controls are hidden and the prompt to start updates is
        // shown.
        newView.setViewVisibility(R.id.widget_content, View.VISIBLE);
        newView.setViewVisibility(R.id.widget_listview, View.GONE);
        newView.removeAllViews(R.id.widget_content);
        newView.setTextViewText(R.id.widget_update_date, " ");
          newView.setViewVisibility(R.id.widget_progressBar_Manual, View.GONE);
          newView.setViewVisibility(R.id.widget_progress_bottom, View.INVISIBLE);
          newView.setViewVisibility(R.id.widget_refresh_button, View.INVISIBLE);
          newView.setViewVisibility(R.id.widget_update_date, View.VISIBLE);
        newView.addView(R.id.widget_content,
            getUpdateView(context, widgetId)
        );
      }

    } else {

      // configuration not complete yet => pick stop message
      newView.setViewVisibility(R.id.widget_content, View.VISIBLE);
      newView.setViewVisibility(R.id.widget_listview, View.GONE);
      // Old child views are cleared before the pick-stop view is added, so repeated updates do not
      // stack messages.
      newView.removeAllViews(R.id.widget_content);
      newView.setTextViewText(R.id.widget_update_date, "");
      newView.setTextViewText(R.id.widget_title, "");
      newView.addView(R.id.widget_content, getPickStopView(context, widgetId)
      );
    }

    return newView;

  }

  /**
   * Builds a widget display asking to start updating
   */
  public static RemoteViews getUpdateView(Context context, int widgetId) {
    RemoteViews newView =
        new RemoteViews(context.getPackageName(),
            R.layout.widget_departure_update
        );
    newView.setViewVisibility(R.id.widget_progressBar_Manual, View.GONE);
    newView.setViewVisibility(R.id.widget_refresh_button, View.GONE);
    // set the message
    newView.setTextViewText(R.id.widget_update_text, context.getResources()
            .getString(R.string.widget_update_message,
            10L + ""));

    // add event listener to button
    newView.setOnClickPendingIntent(R.id.widget_update_button,
        DeparturesWidgetUpdateService.getPendingIntentUpdate(context, widgetId)
    );
    return newView;
  }

  /**
   * Builds a widget welcome display (=> please configure widget first)
   */
  public static RemoteViews getPickStopView(Context context, int widgetId) {
    RemoteViews newView =
        new RemoteViews(context.getPackageName(),
            R.layout.widget_departure_update
        );
    // set the message
    newView.setTextViewText(R.id.widget_update_text,
        context.getResources().getString(R.string.widget_pickstop_message)
    );

    // add event listener to button (=> PendingIntent to launch widget
    // settings)
    newView.setOnClickPendingIntent(R.id.widget_update_button,
        getPendingIntentConfig(context, widgetId)
    );
    // The update layout is reused here, with the button relabelled to open the settings.
    newView.setTextViewText(R.id.widget_update_button,
        context.getResources().getString(R.string.widget_pickstop_button)
    );
    return newView;
  }

  /**
   * Builds a widget error display (=> error message)
   */
  public static RemoteViews getErrorView(Context context, int widgetId) {
    RemoteViews newView =
        new RemoteViews(context.getPackageName(),
            R.layout.widget_departure_update
        );
    // set the message
    newView.setTextViewText(R.id.widget_update_text,
        context.getResources()
            .getString(R.string.error_webservice_connection_title)
    );
    // remove button
    newView.setViewVisibility(R.id.widget_update_button, View.GONE);
    return newView;
  }

  /**
   * Gives each PendingIntent its own request code. Otherwise FLAG_UPDATE_CURRENT would merge
   * intents that differ only in extras, and one widget's buttons could carry another's widget id.
   * The counter starts at Integer.MIN_VALUE, so the first code returned is MIN_VALUE + 1. Java int
   * overflow wraps around silently. The value resets when the process restarts.
   */
  private static int intentCounter = Integer.MIN_VALUE;

  public static int getNextIntentCounter() {
    intentCounter++;
    return intentCounter;
  }

  /**
   * @param context
   * @return PendingIntent to launch widget configuration panel
   */
  public static PendingIntent getPendingIntentConfig(Context context,
                                                     int widgetId) {
    Intent configIntent = new Intent(context,
        DeparturesWidgetConfigActivity.class
    );
    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The configure action and the widget id extra tell the config activity which widget to set
    // up.
    configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
    configIntent
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    PendingIntent configPendingIntent = PendingIntent.getActivity(context,
        getNextIntentCounter(), configIntent, PendingIntent.FLAG_UPDATE_CURRENT
    );
    return configPendingIntent;
  }

  /**
   * @param context
   * @return PendingIntent to start a manual widget update
   */
  public static PendingIntent getPendingIntentUpdateManual(Context context,
                                                      int widgetId) {
    Intent configIntent = new Intent(context,
            DeparturesWidgetManualUpdateService.class
    );
    // The widget id extra tells the manual update service which widget to refresh.
    configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    configIntent
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    PendingIntent configPendingIntent =
            PendingIntent.getService(context,
        getNextIntentCounter(), configIntent, PendingIntent.FLAG_UPDATE_CURRENT
    );
    return configPendingIntent;
  }

  /**
   * @param context
   * @return PendingIntent to launch departure list with given stop name
   */
  public static PendingIntent getPendingIntentDepartures(Context context,
                                                         String stopId,
                                                         String stopName) {
    Intent defaultIntent = new Intent(context,
        DeparturesActivity.class
    );
    defaultIntent.putExtra("stopID", stopId);
    defaultIntent
        .putExtra("stopName", stopName);
    PendingIntent pendingIntent = PendingIntent.getActivity(context,
        getNextIntentCounter(), defaultIntent,
        PendingIntent.FLAG_UPDATE_CURRENT
    );
    return pendingIntent;
  }

  /**
   * @param context
   * @return PendingIntent to launch thermometer with given departure
   */
  public static PendingIntent getPendingIntentThermo(
      Context context, String stopId, String stopName, Departure departure) {
    // departure is dereferenced below and must not be null.
    Intent thermoIntent = new Intent(context,
        ThermometerActivity.class
    );
    thermoIntent.putExtra("stopName", stopName);
    thermoIntent.putExtra("stopID", stopId);

    thermoIntent.putExtra("departureLine",
        departure.getLine()
    );
    thermoIntent.putExtra(
        "departureDestination",
        departure.getDestination()
    );
    thermoIntent.putExtra(
        "departureHoraireRef",
        departure.getHoraireRef()
    );

    PendingIntent pendingIntent = PendingIntent.getActivity(context,
        getNextIntentCounter(), thermoIntent,
        PendingIntent.FLAG_UPDATE_CURRENT
    );
    return pendingIntent;
  }
}
