/*
 * Supplies the rows of the departures widget's list. The factory reads the widget id from its
 * intent and loads that widget's DeparturesWidgetConfig. On each refresh, onDataSetChanged reloads
 * the config, fetches the next departures synchronously and stores them through update, which
 * drops entries without a line. It then partially updates the widget header with the last-update
 * time, or a blank date when nothing came back. getViewAt draws each departure as a row with a
 * line badge, arrow, destination, wait time or icon, PMR and perturbation icons, and a click
 * intent for ThermometerActivity. A static flag shared by all factories limits restore-activity
 * launches when drawing throws SecurityException.
 */
package ch.tpg.android.widgets.modern;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import ch.tpg.android.Parameters;
import ch.tpg.android.R;
import ch.tpg.android.departures.Departure;
import ch.tpg.android.lines.LineArrowView;
import ch.tpg.android.lines.LineView;
import ch.tpg.android.thermometer.ThermometerActivity;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TalkBackHelper;
import ch.tpg.android.webservice.loaders.NextDeparturesLoader;
import ch.tpg.android.widgets.InvisibleWidgetRestoreActivity;
import ch.tpg.android.widgets.config.DeparturesWidgetConfig;

import java.util.ArrayList;
import java.util.Iterator;

@TargetApi(11)
public class DepartureListFactory extends AbstractListFactory<Departure>
{
    /**
     * Set to -1 when the intent lacks the widget id extra; onDataSetChanged then loads nothing.
     */
    private int widgetId;
    private DeparturesWidgetConfig          config;

    public DepartureListFactory(Context context, Intent intent)
    {
        super(context);
        if (intent!=null) {
            widgetId = intent.getIntExtra(DeparturesProviderService.INTENT_EXTRA_WIDGET_ID, -1);
            config = new DeparturesWidgetConfig(context, widgetId);
        }

    }
    
    @Override
    public void onCreate()
    {
        Logger.debug("DepartureListFactory onCreate");
    }

    @Override
    public void update(ArrayList<Departure> data) {

        // remove the items without a line
        if(data != null) {
            // Removing through the iterator avoids the ConcurrentModificationException a for-each
            // removal would throw.
            for (Iterator<Departure> iterator = data.iterator(); iterator.hasNext(); ) {
                Departure item = iterator.next();
                if (item == null || item.getLine() == null) {
                    iterator.remove();
                }
            }
        }

        // A null list is passed on unchanged.
        super.update(data);
    }


    @SuppressLint("NewApi")
    @Override
    public RemoteViews getViewAt(int position)
    {
        Departure departure = getItem(position);
        RemoteViews rv = inflate(R.layout.widget_departure_item);

        // Rows whose data has no line get the bare item layout, with nothing filled in and no
        // click action.
        if (departure == null || departure.getLine() == null) {
            return rv;
        }

        // The platform merges this fill-in intent with the collection's pending intent template,
        // so each row opens the thermometer for its own departure.
        rv.setOnClickFillInIntent(R.id.nextdepartures_cell, getIntentItemThermometer(departure));

        // line view
        LineView lineView = new LineView(getContext());
        lineView.init(1);

        // Drawing the line bitmap is the step expected to raise SecurityException, so it is
        // isolated in this try.
        try {
            lineView.updateLine(departure.getLine());
            rv.setImageViewBitmap(R.id.nextdepartures_cell_line, lineView.getBitmap());
        }
        catch(SecurityException e ){


            Logger.error("SecurityException: " + e.getMessage());

            // send the user to the restore activity
            if(!isLaunchingActivityToAvoidSecurityException){
                isLaunchingActivityToAvoidSecurityException = true;
                Intent i = new Intent(getContext(), InvisibleWidgetRestoreActivity.class);
                // NEW_TASK is required because the activity is started from a non-activity
                // context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }

            // The failing row shows the unavailable layout instead of a half-filled one.
            return inflate(R.layout.widget_departure_unavailable);
        }

        isLaunchingActivityToAvoidSecurityException = false;

        // line arrow view
        LineArrowView arrowView = new LineArrowView(getContext());
        arrowView.init(1);
        arrowView.updateLine(departure.getLine());
        rv.setImageViewBitmap(R.id.nextdepartures_cell_line_arrow, arrowView.getBitmap());

        // headsign
        rv.setTextViewText(R.id.nextdepartures_cell_destination, departure.getDestination());

        // arrivalDuration
        if(departure.getArrivalDuration() != null && !departure.getArrivalDuration().equals("no more") && !departure.getArrivalDuration().equals(""))
        {
            if (!departure.getArrivalDuration().equals("0") && !departure.getArrivalDuration().equals("00"))
            {
                rv.setViewVisibility(R.id.nextdepartures_cell_duration_image, View.GONE);
                rv.setViewVisibility(R.id.nextdepartures_cell_duration, View.VISIBLE);

                if (departure.getArrivalDuration().contains("h"))
                {
                    // durations with hours are displayed as they are
                    rv.setTextViewText(R.id.nextdepartures_cell_duration, departure.getArrivalDuration());
                }
                else // less than 1 hour
                {
                    // 12' for example, and adding ~ if the departure is unreliable.
                    rv.setTextViewText(R.id.nextdepartures_cell_duration, (departure.isUnreliable() ? "~" : "") + departure.getArrivalDuration() + "'");
                }
            }
            else
            {
                rv.setViewVisibility(R.id.nextdepartures_cell_duration, View.GONE);
                rv.setViewVisibility(R.id.nextdepartures_cell_duration_image, View.VISIBLE);
                rv.setImageViewResource(R.id.nextdepartures_cell_duration_image, R.drawable.now);
            }
        }
        else
        {
            rv.setViewVisibility(R.id.nextdepartures_cell_duration, View.GONE);
            rv.setViewVisibility(R.id.nextdepartures_cell_duration_image, View.VISIBLE);
            rv.setImageViewResource(R.id.nextdepartures_cell_duration_image, R.drawable.no_more);
        }

        // PMR
        if (departure.isPMR() && Parameters.isPmrOn(getContext())) {
            rv.setViewVisibility(R.id.nextdepartures_cell_pmr_image,View.VISIBLE);
        }
        else
        {
            rv.setViewVisibility(R.id.nextdepartures_cell_pmr_image,View.INVISIBLE);
        }


        // perturbation
        if (departure.isPerturbated())
            rv.setViewVisibility(R.id.nextdepartures_cell_perturbation_image, View.VISIBLE);
        else
            rv.setViewVisibility(R.id.nextdepartures_cell_perturbation_image, View.GONE);



        // TalkBack description
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            rv.setContentDescription(R.id.nextdepartures_cell_destination, TalkBackHelper.getDepartureToText(getContext(), departure));
        }

        return rv;
    }

    @Override
    public void onDataSetChanged()
    {
        // Data Setup
        Logger.debug("Widget onDataSetChanged");
        // With no stop configured or no widget id, the previous rows and header are left as they
        // are.
        if (config.getStopId() == null || widgetId == -1) {
            return;
        }

        // Loading latest config in case it has changed
        config.load();
        NextDeparturesLoader loader = new NextDeparturesLoader(getContext(), config.getStopId(), config.destinations);
        loader.setForceHistory(true);
        // The load runs synchronously; onDataSetChanged is where a RemoteViewsFactory may do
        // blocking work.
        NextDeparturesLoader.Departures departures = loader.loadInBackground();
        if(departures!=null){
            Logger.debug("Widget data : " + departures.stopName + " > " + departures.size());
        }
        // On a null or empty result, update is not called, so the old rows stay while the date is
        // blanked.
        if (departures != null && !departures.isEmpty()) {
            update(departures);

            RemoteViews rv = new RemoteViews(getContext().getPackageName(), R.layout.widget_departure_base_modern);

            rv.setTextViewText(R.id.widget_update_date,getContext().getResources().getString(R.string.widget_last_update, departures.getHeure()));

            Logger.debug("Heure : " + departures.getHeure());

            rv.setViewVisibility(R.id.widget_progressBar_Manual, View.GONE);
            rv.setViewVisibility(R.id.widget_refresh_button, View.VISIBLE);

            rv.setViewVisibility(R.id.widget_progress_bottom, View.GONE);
            rv.setViewVisibility(R.id.widget_update_date, View.VISIBLE);


            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());

            // A partial update changes only the header views set here and keeps the rest of the
            // widget intact.
            appWidgetManager.partiallyUpdateAppWidget(widgetId, rv);
        }
        else
        {
            RemoteViews rv = new RemoteViews(getContext().getPackageName(), R.layout.widget_departure_base_modern);

            rv.setTextViewText(R.id.widget_update_date, "");

            rv.setViewVisibility(R.id.widget_progressBar_Manual, View.GONE);
            rv.setViewVisibility(R.id.widget_refresh_button, View.VISIBLE);

            rv.setViewVisibility(R.id.widget_progress_bottom, View.GONE);

            AppWidgetManager.getInstance(getContext()).partiallyUpdateAppWidget(widgetId, rv);
        }
    }

    public Intent getIntentItemThermometer(Departure departure) {



        Bundle extras = new Bundle();
        Intent intent = new Intent(getContext(), ThermometerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("stopName",config.getStopName());
        intent.putExtra("stopID",config.getStopId());

        intent.putExtra("departureLine",departure.getLine());
        intent.putExtra("departureDestination",departure.getDestination());
        intent.putExtra("departureDestinationMaj", departure.getDestinationMaj());
        intent.putExtra("departureHoraireRef",departure.getHoraireRef());


        // The bundle is empty, so this adds no extras.
        intent.putExtras(extras);

        return intent;
    }

    private static boolean isLaunchingActivityToAvoidSecurityException = false;
}
