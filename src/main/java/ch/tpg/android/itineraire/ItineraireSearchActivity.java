/*
 * Runs the itinerary search form: the user picks a departure, an optional via and an arrival
 * location, chooses "now" or a date and time as a departure or arrival time, and starts a route
 * search in ItineraireRoutesActivity. The three location fields are the shared state, and
 * updateInterface is the one place that turns them into field text, the recent-items list and map
 * overlays. Locations come from three paths: the select-location screen through onActivityResult,
 * a tapped recent item, or the device position through LocationManager followed by a
 * reverse-geocoding task. The form is saved to and restored from the instance state bundle as one
 * JSON string, and initLocationsNotNull must run before updateInterface, which dereferences the
 * via and arrival locations without null checks.
 */
package ch.tpg.android.itineraire;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.Toast;

import ch.tpg.android.R;
import ch.tpg.android.favorites.FavoritesListActivity;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.itineraire.data.ItineraireSavedItem;
import ch.tpg.android.itineraire.options.ItineraireOptionsActivity;
import ch.tpg.android.itineraire.selectLocation.ItineraireLocationAdapter;
import ch.tpg.android.itineraire.selectLocation.ItineraireSelectLocationActivity;
import ch.tpg.android.itineraire.webservice.ItineraireSearchData;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.location.LocationManager;
import ch.tpg.android.templateactivities.TpgDialogBuilder;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.templateactivities.maps.ItineraireLocationOverlay;
import ch.tpg.android.utils.ActivityVisibilityManager;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.Tools;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.utils.geocoding.AddressFromLocationCallback;
import ch.tpg.android.utils.geocoding.AddressFromLocationTask;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.LineColorsLoader;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callbacks so the activity itself receives position fixes (onLocation,
 * onLastLocation, onLocationFailed) and reverse-geocoded addresses (addressFromLocationDidFinish).
 */
public class ItineraireSearchActivity extends ItineraireGenericActivity<Void>
    implements AddressFromLocationCallback, LocationManager.LocationUpdate {

    /**
     * Upper bound passed to ItineraireDataManager.getRecentlyUsedItems when updateInterface
     * rebuilds the recent-items list.
     */
    public static final int MAX_RECENT_ITEMS = 8;

    /**
     * onCreate reads only the arrival key from the intent extras, and the instance state bundle
     * uses only the search data key; the departure and via keys are not read in this class.
     */
    public static final String JSON_SERIALIZATION_KEY_DEPARTURELOCATION = "departureLocation";
    public static final String JSON_SERIALIZATION_KEY_VIALOCATION = "viaLocation";
    public static final String JSON_SERIALIZATION_KEY_ARRIVALLOCATION = "arrivalLocation";
    public static final String JSON_SERIALIZATION_KEY_SEARCH_DATA = "searchData";

    // UI
    private ImageView      itineraireFormButtonSwitchLocations;
    private Button         itineraireFormButtonVia;
    private EditText       itineraireFormInputFrom;
    private EditText       itineraireFormInputVia;
    private EditText       itineraireFormInputTo;
    private RadioGroup     itineraireFormRadiogroup;
    private RadioButton    itineraireFormButtonDeparture;
    private RadioButton    itineraireFormButtonArrival;

    private EditText       itineraireFormInputDatetime;
    private Button         itineraireFormButtonOptions;
    private Button         itineraireFormButtonSearch;
    private ScrollView     itineraireScrollview;
    private LinearLayout   itineraireListviewFavoritesContainer;
    private ListView       itineraireListviewFavorites;

    // Utility
    private boolean isDepartureNow;
    /**
     * Set by launchSearch when search is pressed while a slot still waits for the current
     * position. onLocation consumes it to run the search again, and onLocationFailed and onPause
     * clear it without searching. getLoadingDialogMessage also reads it.
     */
    boolean launchSearchWhenLocationLoaded = false;
    /**
     * Null while in "now" mode (setDepartureNow clears it). showDateTimePicker and updateDateTime
     * set it to the current time when they find it null outside that mode.
     */
    private Date dateTime;

    // Data
    private ItineraireLocationAdapter favoritesAdapter;
    private ItineraireLocation departureLocation;
    private ItineraireLocation viaLocation;
    private ItineraireLocation arrivalLocation;

    // Address lookup
    private AddressFromLocationTask addressLookupTask;

    public static Intent getItineraireSearchIntent(Context context) {
        Intent intent = new Intent(context, ItineraireSearchActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("search onCreate savedInstanceState : " + savedInstanceState);
        initXml();

        // On a phone in landscape the recent items are hidden. The children are hidden too because
        // updateInterface later sets the container itself back to VISIBLE or INVISIBLE, which
        // would otherwise bring the list back.
        if (isLandscapeLayout() && !Tools.isTablet(this)) {
            itineraireListviewFavoritesContainer.setVisibility(View.GONE);
            for (int i = 0 ; i < itineraireListviewFavoritesContainer.getChildCount() ; i++) {
                itineraireListviewFavoritesContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }

        // Keep the keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // toolbar title
        getSupportActionBar().setTitle(getResources().getString(R.string.main_title_itineraire));

        // get the extra data if exists
        Bundle extras = getIntent().getExtras();
        // A caller can preset the arrival as a JSON string extra. If parsing fails,
        // arrivalLocation stays null and initLocationsNotNull later replaces it with an empty
        // arrival.
        if ((extras != null) && extras.containsKey(JSON_SERIALIZATION_KEY_ARRIVALLOCATION)) {
            String arrivalLocationJSONString = extras.getString(JSON_SERIALIZATION_KEY_ARRIVALLOCATION);
            try {
                arrivalLocation = new ItineraireLocation(new JSONObject(arrivalLocationJSONString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Default time mode for a fresh form; onRestoreInstanceState runs later and overwrites it
        // when saved state exists.
        setDepartureNow();

        // Inversion locations
        itineraireFormButtonSwitchLocations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItineraireLocation tempLocation = departureLocation;
                departureLocation = arrivalLocation;
                arrivalLocation = tempLocation;
                updateInterface();
            }
        });

        // Show or hide via; hiding resets the via location
        itineraireFormButtonVia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of the via input is the toggle state. Hiding it replaces
                // viaLocation with a fresh via-type location, which discards the chosen one.
                // Showing it keeps whatever via was already there.
                boolean toShow = itineraireFormInputVia.getVisibility() == View.GONE;
                if (!toShow) { viaLocation = new ItineraireLocation(ItineraireLocation.LOCATION_TYPE_VIA); }

                showVia(toShow);
            }
        });

        // Select from (request code 1: departure)
        itineraireFormInputFrom.setOnClickListener(new EditText.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code doubles as the location type number that onActivityResult
                // writes back into the matching slot.
                startSelectLocationActivity(1, R.string.directions_placeholder_from);
            }
        });
        // Not focusable, so a tap opens the picker instead of the keyboard; the text is only ever
        // written by updateInterface.
        itineraireFormInputFrom.setFocusable(false);
        itineraireFormInputFrom.setClickable(true);

        // Select via (request code 3: via)
        itineraireFormInputVia.setOnClickListener(new EditText.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectLocationActivity(3, R.string.directions_placeholder_via);
            }
        });
        itineraireFormInputVia.setFocusable(false);
        itineraireFormInputVia.setClickable(true);

        // Select to (request code 2: arrival)
        itineraireFormInputTo.setOnClickListener(new EditText.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectLocationActivity(2, R.string.directions_placeholder_to);
            }
        });
        itineraireFormInputTo.setFocusable(false);
        itineraireFormInputTo.setClickable(true);

        // datetime picker
        itineraireFormInputDatetime.setEnabled(true);
        itineraireFormInputDatetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker();
            }
        });


        // Options
        itineraireFormButtonOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions();
            }
        });

        // Search
        itineraireFormButtonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSearch();
            }
        });
        // Focus goes to the search button so none of the location inputs starts out focused.
        itineraireFormButtonSearch.requestFocus();

        // Click recent items list
        itineraireListviewFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                Logger.debug("clicked " + itemPosition);
                // The item at the tapped position always becomes the arrival. Items without a
                // location are only logged.
                ItineraireSavedItem recentItem = ((ItineraireSavedItem) favoritesAdapter.getItem(itemPosition));
                if (recentItem.hasLocation()) {
                    ItineraireLocation location = recentItem.getLocation();
                    // A clone, not the stored item, becomes arrivalLocation, because
                    // onActivityResult and the location callbacks change arrivalLocation in place.
                    location = location.clone();
                    arrivalLocation = location;
                    updateInterface();
                } else {
                    Logger.warn("Saved item has no location!");
                }
            }
        });

        AnalyticsManager.reportScreen(this, "RI_Recherche");
    }

    /**
     * Loads LineColor data under loader id 0. The items are not stored here: success only asks the
     * recent-items adapter to redraw, any error is shown, and every outcome ends by hiding the
     * loading indicator.
     */
    private AbstractArrayListLoaderCallbacks<LineColor> lineColorsCallbacks = new AbstractArrayListLoaderCallbacks<LineColor>() {
        @Override
        public Loader<DatedArrayList<LineColor>> buildLoader(int id, Bundle args) {
            return new LineColorsLoader(ItineraireSearchActivity.this);
        }

        @Override
        public void onSuccess(DatedArrayList<LineColor> items) {
            if (favoritesAdapter != null) { favoritesAdapter.notifyDataSetChanged(); }
        }

        @Override
        public void onError(Loader<DatedArrayList<LineColor>> loader, TpgException e) {
            showError(e);
        }

        @Override
        public void onFinish(Loader<DatedArrayList<LineColor>> loader) {
            hideLoading();
        }
    };

    @Override
    protected void onDestroy() {
        // The loader callbacks are released before the parent tears the activity down.
        lineColorsCallbacks.destroy();
        super.onDestroy();
    }

    @Override
    protected void loadData(boolean forced) {
        // Called from onResume with forced false. The flag is not used; the loader is simply
        // initialised again with id 0 and the shared callbacks.
        AbstractArrayListLoaderCallbacks.initLoader(0, null, lineColorsCallbacks);
    }

    /**
     * Called in onCreate right after super.onCreate. Every view field used by the listeners,
     * updateInterface and updateDateTime is null until this runs.
     */
    public void initXml() {
        itineraireScrollview = (ScrollView) findViewById(R.id.itineraire_scrollview);
        itineraireFormButtonSwitchLocations = (ImageView) findViewById(R.id.itineraire_form_button_switch_locations);
        itineraireFormButtonVia = (Button) findViewById(R.id.itineraire_form_button_via);
        itineraireFormInputFrom = (EditText) findViewById(R.id.itineraire_form_input_from);
        itineraireFormInputVia = (EditText) findViewById(R.id.itineraire_form_input_via);
        itineraireFormInputTo = (EditText) findViewById(R.id.itineraire_form_input_to);
        itineraireFormRadiogroup = (RadioGroup) findViewById(R.id.itineraire_form_radioGroup);
        itineraireFormButtonDeparture = (RadioButton) findViewById(R.id.itineraire_form_button_departure);
        itineraireFormButtonArrival = (RadioButton) findViewById(R.id.itineraire_form_button_arrival);
        itineraireFormInputDatetime = (EditText) findViewById(R.id.itineraire_form_input_datetime);
        itineraireFormButtonOptions = (Button) findViewById(R.id.itineraire_form_button_options);
        itineraireFormButtonSearch = (Button) findViewById(R.id.itineraire_form_button_search);
        itineraireListviewFavoritesContainer = (LinearLayout) findViewById(R.id.itineraire_listview_favorites_container);
        itineraireListviewFavorites = (ListView) findViewById(R.id.itineraire_listview_favorites);
    }

    /**
     * Saves the search form state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug("Search onSaveInstanceState!");

        // The constructor takes departure, arrival, then via, which is not the order of the form.
        // isTimeDeparture comes from the departure radio button.
        ItineraireSearchData searchData =  new ItineraireSearchData(
            departureLocation,
            arrivalLocation,
            viaLocation,
            isTimeDeparture(),
            isDepartureNow,
            dateTime);
        JSONObject searchDataJSON = searchData.JSONSerialize();
        String searchDataString = searchDataJSON.toString();

        // The whole form is stored as one JSON string, so restoring needs only the single key read
        // back in onRestoreInstanceState.
        outState.putString(JSON_SERIALIZATION_KEY_SEARCH_DATA, searchDataString);
    }

    /**
     * Restores the saved search form state
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.debug("Search onRestoreInstanceState!");

        // Without saved data, or when the JSON does not parse, the fields keep the values set in
        // onCreate, and initLocationsNotNull still fills any null slot.
        if (savedInstanceState != null) {
            String searchJSONDataString = savedInstanceState.getString(JSON_SERIALIZATION_KEY_SEARCH_DATA);
            if (searchJSONDataString != null) {
                try {
                    Logger.debug("Restoring saved Search Data!");
                    JSONObject searchJSONDAta = new JSONObject(searchJSONDataString);
                    ItineraireSearchData searchData = new ItineraireSearchData(searchJSONDAta);

                    departureLocation = searchData.getDeparture();
                    arrivalLocation = searchData.getArrival();
                    viaLocation = searchData.getVia();

                    // The via input is shown only when the restored via is valid, so an empty via
                    // comes back hidden.
                    showVia(searchData.hasValidVia());

                    if (searchData.isNow()) {
                        setDepartureNow();
                    } else  {
                        setDateTime(searchData.getDateTime());
                        // Both radio buttons are set explicitly from the saved flag, so arrival
                        // mode is restored as well. "Now" mode instead goes through
                        // setDepartureNow, which forces departure.
                        itineraireFormButtonDeparture.setChecked(searchData.isDepartureTime());
                        itineraireFormButtonArrival.setChecked(!searchData.isDepartureTime());
                        updateDateTime();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Guarantees three non-null locations whichever branch ran above.
        initLocationsNotNull();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("Search onResume!");
        // initLocationsNotNull must come before updateInterface, which reads viaLocation and
        // arrivalLocation without null checks. On a fresh start this is the first point where the
        // default departure, arrival and via are created.
        initLocationsNotNull();
        LocationManager.onResume();
        updateInterface();

        // Line colours are requested on every resume.
        loadData(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any running address lookup is cancelled and the pending-search flag is cleared, so a
        // position that arrives later cannot start a search by itself.
        if (addressLookupTask != null) { addressLookupTask.cancel(false); }
        LocationManager.onPause();
        ActivityVisibilityManager.remove(this);
        this.launchSearchWhenLocationLoaded = false;
        Logger.debug("Search onPause!");
    }

    /**
     * Fills only null slots. For example, with departure and via null and arrival set from an
     * extra, departure becomes the current location created with type 1, via becomes an empty via,
     * and arrival is kept.
     */
    private void initLocationsNotNull() {
        departureLocation = (departureLocation != null ? departureLocation : ItineraireLocation.createCurrentLocation(1));
        arrivalLocation = (arrivalLocation != null ? arrivalLocation : new ItineraireLocation(ItineraireLocation.LOCATION_TYPE_ARRIVAL));
        viaLocation = (viaLocation != null ? viaLocation : new ItineraireLocation(ItineraireLocation.LOCATION_TYPE_VIA));
    }

    @Override
    public List<Integer> getMenuXmls() {
        List<Integer> menuIds = super.getMenuXmls();
        menuIds.add(0, R.menu.favorites);
        return menuIds;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is not consumed here; the parent still receives every selection.
        if (item.getItemId() == R.id.favorites) {
            showFavorites();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getContentViewLayout() {
        return R.layout.itineraire_search;
    }

    public boolean actionBarStartActivityForResult() {
        return false;
    }

    @Override
    public boolean shouldDisplayMapButton() {
        return false;
    }


    /**
     * GONE, not INVISIBLE, so a hidden via takes no space. The via button's handler reads this
     * same visibility as its toggle state.
     */
    private void showVia(boolean show) {
        itineraireFormInputVia.setVisibility((show ? View.VISIBLE : View.GONE));
    }


    /**
     * Uses request code 2, the same code as the arrival picker, so a RESULT_OK reply carrying
     * SELECTED_LOCATION is copied into arrivalLocation by onActivityResult.
     */
    private void showFavorites() {
        Intent intent = new Intent(this, FavoritesListActivity.class);
        intent.putExtra("for_RI", true);
        startActivityForResult(intent, 2);
    }

    private void showOptions() {
        Intent intent = new Intent(this, ItineraireOptionsActivity.class);
        startActivity(intent);
    }

    /**
     * locationType is used directly as the request code: 1 departure, 2 arrival, 3 via.
     */
    private void startSelectLocationActivity(int locationType, int placeholderId) {
        Intent intent = ItineraireSelectLocationActivity.getIntentSelectLocation(this, getString(placeholderId));
        startActivityForResult(intent, locationType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other result codes leave the form unchanged. If the returned JSON
        // fails to parse, itineraireLocation stays null and nothing changes either.
        if (resultCode == Activity.RESULT_OK) {
            String extraData = data.getStringExtra("SELECTED_LOCATION");
            ItineraireLocation itineraireLocation = null;
            try {
                itineraireLocation = new ItineraireLocation(new JSONObject(extraData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (itineraireLocation != null) {
                if (requestCode == 1) {
                    // The selection is copied into the existing slot object, and the type is then
                    // forced to the slot's own number. For example, a location picked with request
                    // code 3 ends up with type 3 whatever type it carried before.
                    departureLocation.copyFrom(itineraireLocation);
                    departureLocation.setLocationType(1);
                } else if (requestCode == 2) {
                    arrivalLocation.copyFrom(itineraireLocation);
                    arrivalLocation.setLocationType(2);
                } else if (requestCode == 3) {
                    viaLocation.copyFrom(itineraireLocation);
                    viaLocation.setLocationType(3);
                }
                updateInterface();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        updateInterface();
    }

    private boolean isWaitingForCurrentLocation() {
        return (departureLocation != null && departureLocation.isWaitingForCurrentLocation()) ||
               (viaLocation != null && viaLocation.isWaitingForCurrentLocation()) ||
               (arrivalLocation != null && arrivalLocation.isWaitingForCurrentLocation());
    }

    /**
     * Rebuilds all derived UI from the three location fields: input texts, location updates, the
     * recent-items list and the map overlays. Every path that changes a location calls it
     * afterwards.
     */
    private void updateInterface() {
        itineraireFormInputFrom.setText(departureLocation == null ? "" : departureLocation.getDisplayText(this));
        itineraireFormInputVia.setText(viaLocation.getDisplayText(this));
        itineraireFormInputTo.setText(arrivalLocation.getDisplayText(this));

        // Each call made while a slot waits for the current position calls
        // LocationManager.onCreate again with this activity as the callback. The search itself
        // never starts a position request.
        if (isWaitingForCurrentLocation()) {
            LocationManager.onCreate(this, this);
        }

        ArrayList<DataOrMessage> items = new ArrayList<>();
        items.addAll(ItineraireDataManager.getRecentlyUsedItems(this, MAX_RECENT_ITEMS));

        // hide listview if the list is empty
        if (items.isEmpty()) {
            itineraireListviewFavoritesContainer.setVisibility(View.INVISIBLE);
        } else {
            itineraireListviewFavoritesContainer.setVisibility(View.VISIBLE);
        }

        // The adapter is created once and then refreshed with update, and it is attached again on
        // every call. The line-colour callbacks rely on it being non-null before they can redraw.
        if (favoritesAdapter == null) {
            favoritesAdapter = new ItineraireLocationAdapter(this, itineraireListviewFavorites, items, false, false);
        } else {
            favoritesAdapter.update(items);
        }
        itineraireListviewFavorites.setAdapter(favoritesAdapter);

        // Each call builds three one-item overlays, one per location type, and registers them
        // under the same three keys.
        if (isMapReady()) {
            ItineraireLocationOverlay departureOverlay = new ItineraireLocationOverlay(this, ItineraireLocation.LOCATION_TYPE_DEPARTURE);
            departureOverlay.add(departureLocation);
            addMapOverLay("departure", departureOverlay);

            ItineraireLocationOverlay viaOverlay = new ItineraireLocationOverlay(this, ItineraireLocation.LOCATION_TYPE_VIA);
            viaOverlay.add(viaLocation);
            addMapOverLay("via", viaOverlay);

            ItineraireLocationOverlay arrivalOverlay = new ItineraireLocationOverlay(this, ItineraireLocation.LOCATION_TYPE_ARRIVAL);
            arrivalOverlay.add(arrivalLocation);
            addMapOverLay("arrival", arrivalOverlay);
        }
    }


    /**
     * Opens the date and time dialog seeded with dateTime. OK switches to a fixed time, the
     * neutral button goes back to "now", and Cancel keeps the previous mode.
     */
    private void showDateTimePicker() {
        TpgDialogBuilder builder = new TpgDialogBuilder(this);
        final ViewGroup dialogContent = (ViewGroup)this.getLayoutInflater().inflate(R.layout.itineraire_date_time_picker_activity, null);

        // Set initial date
        Calendar calendar = Calendar.getInstance();
        // In "now" mode dateTime is null, so the pickers start at the current time, which is also
        // stored.
        if (dateTime == null) { dateTime = new Date(); }
        calendar.setTime(dateTime);

        // date and time view
        final DatePicker datePicker = (DatePicker)dialogContent.findViewById(R.id.dateTime_datePicker);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = (TimePicker)dialogContent.findViewById(R.id.dateTime_timePicker);
        // Hour and minute are set after switching to 24-hour mode, from HOUR_OF_DAY, so an
        // afternoon time such as 15 shows as 15.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        builder.setView(dialogContent);
        builder.setPositiveButton(R.string.KEY_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar calendar = Calendar.getInstance();
                // calendar.set leaves seconds and milliseconds at the values getInstance produced.
                // For example, picking 14:30 at 09:12:45 yields 14:30:45.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                // setDateTime leaves "now" mode but does not touch the radio buttons, so the
                // departure or arrival choice is kept.
                setDateTime(calendar.getTime());
                itineraireFormButtonSearch.requestFocus();
            }
        });
        builder.setNeutralButton(R.string.DIRECTIONS_FORM_NOW, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDepartureNow();
            }
        });
        // A null listener only dismisses the dialog, so dateTime and the mode stay as they were.
        builder.setNegativeButton(R.string.KEY_CANCEL, null);

        // Lollipop and later use the popup background drawable with a -10 pixel inset, which
        // extends it outward. Older versions use plain white pulled in by 20 pixels on each side.
        Drawable insetDrawable = new ColorDrawable(Color.WHITE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            insetDrawable = getDrawable(R.drawable.abc_popup_background_mtrl_mult);
            insetDrawable = new InsetDrawable(insetDrawable, -10);
        } else {
            insetDrawable = new InsetDrawable(insetDrawable, 20);
        }

        // The dialog is not shown once the activity is finishing, since the window it would attach
        // to is going away.
        if (!isFinishing()) {
            Dialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(insetDrawable);
            dialog.show();
        }
    }

    /**
     * Leaving "now" mode here is what makes the routes search and the saved state use this fixed
     * time.
     */
    private void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
        this.isDepartureNow = false;
        updateDateTime();
    }

    /**
     * "Now" is only allowed as a departure time, so the departure radio button is forced on;
     * launchSearch rejects "now" combined with arrival mode.
     */
    private void setDepartureNow() {
        isDepartureNow = true;
        itineraireFormButtonDeparture.setChecked(true);
        this.dateTime = null;
        updateDateTime();
    }

    /**
     * Read from the radio button, so it reflects the user's current choice, not anything stored in
     * a field.
     */
    private boolean isTimeDeparture() {
        return this.itineraireFormButtonDeparture.isChecked();
    }

    /**
     * Writes "now" text or the formatted dateTime into the datetime input. If a fixed time is
     * missing it falls back to the current time and stores it.
     */
    private void updateDateTime() {
        String datetimeString = "";
        if (isDepartureNow) {
            datetimeString += getResources().getString(R.string.DIRECTIONS_FORM_NOW);
        } else  {
            if (dateTime == null) {  dateTime = new Date(); }
            datetimeString += ItineraireTools.getFormatForDate(dateTime).format(dateTime);
        }

        if (itineraireFormInputDatetime != null) {
            itineraireFormInputDatetime.setText(datetimeString);
        }
    }

    /**
     * While a search waits for the current position, the loading dialog says so instead of showing
     * the parent's message.
     */
    @Override
    public String getLoadingDialogMessage() {
        if (this.launchSearchWhenLocationLoaded) {
            return getString(R.string.DIRECTIONS_MESSAGE_LOADING_CURRENT_LOCATION);
        } else {
            return super.getLoadingDialogMessage();
        }
    }

    private void launchSearch() {

        // This combination arises when the user picks "now" and then checks the arrival radio
        // button; the search is refused with a toast.
        if (this.isDepartureNow && !this.isTimeDeparture()) {
            Toast.makeText(this, getText(R.string.DIRECTIONS_ERROR_CODE_INVALID_PARAMETER_FORMAT), Toast.LENGTH_SHORT).show();
            return;
        }

        // When a slot still waits for the current position, the search is postponed. onLocation
        // runs launchSearch again once a fix arrives, and onLocationFailed drops the postponed
        // search.
        if (departureLocation.isWaitingForCurrentLocation() ||
            arrivalLocation.isWaitingForCurrentLocation() ||
            viaLocation.isWaitingForCurrentLocation()) {
            // There was a location request, we have to wait on the async location/geocoding result
            this.launchSearchWhenLocationLoaded = true;
            showLoading();
        } else {
            // We can launch the search
            if (itineraireFormInputFrom.getText().length() == 0 || itineraireFormInputTo.getText().length() == 0) {
                Toast.makeText(this, getText(R.string.DIRECTIONS_ERROR_LOCATIONS_REQUIRED), Toast.LENGTH_SHORT).show();
            } else {
                // "Now" mode passes a null dateTime together with isDepartureNow true.
                Intent intent = ItineraireRoutesActivity.getItineraireRoutesIntent(this, departureLocation, arrivalLocation, viaLocation, this.isTimeDeparture(), this.isDepartureNow, this.dateTime);
                startActivity(intent);
                AnalyticsManager.reportEvent(this, "Itineraire_Recherche");
            }
        }
    }

    /**
     * LocationUpdate implementation
     */
    @Override
    public void onLocation(Location location) {
        // A single fix fills every slot that waits for the current position. For example, if
        // departure and via both wait, both get the same LatLng and one address lookup is started
        // for it.
        LatLng locationLatLng = ItineraireTools.getLatLngFromLocation(location);
        boolean needsAddressLookup = false;

        if (departureLocation.isWaitingForCurrentLocation()) {
            this.departureLocation.setLatLng(locationLatLng);
            needsAddressLookup = true;
        }
        if (viaLocation.isWaitingForCurrentLocation()) {
            this.viaLocation.setLatLng(locationLatLng);
            needsAddressLookup = true;
        }
        if (arrivalLocation.isWaitingForCurrentLocation()) {
            this.arrivalLocation.setLatLng(locationLatLng);
            needsAddressLookup = true;
        }
        updateInterface();

        // A postponed search runs only after the slots are filled. launchSearch checks the slots
        // again, because the address lookup has not been started yet at this point.
        if (launchSearchWhenLocationLoaded) {
            launchSearchWhenLocationLoaded = false;
            hideLoading();
            launchSearch();
        }

        if (needsAddressLookup) {
            loadAddress(locationLatLng);
        }
    }

    @Override
    public void onLastLocation(Location location) {
        onLocation(location);
    }

    @Override
    public void onLocationFailed(Integer errorCode) {
        // Every slot that uses the current position is replaced with an empty location of its own
        // type, so its field shows empty and it no longer waits for a position.
        if (this.departureLocation != null && departureLocation.isCurrentLocation()) {
            this.departureLocation = new ItineraireLocation(ItineraireLocation.LOCATION_TYPE_DEPARTURE);
        }
        if (this.viaLocation != null && viaLocation.isCurrentLocation()) {
            this.viaLocation = new ItineraireLocation(ItineraireLocation.LOCATION_TYPE_VIA);
        }
        if (this.arrivalLocation != null && arrivalLocation.isCurrentLocation()) {
            this.arrivalLocation = new ItineraireLocation(ItineraireLocation.LOCATION_TYPE_ARRIVAL);
        }
        // The postponed search is dropped, not run, and the loading indicator is hidden.
        if (launchSearchWhenLocationLoaded) {
            launchSearchWhenLocationLoaded = false;
            hideLoading();
        }
        AnalyticsManager.reportEvent(this, "RI_Error_LocationValidation");
        updateInterface();
    }

    /**
     * Loads the current location's address
     */
    private void loadAddress(LatLng location) {
        // A previous lookup is cancelled before a new one starts, so at most one lookup is held in
        // addressLookupTask, which onPause can cancel.
        if (addressLookupTask != null) { addressLookupTask.cancel(false); }
        addressLookupTask = new AddressFromLocationTask(this, this, location);
        addressLookupTask.execute();
    }

    /**
     * AddressFromLocationCallback implementation
     */
    @Override
    public void addressFromLocationWillStart() {
    }

    /**
     * Called when address from current location finish
     */
    @Override
    public void addressFromLocationDidFinish(Location location, String address, TpgException exception) {
        // On error the message is only logged and the interface is not refreshed, so the fields
        // keep showing the coordinates-only locations.
        if (exception != null) {
            Logger.error("Error while loading address: " + exception.getMessage());
        } else {
            if (address != null && address.length() > 0) {
                // One address goes to every slot still waiting for one, matching onLocation, which
                // gave all waiting slots the same position.
                if (departureLocation.isWaitingForAddress()) { this.departureLocation.setAddress(address, true); }
                if (viaLocation.isWaitingForAddress()) { this.viaLocation.setAddress(address, true); }
                if (arrivalLocation.isWaitingForAddress()) { this.arrivalLocation.setAddress(address, true); }
            } else {
                Logger.info("No Address found!");
            }
            // Runs whether or not an address was found, so the fields always show the latest state
            // after a successful lookup.
            updateInterface();
        }
    }
}
