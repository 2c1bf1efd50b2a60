/*
 * Runs one itinerary search and shows the voyages it finds. The search arrives as a JSON string in
 * the intent, and a copy saved in the instance state replaces it. The Earlier and Later buttons
 * shift the search's time by 15 minutes and load again. When the loader succeeds, it stores the
 * voyages, fills in blank start and end names, and makes sure one voyage is selected. The voyages
 * are then drawn as compact rows on a shared time axis, and the selected voyage's legs are drawn
 * on the map. The rows can only be drawn once both the data and the container's measured width are
 * known, so whichever of onSuccess and onWindowFocusChanged comes second does the drawing.
 */
package ch.tpg.android.itineraire;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.tpg.android.MainActivity;
import ch.tpg.android.R;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.itineraire.data.ItineraireSavedItem;
import ch.tpg.android.itineraire.data.Trajet;
import ch.tpg.android.itineraire.data.Voyage;
import ch.tpg.android.itineraire.views.CompactRouteView;
import ch.tpg.android.itineraire.webservice.DirectionsLoader;
import ch.tpg.android.itineraire.webservice.ItineraireSearchData;
import ch.tpg.android.templateactivities.maps.ItineraireLocationOverlay;
import ch.tpg.android.templateactivities.maps.MapsPolylinesOverlay;
import ch.tpg.android.templateactivities.maps.PolylineModel;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.utils.geocoding.AddressFromLocationCallback;
import ch.tpg.android.utils.geocoding.AddressFromLocationTask;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ItineraireRoutesActivity extends ItineraireGenericActivity<Voyage>{

    /**
     * The same key holds the serialized search in the launch intent and in the saved-instance
     * bundle, so onCreate reads both the same way.
     */
    private static final String INTENT_KEY_SEARCH_DATA = "SEARCH_DATA";
    /**
     * Per instance, so each search keeps its own loaded voyages and current search. The anonymous
     * callbacks read these fields directly.
     */
    private ArrayList<Voyage> voyages;
    private ItineraireSearchData searchData;
    /**
     * 15 minutes, which is 900 seconds. The Earlier button passes it negated.
     */
    private static final int TIME_OFFSET_SECONDS = 60 * 15;

    private TextView itineraireRoutesFrom, itineraireRoutesVia, itineraireRoutesTo;
    private LinearLayout itineraireRoutesViaContainer;

    private Button itineraireRoutesButtonEarlier, itineraireRoutesButtonLater;
    private LinearLayout itineraireRoutesListContainer;
    private ScrollView itineraireScrollview;

    /**
     * Stays null until the first successful load in this instance creates and stores the saved
     * item. After that, reloads from the Earlier and Later buttons do not save it again.
     */
    private ItineraireSavedItem savedRoute = null;
    /**
     * Width in pixels, measured in onWindowFocusChanged. While it is still -1, onSuccess does not
     * draw the rows.
     */
    private int routesContainerWidth = -1;

    /**
     * The search is sent as a JSON string extra and rebuilt by the
     * ItineraireSearchData(JSONObject) constructor in onCreate.
     */
    public static Intent getItineraireRoutesIntent(Context context, ItineraireLocation from, ItineraireLocation via, ItineraireLocation to, Boolean isArrivalDate, Boolean time, Date date){
        Intent i = new Intent(context, ItineraireRoutesActivity.class);
        i.putExtra(INTENT_KEY_SEARCH_DATA, new ItineraireSearchData(from, via, to, isArrivalDate, time, date).JSONSerialize().toString());
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        try {
            //Read static JSON data from Intent..
            JSONObject intentJSON = new JSONObject(intent.getStringExtra(INTENT_KEY_SEARCH_DATA));
            searchData = new ItineraireSearchData(intentJSON);

        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            searchData = null;
        }

        // On recreation, the search last written by onSaveInstanceState replaces the one from the
        // intent, so a time shift made with the Earlier or Later buttons is kept.
        if (savedInstanceState != null){
            try {
                JSONObject data = new JSONObject(savedInstanceState.getString(INTENT_KEY_SEARCH_DATA));
                ItineraireSearchData readData = new ItineraireSearchData(data);

                //Set if necessary
                if (readData != null){
                    searchData = readData;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }
        }

        // initXml looks up views from the layout given by getContentViewLayout, so it runs after
        // super.onCreate.
        super.onCreate(savedInstanceState);
        initXml();

        //Set button listeners..
        itineraireRoutesButtonEarlier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offset is applied to the shared searchData before loading. buildLoader reads
                // that field, so the new time reaches the loader.
                searchData.setTimeStampOffset(-TIME_OFFSET_SECONDS);
                loadData(true);
            }
        });

        itineraireRoutesButtonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchData.setTimeStampOffset(TIME_OFFSET_SECONDS);
                loadData(true);
            }
        });

        // A departure taken from the device position only has coordinates. Its address is looked
        // up in the background, and the header and markers are refreshed when the lookup finishes.
        if (searchData.getDeparture().isCurrentLocation()){
            AddressFromLocationTask itineraireAddressTask = new AddressFromLocationTask(this, new AddressFromLocationCallback() {
                @Override
                public void addressFromLocationWillStart() {
                    //nothing
                }

                @Override
                public void addressFromLocationDidFinish(Location location, String address, TpgException exception) {

                    //Update local data..
                    ItineraireRoutesActivity.this.searchData.getDeparture().setAddress(address, false);
                    // updateInterface reads the new address back from searchData for both the
                    // header text and the departure marker.
                    updateInterface();
                }
            }, searchData.getDeparture().getLatLng());
            itineraireAddressTask.execute();
        }

        // The arrival gets the same reverse lookup as the departure when it is the current
        // location.
        if (searchData.getArrival().isCurrentLocation()){
            AddressFromLocationTask itineraireAddressTask = new AddressFromLocationTask(this, new AddressFromLocationCallback() {
                @Override
                public void addressFromLocationWillStart() {
                    //nothing
                }

                @Override
                public void addressFromLocationDidFinish(Location location, String address, TpgException exception) {

                    //Update local data..
                    ItineraireRoutesActivity.this.searchData.getArrival().setAddress(address, false);
                    updateInterface();
                }
            }, searchData.getArrival().getLatLng());
            itineraireAddressTask.execute();
        }

        AnalyticsManager.reportScreen(this, "RI_Routes");
    }

    public void initXml(){
        itineraireRoutesFrom = (TextView)findViewById(R.id.itineraire_routes_from);
        itineraireRoutesViaContainer = (LinearLayout)findViewById(R.id.itineraire_routes_via_container);
        itineraireRoutesVia = (TextView)findViewById(R.id.itineraire_routes_via);
        itineraireRoutesTo = (TextView)findViewById(R.id.itineraire_routes_to);

        itineraireRoutesButtonEarlier = (Button)findViewById(R.id.itineraire_routes_button_earlier);
        itineraireRoutesButtonLater = (Button)findViewById(R.id.itineraire_routes_button_later);

        itineraireScrollview = (ScrollView)findViewById(R.id.itineraire_scrollview);
        itineraireRoutesListContainer = (LinearLayout)findViewById(R.id.itineraire_routes_list_container);

    }

    @Override
    public int getContentViewLayout() {
        return R.layout.itineraire_routes;
    }
    @Override
    public boolean shouldDisplayMapButton() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Storing the whole search as JSON lets onCreate rebuild it, time shifts included, through
        // the same constructor it uses for the intent extra.
        outState.putString(INTENT_KEY_SEARCH_DATA, searchData.JSONSerialize().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume, so addresses looked up while the screen was hidden are shown.
        updateInterface();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Map overlays are only added while isMapReady is true, so the first markers and legs are
        // drawn here when the map arrives.
        super.onMapReady(map);
        updateInterface();
    }

    /**
     * Fills the From, Via and To labels and hides the via row when the search has no valid via.
     * When the map is ready, it sets the departure and arrival markers under the keys "departure"
     * and "arrival". It then draws one polyline overlay per leg of the selected voyage, keyed by
     * the leg's index.
     */
    private void updateInterface(){
        //Route "From", "via" and "To"..
        itineraireRoutesFrom.setText(searchData.getDeparture().getDisplayText(this, true));
        itineraireRoutesTo.setText(searchData.getArrival().getDisplayText(this, true));

        if (searchData.hasValidVia()){
            itineraireRoutesViaContainer.setVisibility(View.VISIBLE);
            itineraireRoutesVia.setText(searchData.getVia().getDisplayText(this));
        }
        else{
            itineraireRoutesViaContainer.setVisibility(View.GONE);
        }

        //Map marker (1 = departure, 2 = arrival)
        if (isMapReady()){
            ItineraireLocationOverlay departureOverLay = new ItineraireLocationOverlay(ItineraireRoutesActivity.this, ItineraireLocation.LOCATION_TYPE_DEPARTURE);
            departureOverLay.add(searchData.getDeparture());
            addMapOverLay("departure", departureOverLay);

            ItineraireLocationOverlay arrivalOverlay = new ItineraireLocationOverlay(ItineraireRoutesActivity.this, ItineraireLocation.LOCATION_TYPE_ARRIVAL);
            arrivalOverlay.add(searchData.getArrival());
            addMapOverLay("arrival", arrivalOverlay);

            //Draw polyline of selected voyage..
            if (voyages != null){
                // This call also marks the first voyage as selected when none is, so the map
                // always shows some voyage's legs.
                Voyage selected = getSelectedVoyage();

                // i counts the leg overlays drawn. For example, if the new selection has 3 legs,
                // keys "0" to "2" are set and i ends at 3. If the previous selection had 5 legs,
                // the loop below then removes "3" and "4".
                int i = 0;
                if (selected != null && selected.getTrajets() != null){

                    for (Trajet t : selected.getTrajets()) {
                        PolylineModel model = t.getPolylineModel();

                        MapsPolylinesOverlay polyLineOverlay = new MapsPolylinesOverlay(getGoogleMap());
                        polyLineOverlay.add(model);


                        addMapOverLay(String.valueOf(i++), polyLineOverlay);

                    }
                }
                // Legs beyond the selected voyage's, left from a voyage selected before, are taken
                // off the map.
                while (getOverlays().containsKey(String.valueOf(i))) {
                    getOverlays().remove(String.valueOf(i++)).removeFromMap();
                }
            }
        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The width is read here, once the window has focus and the layout has been measured. If
        // the data is already loaded, the rows are drawn now; otherwise onSuccess draws them
        // later.
        routesContainerWidth = itineraireRoutesListContainer.getWidth();

        if (didLoadData){
            renderRoutes();
        }
    }

    /**
     * Handles the directions loader. It builds a DirectionsLoader from the current search, and
     * success, error and finish update the screen.
     */
    private AbstractArrayListLoaderCallbacks<Voyage> directionsCallbacks = new AbstractArrayListLoaderCallbacks<Voyage>() {

        @Override
        public Loader<DatedArrayList<Voyage>> buildLoader(int id, Bundle args) {
            return new DirectionsLoader(ItineraireRoutesActivity.this, searchData);
        }

        @Override
        public void onSuccess(DatedArrayList<Voyage> data) {
            Logger.debug("onLoadingFinished..");

            // Null data clears the voyages, so later redraws draw no rows and no legs.
            if (data == null){
                Logger.debug("NO DATA!");
                voyages =  null;
                return;
            }

            //Add to saved items (if not already in it)
            if (savedRoute == null){
                // Only the arrival is recorded, with the current date and its display text as the
                // label. The item that saveItem returns replaces the local one.
                savedRoute = new ItineraireSavedItem(searchData.getArrival(), 0, new Date(), searchData.getArrival().getDisplayText(ItineraireRoutesActivity.this));
                savedRoute = ItineraireDataManager.saveItem(ItineraireRoutesActivity.this, savedRoute, false);

            }

            Logger.debug("GOT VOYAGE DATA: " + data.size());
            voyages = data;

            //VERIFY DATA...
            for (Voyage v: voyages) {
                // A first leg with a null or empty start name takes the searched departure
                // address. Likewise, a last leg with no end name takes the searched arrival
                // address.
                Trajet first = v.getFirstTrajet();
                Trajet last = v.getLastTrajet();

                if (first.getStartLocation() == null || first.getStartLocation().length() == 0){
                    first.setStartLocation(searchData.getDeparture().getAddress());
                }

                if (last.getEndLocation() == null || last.getEndLocation().length() == 0){
                    last.setEndLocation(searchData.getArrival().getAddress());
                }
            }

            // Called for its effect: if no voyage is selected, the first one becomes selected
            // before the map and rows are drawn.
            getSelectedVoyage();
            updateInterface();
            // Lets onWindowFocusChanged draw the rows when the width becomes known after the data.
            didLoadData = true;

            // Render routes in case this happen AFTER its created, when we already know sizes
            if (routesContainerWidth > 0){
                renderRoutes();
            }

        }

        @Override
        public void onError(Loader<DatedArrayList<Voyage>> loader, TpgException exception) {
            showError(exception);
        }

        @Override
        public void onFinish(Loader<DatedArrayList<Voyage>> loader) {
            // Called after both success and error, so the loading indicator is always removed.
            hideLoading();
        }
    };

    @Override
    protected void loadData(boolean forceRefresh) {
        // Loader id 3 is tied to directionsCallbacks. The loader reads searchData when buildLoader
        // runs.
        AbstractArrayListLoaderCallbacks.initLoader(3, null, directionsCallbacks);

    }

    //Select given voyage, and remove all other selections..
    private void selectVoyage(Voyage desired){
        // Comparison is by identity, so only the clicked object becomes selected and every other
        // voyage is cleared. In landscape, the map and rows are redrawn in place; otherwise the
        // details screen opens.
        if (desired == null){
            return;
        }

        for (Voyage current : voyages){
            if (current == desired){
                current.setSelected(true);
            }
            else{
                current.setSelected(false);
            }
        }

        if (isLandscapeLayout()){
            runOnUiThread(new Runnable() {
                public void run() {
                    updateInterface();
                    renderRoutes();
                }
            });
        }
        else{
            showRouteDetails(desired);
        }

    }

    //Get previous selected voyage, or creates a new 0-index one
    private Voyage getSelectedVoyage(){
        // Returns the first voyage flagged as selected. If none is flagged, it flags the one at
        // index 0 and returns it.
        if (voyages == null){
            return null;
        }

        for (Voyage current : voyages){
            if (current.isSelected()){
                return current;
            }
        }

        //No selected route! Just select the first one..
        voyages.get(0).setSelected(true);
        return voyages.get(0);
    }

    /**
     * Clears and rebuilds the rows. All voyages share one time window, running from the earliest
     * start to the latest end, which is mapped onto the container's width in dp minus 30 dp on
     * each side.
     */
    private void renderRoutes(){
        itineraireRoutesListContainer.removeAllViews();


        if (voyages == null){
            Logger.warn("no routes to render!");
            return;
        }

        //Get earliest start and latest end of all voyages..
        int maxMinutesStart = Integer.MAX_VALUE;
        // maxMinutesStart ends as the earliest start minute over all voyages, and maxMinutesEnd as
        // the latest end minute.
        int maxMinutesEnd = 0;
        for (Voyage voyage:voyages){

            int minStart = ItineraireTools.getTotalMinutesFromTime(voyage.getHeureDepartEffective());
            int minEnd = ItineraireTools.getTotalMinutesForArrivalTime(voyage.getHeureArrivee(), minStart);

            maxMinutesStart = Math.min(maxMinutesStart, minStart);
            maxMinutesEnd = Math.max(maxMinutesEnd, minEnd);

        }

        float density = MainActivity.getDensity(this);
        // Pixels are divided by density to get dp. For example, 1080 px at density 3 gives 360 dp,
        // and 360 − 60 leaves 300 dp for the time bars.
        int trajetDurationContainerWidth = (int)(routesContainerWidth/density) - 30*2;

        // This is dp per minute. For example, if the voyages span 480 to 555 minutes (75 minutes),
        // then 300 dp / 75 = 4 dp per minute.
        float minuteResolution =  (float) ((1.0 * trajetDurationContainerWidth / (float)(maxMinutesEnd-maxMinutesStart)));

        Logger.debug("trajetDurationContainerWidth DP: " + trajetDurationContainerWidth);
        Logger.debug("minuteResolution:" + minuteResolution);

        //Add all routes!
        for (final Voyage routeVoyage:voyages){
            // One row per voyage, in list order. Clicking a row selects its voyage.
            CompactRouteView routeView = CompactRouteView.create(this);

            routeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectVoyage(routeVoyage);
                }
            });

            // Each row gets the shared scale and window start, so the rows line up on one time
            // axis.
            routeView.setVoyage(this, routeVoyage, minuteResolution, maxMinutesStart, trajetDurationContainerWidth);

            itineraireRoutesListContainer.addView(routeView);
        }

        //Start showing now that we have content
        itineraireRoutesListContainer.invalidate();

    }

    /**
     * Opens the details screen for the given voyage, passing the current search along with it.
     */
    public void showRouteDetails(Voyage route){
        Logger.debug("Show route details..");
        startActivity(ItineraireRouteDetailsActivity.getItineraireRouteDetailsIntent(this, searchData, route));
    }
}
