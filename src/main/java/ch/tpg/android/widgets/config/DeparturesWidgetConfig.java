/*
 * Keeps one departures widget's settings and shows them as a list adapter for the config activity.
 * The stop id, stop name, destination filter and "updating since" time live in four
 * SharedPreferences files, each keyed by the widget id as a string. The constructor loads the
 * saved values. Taps on the rows pick a stop through StopPickerActivity, switch the filter on or
 * off, or open a dialog of destinations; each tap changes the public fields and refreshes the
 * list. Nothing is written until save is called.
 */
package ch.tpg.android.widgets.config;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.departures.Connection;
import ch.tpg.android.departures.Destination;
import ch.tpg.android.departures.DestinationsListAdapter;
import ch.tpg.android.stopslist.StopPickerActivity;
import ch.tpg.android.templateactivities.TpgDialogBuilder;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.SharedPreferencesHelper;
import ch.tpg.android.widgets.DeparturesWidgetUpdateService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeparturesWidgetConfig extends BaseAdapter implements AdapterView.OnItemClickListener{
    /**
     * Each constant names a separate preference file; within each, the key is widgetIdStr.
     */
    private static final String SHARED_PREFERENCES_DEPARTURES_WIDGET_STOP_ID = "SHARED_PREFERENCES_DEPARTURES_WIDGET_STOP_ID";
    private static final String SHARED_PREFERENCES_DEPARTURES_WIDGET_STOP_NAME = "SHARED_PREFERENCES_DEPARTURES_WIDGET_STOP_NAME";
    private static final String SHARED_PREFERENCES_DEPARTURES_WIDGET_DESTINATIONS = "SHARED_PREFERENCES_DEPARTURES_WIDGET_DESTINATIONS";
    private static final String SHARED_PREFERENCES_DEPARTURES_WIDGET_UPDATING = "SHARED_PREFERENCES_DEPARTURES_WIDGET_UPDATING";

    /**
     * Position 1 uses the checkbox layout; positions 0 and 2 share the simple one.
     */
    private static final int VIEW_TYPE_SIMPLE = 0;
    private static final int VIEW_TYPE_CHECKBOX = 1;

    /**
     * Null when the context is not the config activity, in which case reloadData is skipped.
     */
    private DeparturesWidgetConfigActivity activity;
    private Context context;
    private String widgetIdStr;

    public String stopId;
    public String stopName;
    /**
     * Not stored by save; load sets it back to true whenever at least one destination was saved.
     */
    public boolean filter = false;
    public ArrayList<Destination> destinations;
    // all available destinations for current stop
    public ArrayList<Destination> availableDestinations;

    public DeparturesWidgetConfig(Context context, int widgetId) {
        if(context instanceof DeparturesWidgetConfigActivity) {
            this.activity = (DeparturesWidgetConfigActivity) context;
        }
        this.context = context;
        this.widgetIdStr = String.valueOf(widgetId);

        load();
    }

    public String getStopId() { return stopId; }
    public String getStopName() { return stopName; }
    public boolean isFiltered() { return filter; }

    /*
     * Parse destinations to a string (only Connections at the moment)
     */
    public static String destinationsToString(ArrayList<Destination> destinations) {
        if (destinations != null && !destinations.isEmpty()) {
            StringBuilder destinationsConfig = new StringBuilder();

            for (Destination destination : destinations) {
                // Special case: we store only Connections
                if (destination instanceof Connection) {
                    Connection connection = (Connection) destination;
                    // we separate items by a ";"
                    if (destinationsConfig.length() > 0) {
                        destinationsConfig.append(";");
                    }
                    // we store Connections with a JSONObject
                    destinationsConfig.append(connection.toJSON().toString());
                }
            }
            return destinationsConfig.toString();
        }else {
            return "";
        }
    }

    /*
     * Parse destinations from a string (only Connections at the moment)
     */
    public static ArrayList<Destination> destinationsFromString(String destinationsStr) {
        // A null string (nothing saved) gives an empty list, so load can call isEmpty without a
        // null check.
        if(destinationsStr == null) {
            return new ArrayList<>();
        }

        ArrayList<Destination> result = new ArrayList<>();
        String[] destinationsJSON = destinationsStr.split(";");
        JSONObject destination;

        for(String arrivalJSON : destinationsJSON) {
            // Empty pieces, such as the single "" that splitting an empty string yields, are
            // skipped.
            if(arrivalJSON != null && arrivalJSON.length() > 0) {
                try {
                    destination = new JSONObject(arrivalJSON);
                    result.add(new Connection(destination));
                }catch(JSONException jsone) {
                    jsone.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Save config in prefs; the widget id is associated to each info
     */
    public void save() {
        // The three writes share the same widget key, so load and delete can find each value
        // again.
        SharedPreferencesHelper.setStringPreference(context.getSharedPreferences(SHARED_PREFERENCES_DEPARTURES_WIDGET_STOP_ID, Context.MODE_PRIVATE), widgetIdStr, stopId);
        SharedPreferencesHelper.setStringPreference(context.getSharedPreferences(SHARED_PREFERENCES_DEPARTURES_WIDGET_STOP_NAME, Context.MODE_PRIVATE), widgetIdStr, stopName);
        SharedPreferencesHelper.setStringPreference(context.getSharedPreferences(SHARED_PREFERENCES_DEPARTURES_WIDGET_DESTINATIONS, Context.MODE_PRIVATE), widgetIdStr, destinationsToString(destinations));
    }

    /**
     * Load config from prefs; the widget id is associated to each info
     */
    public void load() {
        this.stopId = context.getSharedPreferences(SHARED_PREFERENCES_DEPARTURES_WIDGET_STOP_ID, Context.MODE_PRIVATE).getString(widgetIdStr, null);
        this.stopName = context.getSharedPreferences(SHARED_PREFERENCES_DEPARTURES_WIDGET_STOP_NAME, Context.MODE_PRIVATE).getString(widgetIdStr, null);
        destinations = destinationsFromString(context.getSharedPreferences(SHARED_PREFERENCES_DEPARTURES_WIDGET_DESTINATIONS, Context.MODE_PRIVATE).getString(widgetIdStr, null));
        // An empty saved list turns the filter off, even if the checkbox was on when save ran.
        this.filter = !destinations.isEmpty();
    }

    /**
     * Delete widget config from prefs
     */
    public void delete() {
        SharedPreferencesHelper.removePreference(context.getSharedPreferences(SHARED_PREFERENCES_DEPARTURES_WIDGET_STOP_ID, Context.MODE_PRIVATE), widgetIdStr);
        SharedPreferencesHelper.removePreference(context.getSharedPreferences(SHARED_PREFERENCES_DEPARTURES_WIDGET_STOP_NAME, Context.MODE_PRIVATE), widgetIdStr);
        SharedPreferencesHelper.removePreference(context.getSharedPreferences(SHARED_PREFERENCES_DEPARTURES_WIDGET_DESTINATIONS, Context.MODE_PRIVATE), widgetIdStr);
    }

    /**
     * Set the new clicked stop and show it on screen
     * @param newStopId
     * @param newStopName
     */
    public void setStop(String newStopId, String newStopName) {
        // The chosen destinations are kept when the stop changes; only the list of available
        // destinations is reloaded.
        this.stopId = newStopId;
        this.stopName = newStopName;

        // reload destinations (availableDestinations)
        if(this.filter && activity != null) {
            this.activity.reloadData();
        }

        this.notifyDataSetChanged();
    }

    /**
     * Update config in prefs so a service can update the widget with new data
     */
    public void startUpdating() {
        // Stores the current time in ms; isUpdating compares this stamp with the update period.
        SharedPreferencesHelper.setLongPreference(context.getSharedPreferences(SHARED_PREFERENCES_DEPARTURES_WIDGET_UPDATING, Context.MODE_PRIVATE), widgetIdStr, System.currentTimeMillis());
    }
    public void stopUpdating() {
        // Writing 0 makes isUpdating false from now on, since 0 + 600000 ms falls far behind the
        // current time.
        SharedPreferencesHelper.setLongPreference(context.getSharedPreferences(SHARED_PREFERENCES_DEPARTURES_WIDGET_UPDATING, Context.MODE_PRIVATE), widgetIdStr, 0);
    }

    public boolean isUpdating() {
        // For example, if updating started at T, this stays true until T + 600000 ms (10 minutes)
        // and is false after that. If nothing was ever stored, the stamp is 0.
        return getUpdatingTime() + DeparturesWidgetUpdateService.DEFAULT_UPDATE_PERIOD >= System.currentTimeMillis();
    }

    public long getUpdatingTime() {
        return context.getSharedPreferences(SHARED_PREFERENCES_DEPARTURES_WIDGET_UPDATING, Context.MODE_PRIVATE).getLong(widgetIdStr, 0);
    }

    /* ***********************************************************************************************
     * Adapter
     * *********************************************************************************************/

    private LayoutInflater getLayoutInflater() {
        return (context != null) ? (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) : null;
    }

    @Override
    public int getCount() {
        // The third row, for picking destinations, appears only when filtering is on and a stop
        // has been chosen.
        return (filter && stopId != null) ? 3 : 2;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 1) return VIEW_TYPE_CHECKBOX;
        return VIEW_TYPE_SIMPLE;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // The rows have no backing objects; getView and onItemClick work from the position alone.
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(position == 0) return getViewSelectStop(convertView);
        if(position == 1) return getViewFilter(convertView);
        if(position == 2) return getViewFiltered(convertView);

        // Positions beyond 2 are not reached, since getCount returns at most 3.
        return null;
    }

    public View getViewSelectStop(View convertView) {
        View view = (convertView != null) ? convertView : getLayoutInflater().inflate(R.layout.widget_config_list_item_simple, null);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView summaryView = (TextView) view.findViewById(R.id.summary);

        titleView.setText(R.string.widget_pickstop_message);

        // The summary needs both the id and the name; otherwise it is hidden.
        if(stopId != null && stopName != null) {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(stopName);
        }else {
            summaryView.setVisibility(View.GONE);
        }

        return view;
    }

    public View getViewFiltered(View convertView) {
        View view = (convertView != null) ? convertView : getLayoutInflater().inflate(R.layout.widget_config_list_item_simple, null);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView summaryView = (TextView) view.findViewById(R.id.summary);

        titleView.setText(R.string.widget_pickfilter_message);
        summaryView.setVisibility(View.VISIBLE);
        // The summary shows how many destinations are selected, passed in as a string.
        summaryView.setText(context.getString(R.string.widget_filtered_message, ""+destinations.size()));

        return view;
    }

    public View getViewFilter(View convertView) {
        View view = (convertView != null) ? convertView : getLayoutInflater().inflate(R.layout.widget_config_list_item_checkbox, null);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView summaryView = (TextView) view.findViewById(R.id.summary);
        CheckBox checkboxView = (CheckBox) view.findViewById(R.id.checkbox);

        checkboxView.setChecked(filter);
        // A click on the box itself is sent to the same code as a click on row 1, so both toggle
        // the filter the same way. The listener is set again each time, because recycled views are
        // reused.
        checkboxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // simulate a click on checkbox item (item #1)
                onItemClick(null, null, 1, 1);
            }
        });

        titleView.setText(R.string.widget_filter_message);
        summaryView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position == 0) {
            // go to stop picker
            Intent startActivity = new Intent(context, StopPickerActivity.class);
            // The chosen stop comes back to the activity under REQUEST_CODE_STOP.
            activity.startActivityForResult(startActivity, DeparturesWidgetConfigActivity.REQUEST_CODE_STOP);

        }else if(position == 1) {
            // switch checked on filter checkbox
            this.filter = !filter;
            // Switching the filter either way drops the chosen destinations. Saving with the
            // filter off then stores "", and the next load reads the filter as off.
            this.destinations.clear();

            // Available destinations are reloaded only when the filter is switched on.
            if(this.filter && activity != null) {
                this.activity.reloadData();
            }

            this.notifyDataSetChanged();

        }else if(position == 2) {
            // go to filter dialog
            showDestinationDialog();
        }
    }

    public void showDestinationDialog() {
        TpgDialogBuilder builder = new TpgDialogBuilder(context);
        final DestinationsListAdapter adapter = new DestinationsListAdapter(activity, true);

        // The dialog lists the available destinations, with the ones already chosen checked.
        adapter.update(availableDestinations);
        adapter.setChecked(destinations);

        builder.setAdapter(adapter, null);
        builder.setTitle(R.string.widget_filter_message);
        // This button only dismisses the dialog; the choice is saved in the dismiss listener.
        builder.setTitleButton(R.drawable.ic_action_valid, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.debug("Config destinations valid");
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any way of closing the dialog, including back or a touch outside, keeps the
                // boxes that are checked at that moment.
                destinations = adapter.getChecked();
                DeparturesWidgetConfig.this.notifyDataSetChanged();
            }
        });
        builder.show();
    }

    @Override
    public String toString() {
        // Only the stop is shown; the filter and destinations are left out.
        return "DeparturesWidgetConfig{" +
                "stopId='" + stopId + '\'' +
                ", stopName='" + stopName + '\'' +
                '}';
    }
}
