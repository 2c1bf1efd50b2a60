/*
 * Lets the user pick an itinerary location and returns it to the calling activity as JSON text in
 * the result intent. Three header tabs swap the list adapter. The places tab combines saved items,
 * stops and geocoder address matches. The second tab shows either the favorites list, built with
 * empty placeholders and section headers, or, when opened to choose a favorite, a list of saved
 * items. The map tab hides the list and shows a status overlay. A long press on the map drops a
 * marker and starts a reverse-geocoding task, whose callbacks move the overlay through init,
 * loading, done and error views; OK returns the marked point, and back returns RESULT_CANCELED.
 */
package ch.tpg.android.itineraire.selectLocation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.tpg.android.ContentManager;
import ch.tpg.android.MainActivity;
import ch.tpg.android.R;
import ch.tpg.android.favorites.Favorite;
import ch.tpg.android.favorites.FavoritesManager;
import ch.tpg.android.itineraire.ItineraireDataManager;
import ch.tpg.android.itineraire.ItineraireSavedItemChangeDelegate;
import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.itineraire.data.ItineraireSavedItem;
import ch.tpg.android.itineraire.favorites.ItineraireEditFavoriteHelper;
import ch.tpg.android.itineraire.favorites.ItineraireFavoritesListAdapter;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.templateactivities.SearchableAdapter;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.templateactivities.maps.ItineraireLocationOverlay;
import ch.tpg.android.templateactivities.maps.LoadableMapActivity;
import ch.tpg.android.utils.ActivityUtils;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.Tools;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.utils.geocoding.AddressFromLocationCallback;
import ch.tpg.android.utils.geocoding.AddressFromLocationTask;
import ch.tpg.android.utils.geocoding.AddressWrapper;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.StopsLoader;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class ItineraireSelectLocationActivity extends LoadableMapActivity<Void>
        implements OnItemClickListener, OnItemLongClickListener, OnMapLongClickListener
        , AddressFromLocationCallback, ItineraireSavedItemChangeDelegate {

    /**
     * Extra keys for the title shown in the bar and for the chosen location's JSON text in the
     * result.
     */
    public static final String INTENT_KEY_TITLE = "TITLE";
    public static final String INTENT_KEY_SELECTED_LOCATION = "SELECTED_LOCATION";

    /**
     * Boolean extra; when true, the second tab lists saved items labelled as history instead of
     * favorites, and every item click goes through ItineraireLocationAdapter.
     */
    public static final String INTENT_KEY_SELECT_TO_MAKE_FAVORITE = "SELECT_TO_MAKE_FAVORITE";

    //Map state view
    private View[] loadMapAddressViews = null;
    /**
     * Label inside the done-state overlay; getViewForMapLoadAddressState creates it and copies
     * lastLocationAddress into it each time that view is requested.
     */
    private TextView addressView = null;
    /**
     * Index into loadMapAddressViews for the overlay shown on the map tab; always one of the
     * LOAD_MAP_ADDRESS_STATE_* values.
     */
    private int loadMapAddressState = LOAD_MAP_ADDRESS_STATE_INIT;
    //inner state
    private boolean selectToMakeFavorite;

    /**
     * Geocoder matches from the last address search, placed after saved items and stops when the
     * places list is rebuilt.
     */
    private ArrayList<AddressWrapper> listItemsGoogleAddress = null;


    public static Intent getIntentSelectLocation(Activity activity, String title) {
        return getIntentSelectLocation(activity, title, false);
    }

    /**
     * Builds the launch intent and always puts both extras, which onCreate depends on because it
     * reads getExtras() without a null check.
     */
    public static Intent getIntentSelectLocation(Activity activity, String title, boolean selectToMakeFavorite) {
        Intent intent = new Intent(activity, ItineraireSelectLocationActivity.class);
        intent.putExtra(INTENT_KEY_SELECT_TO_MAKE_FAVORITE, selectToMakeFavorite);
        intent.putExtra(INTENT_KEY_TITLE, title);
        return intent;
    }

    /**
     * Static so any activity can return a location the same way: the location travels as its JSON
     * text under INTENT_KEY_SELECTED_LOCATION with RESULT_OK, then the activity finishes and the
     * caller parses it in its result callback.
     */
    public static void finishWithSelectedLocation(Activity activity, ItineraireLocation location) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_KEY_SELECTED_LOCATION, location.JSONSerialize().toString());

        //return the selected location to the calling activity
        activity.setResult(Activity.RESULT_OK, intent);

        activity.finish();
    }

    /**
     * Tab indices passed to onTabChanged and stored in selectedTab.
     */
    private static final int TAB_INDEX_PLACES = 0;
    private static final int TAB_INDEX_FAVORITES = 1;
    private static final int TAB_INDEX_MAP = 2;

    /**
     * Overlay states; each value indexes loadMapAddressViews, and LOAD_MAP_ADDRESS_STATES is that
     * array's length.
     */
    private static final int LOAD_MAP_ADDRESS_STATE_INIT = 0;
    private static final int LOAD_MAP_ADDRESS_STATE_LOADING = 1;
    private static final int LOAD_MAP_ADDRESS_STATE_DONE = 2;
    private static final int LOAD_MAP_ADDRESS_STATE_ERROR = 3;
    private static final int LOAD_MAP_ADDRESS_STATES = 4;

    private Button tabPlaces;
    private Button tabFavorites;
    private Button tabMap;

    /**
     * Static, so the last chosen tab outlives this instance and the next onCreate reopens on it;
     * it starts at 0, the places tab.
     */
    private static int selectedTab;

    /**
     * ColorStateList uses the first entry whose states match; the enabled and disabled entries
     * between them match every view state, so the last two entries are never reached, and the tab
     * text is gray in every state.
     */
    private static int[][] TAB_STATES = new int[][]{
            new int[]{android.R.attr.state_enabled}, // enabled
            new int[]{-android.R.attr.state_enabled}, // disabled
            new int[]{-android.R.attr.state_checked}, // unchecked
            new int[]{android.R.attr.state_pressed}  // pressed
    };

    private static int TAB_TEXT_COLORS[] = new int[]{
            Color.GRAY,
            Color.GRAY,
            Color.GRAY,
            Color.GRAY
    };

    private static ColorStateList TAB_TEXT_COLOR_LIST = new ColorStateList(TAB_STATES, TAB_TEXT_COLORS);


    private LatLng locationAddressPoint;

    /**
     * Text for the done-state label: the coordinate text set in loadAddress, replaced by the
     * geocoded address if one arrives.
     */
    private String lastLocationAddress = "";
    /**
     * Location returned when an overlay OK button is pressed; null until the first map long press.
     */
    private ItineraireLocation addressLocationItem = null;
    /**
     * Latest reverse-geocoding task, kept so a newer long press or onPause can cancel it.
     */
    private AddressFromLocationTask addressLookupTask;


    /**
     * Saved items shown in the second tab when selectToMakeFavorite is true.
     */
    private ArrayList<DataOrMessage> listItemsFavorites = null;

    //List adapters
    private ItineraireLocationAdapter adapterPlaces = null;
    private ItineraireLocationAdapter adapterFavorites = null;
    /**
     * Adapter and list for the second tab otherwise; favoritesRI holds favorites, empty
     * placeholders and section headers in display order.
     */
    private ItineraireFavoritesListAdapter favoritesListAdapterRI = null;
    private List<DataOrMessage> favoritesRI;
    /**
     * Set by manageEmptyCases when no favorites were loaded; addSectionSeparators then uses the
     * fixed two-placeholder layout.
     */
    private boolean isAllEmpty;

    /**
     * Adapter that searches go to; null on the map tab, where searches are ignored.
     */
    private SearchableAdapter currentAdapter = null;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the intent came from getIntentSelectLocation, which always puts extras;
        // otherwise getExtras() would be null here.
        title = getIntent().getExtras().getString(INTENT_KEY_TITLE);
        updateTitle();

        Bundle extras = getIntent().getExtras();
        selectToMakeFavorite = extras.getBoolean(INTENT_KEY_SELECT_TO_MAKE_FAVORITE, false);
        Logger.debug("selectToMakeFavorite: " + selectToMakeFavorite);

        // If initHeader already ran, it picked this label while selectToMakeFavorite still held
        // its default false, so the label is set again now that the extra is read.
        if (tabFavorites != null) {

            if (selectToMakeFavorite) {
                tabFavorites.setText(getResources().getText(R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_HISTORY).toString().toUpperCase());
            } else {
                tabFavorites.setText(getResources().getText(R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_FAVORITES).toString().toUpperCase());
            }
        }
        if (selectToMakeFavorite) {
            searchField.setHint(null);
            listItemsFavorites = new ArrayList<DataOrMessage>();
            // Inside this branch the flags evaluate to (false, true), the same arguments
            // updatePlacesList and onSavedItemChanged pass.
            listItemsFavorites.addAll(ItineraireDataManager.getSavedItems(this, !selectToMakeFavorite, selectToMakeFavorite));
            adapterFavorites = new ItineraireLocationAdapter(this, getListView(), listItemsFavorites, false, true);
        } else {
            favoritesListAdapterRI = new ItineraireFavoritesListAdapter(this);
            try {
                //Load the favorites and convert in a DataOrMessage list
                favoritesRI = DataOrMessage.convert(FavoritesManager.getAllFavorites(ItineraireSelectLocationActivity.this));
                orderFavoritesData();

                manageEmptyCases();

                addSectionSeparators();
                favoritesListAdapterRI.update(favoritesRI);

            } catch (JSONException e) {
                // If loading fails, the favorites adapter is never given data here.
                e.printStackTrace();
            }
        }

        listItemsGoogleAddress = new ArrayList<AddressWrapper>();

        //At first show the places list
        adapterPlaces = new ItineraireLocationAdapter(this, getListView(), null, true, true);
        showListWithAdapter(adapterPlaces);


        //Create the map loading state view
        for (int i = 0; i < LOAD_MAP_ADDRESS_STATES; i++) {
            getViewForMapLoadAddressState(i);
        }

        // Reopens the tab stored in the static selectedTab, possibly chosen in an earlier
        // instance.
        onTabChanged(selectedTab);
        // Fills the places list with what is available now; stop loading and geocoder results
        // rebuild it again later.
        updatePlacesList();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        GoogleMap mMap = getGoogleMap();
        // Map long presses drive address selection on the map tab.
        mMap.setOnMapLongClickListener(this);
    }


    @Override
    protected void onDestroy() {
        // Releases the stops loader callbacks before the base class tears down.
        stopsCallbacks.destroy();
        super.onDestroy();
    }

    @Override
    public boolean initHeader(LinearLayout container) {

        tabPlaces = createTab(TAB_INDEX_PLACES,
                R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_ADDRESSES);
        if (selectToMakeFavorite) {
            tabFavorites = createTab(TAB_INDEX_FAVORITES,
                    R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_HISTORY);
        } else {
            tabFavorites = createTab(TAB_INDEX_FAVORITES,
                    R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_FAVORITES);
        }
        tabMap = createTab(TAB_INDEX_MAP,
                R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_MAP);

        container.setPadding(0, 0, 0, 0);
        container.setBackgroundColor(getResources().getColor(
                android.R.color.white));

        container.addView(tabPlaces);
        container.addView(tabFavorites);
        container.addView(tabMap);

        return true;
    }

    /**
     * Reads the adapter from the list view rather than from currentAdapter; the item handlers cast
     * it to a concrete adapter type.
     */
    public SearchableAdapter getAdapter() {
        return ((SearchableAdapter) getListView().getAdapter());
    }

    @Override
    public List<Integer> getMenuXmls() {
        return new LinkedList<Integer>();
    }

    @Override
    protected boolean clearSearchShowsMap() {
        return false;
    }

    @Override
    protected boolean continuousSearch() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (addressLookupTask != null) {
            // Cancels the pending lookup so its callbacks stop updating the overlay while paused;
            // a new long press starts a fresh one.
            addressLookupTask.cancel(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Skips the base implementation; the caller gets RESULT_CANCELED and no location extra.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected String getAnalyticsPageId() {
        return "RI_ChoixPosition";
    }

    @Override
    public String getActivityTitle() {
        return title;
    }

    // region UI
    private Button createTab(final int tabIndex, int textId) {
        Button tab = new Button(this);

        // Weight 1 on each of the three tabs makes them share the header space equally.
        LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttonParams.setMargins(0, 0, 0, 0);
        tab.setLayoutParams(buttonParams);
        tab.setText(getResources().getText(textId).toString().toUpperCase());
        tab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onTabChanged(tabIndex);
            }
        });
        tab.setBackgroundResource(R.drawable.itineraire_tab_default);
        tab.setTextColor(TAB_TEXT_COLOR_LIST);
        return tab;

    }

    /**
     * Builds and caches one overlay view per state on first request, so tab switches reuse the
     * same views; only the done view changes afterwards, when lastLocationAddress is copied into
     * its label on each call.
     */
    private View getViewForMapLoadAddressState(int state) {
        if (loadMapAddressViews == null) {
            loadMapAddressViews = new View[LOAD_MAP_ADDRESS_STATES];

            for (int i = 0; i < LOAD_MAP_ADDRESS_STATES; i++) {
                loadMapAddressViews[i] = null;
            }
        }
        if (loadMapAddressViews[state] == null) {

            RelativeLayout container = new RelativeLayout(this);
            container.setGravity(Gravity.CENTER);
            LayoutParams containerParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(containerParams);
            container.setPadding(4, 4, 4, 4);

            switch (state) {
                case LOAD_MAP_ADDRESS_STATE_INIT:
                    TextView textView = new TextView(this);
                    textView.setText(getResources().getString(
                            R.string.DIRECTIONS_SELECT_LOCATIONS_MAP_MESSAGE));

                    RelativeLayout.LayoutParams textViewparams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    textViewparams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    textView.setGravity(Gravity.CENTER);

                    container.addView(textView, textViewparams);

                    break;
                case LOAD_MAP_ADDRESS_STATE_LOADING:
                    ProgressBar progressBar = new ProgressBar(this);
                    // These numeric ids exist only so RelativeLayout rules can reference siblings
                    // in the same container: the spinner sits left of the centered loading text
                    // (2003), the address label left of its OK button (2005), and the error text
                    // left of its OK button (2006).
                    progressBar.setId(2002);
                    progressBar.setPadding(4, 4, 4, 4);
                    RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    progressParams.addRule(RelativeLayout.LEFT_OF, 2003);
                    container.addView(progressBar, progressParams);

                    TextView textView2 = new TextView(this);
                    textView2.setId(2003);
                    textView2.setText(getResources().getString(
                            R.string.DIRECTIONS_MESSAGE_LOADING_ADDRESS));

                    RelativeLayout.LayoutParams textView2params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView2params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    container.addView(textView2, textView2params);

                    break;
                case LOAD_MAP_ADDRESS_STATE_DONE:
                    addressView = new TextView(this);
                    addressView.setId(2004);
                    addressView.setSingleLine(true);
                    addressView.setEllipsize(TextUtils.TruncateAt.END);
                    addressView.setGravity(Gravity.CENTER);

                    RelativeLayout.LayoutParams addressViewparams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    addressViewparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    addressViewparams.addRule(RelativeLayout.LEFT_OF, 2005);

                    addressViewparams.setMargins(4, 4, 10, 4);

                    container.addView(addressView, addressViewparams);

                    //OK button
                    final Button button = new Button(this);
                    button.setGravity(Gravity.CENTER);
                    button.setId(2005);
                    button.setText("OK");
                    // 50 dp converted to pixels with the screen density.
                    button.setWidth((int) (50.0f * MainActivity.getDensity(this)));
                    button.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Returns the marked point, labelled here with the geocoded address.
                            addressLocationOkPressed();

                        }
                    });


                    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    buttonParams.setMargins(4, 4, 10, 4);
                    container.addView(button, buttonParams);

                    break;
                case LOAD_MAP_ADDRESS_STATE_ERROR:
                    TextView textViewE = new TextView(this);
                    textViewE.setText(getResources().getString(
                            R.string.DIRECTIONS_ITINERAIRE_MESSAGE_ADDRESS_NOT_FOUND));

                    RelativeLayout.LayoutParams errorTextViewparams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    errorTextViewparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    errorTextViewparams.addRule(RelativeLayout.LEFT_OF, 2006);
                    textViewE.setGravity(Gravity.CENTER);
                    container.addView(textViewE,
                            errorTextViewparams);

                    //OK button
                    final Button errorButton = new Button(this);
                    errorButton.setGravity(Gravity.CENTER);
                    errorButton.setId(2006);
                    errorButton.setText("OK");
                    errorButton.setWidth((int) (50.0f * MainActivity.getDensity(this)));
                    errorButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Even after a failed lookup, OK returns the point labelled with the
                            // coordinate text set in loadAddress.
                            addressLocationOkPressed();

                        }
                    });

                    RelativeLayout.LayoutParams errorButtonParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    errorButtonParams
                            .addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    errorButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    errorButtonParams.setMargins(4, 4, 10, 4);
                    container.addView(errorButton, errorButtonParams);

                    break;
            }
            loadMapAddressViews[state] = container;
        }

        if (state == LOAD_MAP_ADDRESS_STATE_DONE) {
            addressView.setText(lastLocationAddress);
        }
        return loadMapAddressViews[state];
    }
    //endregion UI

    private void onTabChanged(int tabIndex) {
        Logger.debug("TAB: " + tabIndex);

        // Stays null for the map tab, so showListWithAdapter hides the list and searches find no
        // adapter.
        SearchableAdapter newAdapter = null;
        switch (tabIndex) {
            case TAB_INDEX_PLACES:
                tabPlaces.setBackgroundResource(R.drawable.itineraire_tab_selected);
                tabFavorites.setBackgroundResource(R.drawable.itineraire_tab_default);
                tabMap.setBackgroundResource(R.drawable.itineraire_tab_default);

                newAdapter = adapterPlaces;
                // List tabs remove the map status overlay; the map tab instead shows the overlay
                // for the current loadMapAddressState.
                clearSerachOverlay();
                break;

            case TAB_INDEX_FAVORITES:
                tabPlaces.setBackgroundResource(R.drawable.itineraire_tab_default);
                tabFavorites.setBackgroundResource(R.drawable.itineraire_tab_selected);
                tabMap.setBackgroundResource(R.drawable.itineraire_tab_default);

                if (selectToMakeFavorite) {
                    newAdapter = adapterFavorites;
                } else {
                    newAdapter = favoritesListAdapterRI;
                }

                clearSerachOverlay();
                break;
            case TAB_INDEX_MAP:
                tabPlaces.setBackgroundResource(R.drawable.itineraire_tab_default);
                tabFavorites.setBackgroundResource(R.drawable.itineraire_tab_default);
                tabMap.setBackgroundResource(R.drawable.itineraire_tab_selected);
                updateSearchOverlayForAddressLoading();
                break;

        }

        showListWithAdapter(newAdapter);
        // Saved statically so the next instance reopens on this tab.
        selectedTab = tabIndex;
    }

    //Show state
    private void updateSearchOverlayForAddressLoading() {
        addSearchOverlayView(getViewForMapLoadAddressState(loadMapAddressState), true);
    }

    /**
     * Stores the state first, then swaps the overlay through runOnUiThread, which runs at once on
     * the UI thread and posts otherwise, so the view change happens on the UI thread whichever
     * thread the geocoding callback arrives on.
     */
    private void setAddressLoadingState(final int state) {
        this.loadMapAddressState = state;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateSearchOverlayForAddressLoading();
            }
        });
    }

    /**
     * A null adapter hides the list and leaves currentAdapter null; otherwise this activity
     * handles clicks and long clicks for whichever adapter is shown.
     */
    private void showListWithAdapter(SearchableAdapter adapter) {
        currentAdapter = adapter;
        if (adapter != null) {
            showList(adapter);
            getListView().setOnItemClickListener(this);
            getListView().setOnItemLongClickListener(this);
        } else {
            setListVisible(false);
        }
    }

    /**
     * Rebuilds the places list from scratch on each call, in order: saved items, then stops if
     * ContentManager has them cached, then the latest geocoder matches.
     */
    private void updatePlacesList() {
        ArrayList<DataOrMessage> list = new ArrayList<DataOrMessage>();
        list.addAll(ItineraireDataManager.getSavedItems(this, false, true));

        if (ContentManager.hasStops()) {
            list.addAll(ContentManager.getStops());
        }
        if (listItemsGoogleAddress != null) {
            list.addAll(listItemsGoogleAddress);
        }
        adapterPlaces.update(list);
    }

    private void finishWithLocation(ItineraireLocation location) {
        if (location == null) {
            return;
        }
        ActivityUtils.hideKeyboard(this);

        finishWithSelectedLocation(this, location);
    }

    //region List & Search
    //region ListAndSearch
    @Override
    protected boolean googleAddressSearchEnabled() {
        // Only the places tab asks for geocoder address matches, since only its list shows them.
        return getListView().getAdapter() == adapterPlaces;
    }

    //endregion ListAndSearch

    @Override
    protected void onPerformSearch(String s) {
        if (currentAdapter != null) {
            // Needs at least two characters: "a" clears any filter, "ab" filters the shown
            // adapter.
            if (s.length() > 1) {
                currentAdapter.search(s, false);
            } else {
                currentAdapter.clearSearch();
            }
        }
    }

    @Override
    protected void onClearSearch() {
        Logger.debug("onClearSearch");
        if (currentAdapter != null) {
            currentAdapter.clearSearch();
        }
    }

    @Override
    protected void onGoogleAddressesUpdate(List<Address> addresses) {
        // Replaces rather than appends, so a null result removes the previous matches from the
        // places list.
        listItemsGoogleAddress.clear();
        if (addresses != null) {
            listItemsGoogleAddress.addAll(AddressWrapper.wrap(addresses));
        }
        updatePlacesList();
    }
    //endregion

    //region Actions
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // When choosing a favorite, both list tabs use ItineraireLocationAdapter, so the cast
        // holds; the map tab shows no list to click.
        if (selectToMakeFavorite) {
            finishWithLocation(((ItineraireLocationAdapter) getAdapter()).getItemAsLocation(position));
        } else if (currentAdapter.getClass().equals(ItineraireLocationAdapter.class)) {
            finishWithLocation(((ItineraireLocationAdapter) getAdapter()).getItemAsLocation(position));
        } else {
            DataOrMessage stop = getAdapter().getItem(position);
            ItineraireLocation location;
            // Favorite entries carry their own location, and other entries are converted with
            // createFrom; a null result leaves the activity open.
            if (stop instanceof Favorite) {
                location = ((Favorite) stop).getLocation();
            } else {
                location = ItineraireLocation.createFrom(stop);
            }
            if (location != null) {
                finishWithLocation(location);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        Logger.debug("long click :" + position);

        // A non-null item opens the favorite editor with this activity as change delegate;
        // returning true consumes the long press so no click follows.
        DataOrMessage itemAtPosition = getAdapter().getItem(position);
        if (itemAtPosition != null) {
            ItineraireEditFavoriteHelper.editFavorite(this, itemAtPosition, this);
            return true;

        }
        return false;

    }

    @Override
    public void onSavedItemChanged(ItineraireSavedItem item) {
        // Rebuilds the places list and, when choosing a favorite, the saved-item tab; favoritesRI
        // keeps the contents built in onCreate.
        updatePlacesList();
        if (selectToMakeFavorite) {
            listItemsFavorites = new ArrayList<DataOrMessage>();
            listItemsFavorites.addAll(ItineraireDataManager.getSavedItems(this, false, true));
            adapterFavorites.update(listItemsFavorites);
        }
    }

    @Override
    public void onMapLongClick(LatLng point) {
        Logger.debug("Got location: " + point.toString());
        loadAddress(point);
    }

    private void loadAddress(LatLng point) {
        this.locationAddressPoint = point;

        // Until geocoding answers, the marker is labelled with its coordinates in parentheses, so
        // OK can already return a usable location.
        lastLocationAddress = "(" + Tools.getLatFromLatLng(point) + "," + Tools.getLonFromLatLng(point) + ")";
        addressLocationItem = ItineraireLocation.createAddress(lastLocationAddress, point, ItineraireLocation.LOCATION_TYPE_NONE);

        ItineraireLocationOverlay overlay = new ItineraireLocationOverlay(this, ItineraireLocation.LOCATION_TYPE_NONE);
        overlay.add(addressLocationItem);

        // The marker goes into a layer with the same fixed name on every long press, and the map
        // then zooms to it.
        addOverlayLayer("itineraireLocationOverlay", overlay);
        zoomOnOverlay(overlay);

        // Cancels the previous lookup so its late answer cannot relabel the newer point; the new
        // task reports through the two callbacks below.
        if (addressLookupTask != null) {
            addressLookupTask.cancel(false);
        }
        addressLookupTask = new AddressFromLocationTask(this, this, point);
        addressLookupTask.execute();

    }

    @Override
    public void addressFromLocationWillStart() {
        // Shows the spinner view before the lookup runs.
        setAddressLoadingState(LOAD_MAP_ADDRESS_STATE_LOADING);
    }

    @Override
    public void addressFromLocationDidFinish(Location location, String address, TpgException error) {
        // An error and a null or empty address both lead to the error view. Only a non-empty
        // address relabels addressLocationItem, which loadAddress set before starting the task, so
        // it is non-null here.
        if (error != null) {
            Logger.error("Error while loading address: " + error.getMessage());
            setAddressLoadingState(LOAD_MAP_ADDRESS_STATE_ERROR);
        } else if (address != null && address.length() > 0) {
            lastLocationAddress = address;
            addressLocationItem.setAddress(lastLocationAddress, true);

            setAddressLoadingState(LOAD_MAP_ADDRESS_STATE_DONE);
        } else {
            Logger.info("No Address found!");
            setAddressLoadingState(LOAD_MAP_ADDRESS_STATE_ERROR);
        }
    }

    private void addressLocationOkPressed() {
        // Guards against OK before any map long press.
        if (addressLocationItem == null) {
            return;
        }

        finishWithLocation(addressLocationItem);
    }
    //endregion


    //region callbacks
    private AbstractArrayListLoaderCallbacks<Stop> stopsCallbacks =
            new AbstractArrayListLoaderCallbacks<Stop>() {

                @Override
                public Loader<DatedArrayList<Stop>> buildLoader(int id, Bundle args) {
                    return new StopsLoader(ItineraireSelectLocationActivity.this);
                }

                @Override
                public void onSuccess(DatedArrayList<Stop> result) {
                    updatePlacesList();
                }


                @Override
                public void onFinish(Loader<DatedArrayList<Stop>> loader) {
                    hideLoading();
                }

                @Override
                public void onError(Loader<DatedArrayList<Stop>> loader, final TpgException error) {
                    showError(error);
                }

            };
    //endregion


    @Override
    protected void loadData() {
        AbstractArrayListLoaderCallbacks.initLoader(0, null, stopsCallbacks);
    }

    /*
        * Detect and handle empty case
        * */
    private void manageEmptyCases() {
        // Inserts placeholder favorites so the stops and address sections each get a row. A stops
        // placeholder goes first when index 0 is not a type_stop favorite. An address placeholder
        // goes before the first non-Favorite entry, or at the end, when no type_address favorite
        // is found. Example: [stopA, stopB] becomes [stopA, stopB, emptyAddress], and [addrA]
        // becomes [emptyStops, addrA]. Empty input becomes [emptyStops, emptyAddress] and sets
        // isAllEmpty.
        int count = favoritesRI.size();
        Favorite emptyFavoriteStops = Favorite.createEmptyMessageFavorite(getResources().getString(R.string.favorites_itineraire_empty_stop_info));
        Favorite emptyFavoriteAddress = Favorite.createEmptyMessageFavorite(getResources().getString(R.string.favorites_itineraire_empty_address_info));
        if (count > 0) {
            isAllEmpty = false;

            // A non-Favorite first entry means no favorite precedes it, so both placeholders go in
            // front of it.
            if (!favoritesRI.get(0).getClass().equals(Favorite.class)) {
                favoritesRI.add(0, emptyFavoriteStops);//Add the stops empty case
                favoritesRI.add(1, emptyFavoriteAddress);//Add the address empty case
                return;
            }

            if (!((Favorite) favoritesRI.get(0)).getFavoriteType().equals("type_stop")) {
                favoritesRI.add(0, emptyFavoriteStops);

            }

            count = favoritesRI.size();
            boolean addressFavoriteNotFound = true;
            int indexRecentItem = -1;
            // The scan stops at the first address favorite, so indexRecentItem only notes
            // non-Favorite entries found before it.
            for (int idx = 0; idx < count; idx++) {
                DataOrMessage itemAtIndex = favoritesRI.get(idx);
                if (itemAtIndex.getClass().equals(Favorite.class)) {
                    Favorite fItem = (Favorite) itemAtIndex;
                    if (fItem.getFavoriteType().equals("type_address")) {
                        addressFavoriteNotFound = false;
                        break;
                    }
                } else {
                    if (indexRecentItem == -1) {
                        indexRecentItem = idx;
                    }
                }
            }
            if (addressFavoriteNotFound && indexRecentItem != -1) {
                favoritesRI.add(indexRecentItem, emptyFavoriteAddress);
            } else if (addressFavoriteNotFound) {
                favoritesRI.add(emptyFavoriteAddress);
            }
        }
        // both the favorites indicators and recent items list are empty
        else {
            isAllEmpty = true;
            favoritesRI.add(emptyFavoriteStops);//Add the stops empty case
            favoritesRI.add(emptyFavoriteAddress);//Add the address empty case
        }
    }

    private void orderFavoritesData() {
        // Null or empty input is left as is; otherwise the list is sorted by Favorite's natural
        // order and written back into the same list object, so every element must be a Favorite or
        // the cast throws.
        if (favoritesRI == null || favoritesRI.size() <= 0) {
            return;
        }
        List<Favorite> sList = new ArrayList<>();
        for (DataOrMessage d : favoritesRI) {
            sList.add((Favorite) d);
        }
        Collections.sort(sList);
        favoritesRI.clear();
        favoritesRI.addAll(sList);
    }

    /*
         * Add sections separators.
         */
    private void addSectionSeparators() {

        // All-empty trace: [emptyStops, emptyAddress] becomes [stop, emptyStops, emptyAddress],
        // then the address header at index 2 gives [stop, emptyStops, address, emptyAddress].
        if (isAllEmpty) {
            favoritesRI.add(0, DataOrMessage.createInfo("stop"));
            favoritesRI.add(2, DataOrMessage.createInfo("address"));
            return;
        }

        int indItemAdress = -1;//separator for address favorites
        int indItemRecent = -1;//separator for history items

        // Records only the first address favorite and the first saved item; indexOf returns the
        // first element equal to each.
        for (Object o : favoritesRI) {
            if (o.getClass().equals(Favorite.class)) {
                Favorite fItem = (Favorite) o;

                if (fItem.getFavoriteType().equals("type_address") && indItemAdress == -1) {
                    indItemAdress = favoritesRI.indexOf(o);
                }
            } else if (o.getClass().equals(ItineraireSavedItem.class) && indItemRecent == -1) {
                indItemRecent = favoritesRI.indexOf(o);
            }
        }

        if (indItemAdress != -1 && indItemRecent != -1) {
            // Inserting the address header shifts every later entry by one, so the recent header
            // goes at indItemRecent + 1; this expects saved items to follow the address favorites.
            favoritesRI.add(indItemAdress, DataOrMessage.createInfo("address"));
            favoritesRI.add(indItemRecent + 1, DataOrMessage.createInfo("recent"));
        } else if (indItemAdress != -1 && indItemRecent == -1) {
            favoritesRI.add(indItemAdress, DataOrMessage.createInfo("address"));
        } else if (indItemAdress == -1 && indItemRecent != -1) {
            // With no address favorite, manageEmptyCases put the address placeholder just before
            // the first saved item. Example: [stopA, emptyAddress, recent1] becomes [stopA,
            // emptyAddress, recent, recent1], then [stopA, address, emptyAddress, recent,
            // recent1].
            favoritesRI.add(indItemRecent, DataOrMessage.createInfo("recent"));
            favoritesRI.add(indItemRecent - 1, DataOrMessage.createInfo("address"));
        } else {
            // Here the last element is expected to be the address placeholder appended by
            // manageEmptyCases, so the header goes just before it: [stopA, emptyAddress] becomes
            // [stopA, address, emptyAddress].
            favoritesRI.add(favoritesRI.size() - 1, DataOrMessage.createInfo("address"));
        }
        // The stop header is added last, at index 0, so it cannot shift the indices used above.
        favoritesRI.add(0, DataOrMessage.createInfo("stop"));

    }
}
