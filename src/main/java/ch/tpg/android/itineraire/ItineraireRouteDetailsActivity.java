/*
 * Shows the details of one itinerary route (a Voyage) that arrives as JSON in the launching intent
 * together with the original search data. onCreate rebuilds both objects before the base activity
 * is set up, then binds the header views. updateInterface fills the header and, once the map is
 * ready, adds departure and arrival pins, one polyline overlay per leg keyed by its index, and in
 * portrait a horizontal pager of summary and per-leg pages. onScreenSwitched reads those same
 * index keys to zoom the map. renderRoute runs on every window focus change; it rebuilds the list
 * of leg views and collects the text that the share menu item sends.
 */
package ch.tpg.android.itineraire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.tpg.android.ContentManager;
import ch.tpg.android.MainActivity;
import ch.tpg.android.R;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.itineraire.data.Trajet;
import ch.tpg.android.itineraire.data.Voyage;
import ch.tpg.android.itineraire.data.VoyagePerturbation;
import ch.tpg.android.itineraire.data.google.TrajetGoogle;
import ch.tpg.android.itineraire.data.google.VoyageGoogle;
import ch.tpg.android.itineraire.views.ItineraireMapScrollableRouteSummaryView;
import ch.tpg.android.itineraire.views.ItineraireMapScrollableRouteView;
import ch.tpg.android.itineraire.views.ItineraireRouteExpandableTrajet;
import ch.tpg.android.itineraire.views.ItineraireRouteTrajetCompactLocation;
import ch.tpg.android.itineraire.views.google.ItineraireRouteGoogleDetailsTrajet;
import ch.tpg.android.itineraire.webservice.ItineraireSearchData;
import ch.tpg.android.lines.LineView;
import ch.tpg.android.sms.SMSTicketActivity;
import ch.tpg.android.templateactivities.maps.ItineraireLocationOverlay;
import ch.tpg.android.templateactivities.maps.MapsOverlay;
import ch.tpg.android.templateactivities.maps.MapsPolylinesOverlay;
import ch.tpg.android.templateactivities.maps.PolylineModel;
import ch.tpg.android.trafficinfo.TrafficInfoActivity;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TalkBackHelper;

import com.github.ysamlan.horizontalpager.HorizontalPager;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItineraireRouteDetailsActivity extends ItineraireGenericActivity<Voyage> implements HorizontalPager.OnScreenSwitchListener {

    /**
     * Both extras hold JSON strings written by JSONSerialize in getItineraireRouteDetailsIntent
     * and parsed back in onCreate.
     */
    private static final String INTENT_KEY_VOYAGES = "VOYAGES";
    private static final String INTENT_KEY_SEARCH_DATA = "SEARCH_DATA";
    /**
     * Stays null until renderRoute first completes, and shareRoute does nothing while it is null;
     * afterwards it may be an empty string when no leg contributes share text.
     */
    private String shareRouteText = null;
    /**
     * Parsed in onCreate from the VOYAGES extra; its trajets drive the map overlays, the pager
     * pages and the detail list alike.
     */
    private Voyage voyage;

    private ItineraireSearchData searchData = null;

    private LinearLayout itineraireRouteDetailsContainer;
    private LinearLayout itineraireCompactRouteHeader;
    private LinearLayout itineraireCompactRouteContainerDuration;
    private LinearLayout itineraireMapRouteScrollPageIndicator;
    private TextView itineraireCompactRouteLabelDepartureDate;
    private TextView itineraireCompactRouteLabelDepartureTime;
    private TextView itineraireCompactRouteLabelTimeDash;
    private TextView itineraireCompactRouteLabelTimeArrival;
    private TextView itineraireCompactRouteLabelDuration;
    private TextView itineraireCompactRouteLabelDurationValue;
    private ScrollView itineraireScrollview;

    private ArrayList<MapsOverlay> pinsOverlay = new ArrayList<MapsOverlay>();

    /**
     * Holds -1 until the first window focus change records the measured width of the details
     * container.
     */
    private int routesContainerWidth = -1;

    /**
     * Both objects travel as strings, so their serialized form must stay readable by the
     * ItineraireSearchData, Voyage and VoyageGoogle JSON constructors used in onCreate.
     */
    public static Intent getItineraireRouteDetailsIntent(Context context, ItineraireSearchData searchData, Voyage route) {
        Intent intent = new Intent(context, ItineraireRouteDetailsActivity.class);
        intent.putExtra(ItineraireRouteDetailsActivity.INTENT_KEY_SEARCH_DATA, searchData.JSONSerialize().toString());
        intent.putExtra(ItineraireRouteDetailsActivity.INTENT_KEY_VOYAGES, route.JSONSerialize().toString());
        return intent;
    }

    /**
     * Needs the content view that the base class sets in onCreate, so it is called only after
     * super.onCreate. The five header children are passed to TalkBackHelper.preventDefault, while
     * the header container itself gets a spoken route summary in updateInterface.
     */
    public void initXml() {
        itineraireCompactRouteHeader = (LinearLayout) findViewById(R.id.itineraire_compact_route_header);
        itineraireCompactRouteLabelDepartureTime = (TextView) findViewById(R.id.itineraire_compact_route_label_departure_time);
        itineraireCompactRouteLabelTimeDash = (TextView) findViewById(R.id.itineraire_compact_route_label_time_dash);
        itineraireCompactRouteLabelTimeArrival = (TextView) findViewById(R.id.itineraire_compact_route_label_time_arrival);
        itineraireCompactRouteContainerDuration = (LinearLayout) findViewById(R.id.itineraire_compact_route_container_duration);
        itineraireCompactRouteLabelDurationValue = (TextView) findViewById(R.id.itineraire_compact_route_label_duration_value);

        TalkBackHelper.preventDefault(itineraireCompactRouteLabelDepartureTime);
        TalkBackHelper.preventDefault(itineraireCompactRouteLabelTimeDash);
        TalkBackHelper.preventDefault(itineraireCompactRouteLabelTimeArrival);
        TalkBackHelper.preventDefault(itineraireCompactRouteContainerDuration);
        TalkBackHelper.preventDefault(itineraireCompactRouteLabelDurationValue);

        itineraireScrollview = (ScrollView) findViewById(R.id.itineraire_scrollview);
        itineraireRouteDetailsContainer = (LinearLayout) findViewById(R.id.itineraire_route_details_container);
        itineraireMapRouteScrollPageIndicator = (LinearLayout) findViewById(R.id.itineraire_map_route_scroll_page_indicator);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are parsed before super.onCreate, so voyage and searchData are already set by
        // the time the base class runs its setup.
        Intent intent = getIntent();
        try {
            JSONObject searchData = new JSONObject(intent.getStringExtra(INTENT_KEY_SEARCH_DATA));

            this.searchData = new ItineraireSearchData(searchData);
            //on cree la solution
            JSONObject voyageJSON = new JSONObject(intent.getStringExtra(INTENT_KEY_VOYAGES));

            // The stored JSON chooses the subclass: Google-stored routes become VoyageGoogle, and
            // anything else is read as a plain Voyage.
            if (VoyageGoogle.isStoredGoogleVoyage(voyageJSON)) {
                Logger.debug("Parsing JSON as VoyageGoogle");
                this.voyage = new VoyageGoogle(voyageJSON);
            } else {
                this.voyage = new Voyage(voyageJSON);
                Logger.debug("Parsing JSON as Voyage");
            }

        } catch (JSONException e) {
            // On a parse error only the stack trace is printed, and whichever field was not yet
            // assigned stays null.
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        initXml();

        AnalyticsManager.reportScreen(this, "RI_Route");
    }

    @Override
    public int getContentViewLayout() {
        return R.layout.itineraire_route_details;
    }

    @Override
    public List<Integer> getMenuXmls() {
        // Share is inserted at position 0 and ticket at position 1, so both come before the base
        // menus, and ticket is added only when SMS tickets can be bought.
        List<Integer> menuXmls = super.getMenuXmls();
        boolean ableToBuyTicket = SMSTicketActivity.isAbleToBuyTicket(ItineraireRouteDetailsActivity.this);
        menuXmls.add(0, R.menu.share);
        if (ableToBuyTicket) {
            menuXmls.add(1, R.menu.ticket);
        }

        return menuXmls;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Ticket opens SMSTicketActivity, share goes to shareRoute, and any other item is left to
        // the base class.
        switch (item.getItemId()) {
            case R.id.ticket:
                Intent ticketIntent = new Intent(this, SMSTicketActivity.class);
                startActivity(ticketIntent);
                return true;
            case R.id.share:
                shareRoute();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The subject names the departure and arrival display texts, and the body is the text built by
     * renderRoute. The analytics event is sent before the chooser opens, and an exception from
     * startActivity is swallowed, so nothing is shown when no app accepts the intent.
     */
    private void shareRoute() {

        if (shareRouteText == null) {
            return;
        }

        String subject = "" + getString(R.string.DIRECTIONS_SHARE_MESSAGE_SUBJECT, searchData.getDeparture().getDisplayText(this), searchData.getArrival().getDisplayText(this));
        String body = shareRouteText;

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        AnalyticsManager.reportEvent(this, "RI_Route_Partager", new String[]{subject});
        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.DIRECTIONS_SHARE_OPTIONS_TITLE)));
        } catch (Exception e) {
            //no android app can handle the intent
        }
    }

    /**
     * updateInterface runs both here and in onMapReady, because the map may become ready after
     * resume; its map part is skipped until isMapReady is true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateInterface();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        updateInterface();
    }

    /**
     * The header text is always refreshed, while the overlays and pager pages are built only when
     * the map is ready. hideLoading is called in either case.
     */
    private void updateInterface() {
        itineraireCompactRouteLabelDepartureTime.setText(voyage.getDepartureTime());
        itineraireCompactRouteLabelTimeArrival.setText(voyage.getArrivalTime());
        itineraireCompactRouteLabelDurationValue.setText(voyage.getDuration());
        itineraireCompactRouteHeader.setContentDescription(TalkBackHelper.getItineraireRouteSummaryToText(this, voyage, false, false));

        if (isMapReady()) {
            ItineraireLocationOverlay departureItem = new ItineraireLocationOverlay(this, ItineraireLocation.LOCATION_TYPE_DEPARTURE);
            departureItem.add(searchData.getDeparture());
            addMapOverLay("departure", departureItem);

            ItineraireLocationOverlay arrivalItem = new ItineraireLocationOverlay(this, ItineraireLocation.LOCATION_TYPE_ARRIVAL);
            arrivalItem.add(searchData.getArrival());
            addMapOverLay("arrival", arrivalItem);

            if (voyage != null) {

                if (voyage.getTrajets() != null) {
                    // Each leg's polyline is stored under its index as a string, so the third leg
                    // is under "2". onScreenSwitched looks up the same key as screen minus one.
                    int idx = 0;
                    for (Trajet trajet : voyage.getTrajets()) {

                        PolylineModel polylineModel = trajet.getPolylineModel();
                        MapsPolylinesOverlay overlay = new MapsPolylinesOverlay(getGoogleMap());
                        overlay.add(polylineModel);
                        addMapOverLay(String.valueOf(idx), overlay);

                        idx++;
                    }
                }


                // portrait -> add scrollable route details
                if (!isLandscapeLayout()) {
                    ArrayList<View> views = new ArrayList<View>();
                    ItineraireMapScrollableRouteSummaryView summaryView = ItineraireMapScrollableRouteSummaryView.create(this, voyage);
                    views.add(summaryView);
                    List<Trajet> trajets = voyage.getTrajets();
                    for (Trajet trajet : trajets) {
                        ItineraireMapScrollableRouteView mapScrollableRouteView = ItineraireMapScrollableRouteView.create(this, trajet);
                        views.add(mapScrollableRouteView);
                    }
                    setMapScrollableViews(views, this);
                }
            }
        }

        hideLoading();

    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenSwitched(int screen) {
    	// page switched, must update page indicator and map zoom
        int actualScreen = screen - 1; // 0 -> all
        // The indicator is rebuilt on each switch, with one dot per screen; only the dot at the
        // current screen uses the filled drawable.
        itineraireMapRouteScrollPageIndicator.removeAllViews();
        int screenCount = voyage.getTrajets().size() + 1;
        final float density = MainActivity.getDensity(this);

        for (int i = 0; i < screenCount; i++) {
        	ImageView imageView = new ImageView(this);
        	int drawableId;
        	if (i == screen) {
        		drawableId = R.drawable.itineraire_page_indicator_circle;
        	}else {
        		drawableId = R.drawable.itineraire_page_indicator_circle_transparent;
        	}
        	imageView.setImageDrawable(getResources().getDrawable(drawableId));
            itineraireMapRouteScrollPageIndicator.addView(imageView);

            // Each dot is 7dp square with a 5dp right margin, converted to pixels with the
            // density; at density 2 that is 14px with a 10px margin.
            LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) imageView.getLayoutParams();
            if (params != null) {
	            params.width = Math.round(7 * density);
	            params.height = params.width;
	            params.setMargins(0, 0, Math.round(5 * density), 0);
            }
        }

        if (voyage != null && voyage.getTrajets() != null) {

            // first -> show all
            if (actualScreen < 0) {
                Collection<MapsOverlay> items = getOverlays().values();
                zoomToItems(items);
            } else {
                // next -> show only selected overlay
                List<MapsOverlay> mapsOverlay = new ArrayList<MapsOverlay>();
                mapsOverlay.add(getOverlays().get(String.valueOf(actualScreen)));
                zoomToItems(mapsOverlay);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The width is read here, once the window has focus and layout has taken place, and then
        // the list is redrawn.
        this.routesContainerWidth = this.itineraireRouteDetailsContainer.getWidth();
        Logger.debug("routesContainerWidth: " + this.routesContainerWidth);
        this.renderRoute();
    }

    /**
     * Rebuilds the detail list in this order: perturbation warnings first, then alternating
     * location rows and leg views, ending with a final arrival row. The same pass collects the
     * share text.
     */
    public void renderRoute() {

        if (voyage == null || voyage.getTrajets() == null) {
            Logger.warn("No voyage or trajets");
            return;
        }

        // renderRoute runs on every focus change, so clearing the container first keeps rows from
        // being added twice.
        itineraireRouteDetailsContainer.removeAllViews();

        if (voyage.getPerturbations() != null) {
            for (int i = 0; i < voyage.getPerturbations().size(); i++) {
                VoyagePerturbation voyagePerturbation = voyage.getPerturbations().get(i);
                addPerturbation(itineraireRouteDetailsContainer, voyagePerturbation);
            }
        }

        StringBuilder routeText = new StringBuilder();
        Trajet lastTrajet = null;
        Trajet currentTrajet = null;
        final int trajetsListSize = voyage.getTrajets().size();
        // The loop runs one step past the last leg. In that step currentTrajet is null, which
        // produces the final arrival row; with 2 legs the indices are 0, 1 and 2.
        for (int trajetIndex = 0; trajetIndex <= trajetsListSize; trajetIndex++) {

            if (trajetIndex < trajetsListSize) {
                currentTrajet = voyage.getTrajets().get(trajetIndex);
            } else {
                currentTrajet = null;
            }

            // Between two non-pedestrian legs, meaning a transfer between vehicles, two rows are
            // added: the previous leg's arrival (lastTrajet, null), then the current leg's
            // departure (null, currentTrajet). Otherwise one combined row (lastTrajet,
            // currentTrajet) is added, and on the first step that is (null, first leg).
            boolean merged = lastTrajet != null && !lastTrajet.isPieton() && currentTrajet != null && !currentTrajet.isPieton();
            if (merged) {
                ItineraireRouteTrajetCompactLocation trajetCompactDepart = ItineraireRouteTrajetCompactLocation.create(this, lastTrajet, null);
                itineraireRouteDetailsContainer.addView(trajetCompactDepart);
            }

            ItineraireRouteTrajetCompactLocation location = ItineraireRouteTrajetCompactLocation.create(this, merged ? null : lastTrajet, currentTrajet);
            itineraireRouteDetailsContainer.addView(location);


            // A leg view is added only for real legs, not in the extra final step. Google legs get
            // ItineraireRouteGoogleDetailsTrajet and all other legs get the expandable view.
            if (trajetIndex != trajetsListSize) {
                if (currentTrajet instanceof TrajetGoogle) {
                    ItineraireRouteGoogleDetailsTrajet googleTrajet = ItineraireRouteGoogleDetailsTrajet.create(this, (TrajetGoogle) currentTrajet);
                    itineraireRouteDetailsContainer.addView(googleTrajet);
                } else {
                    ItineraireRouteExpandableTrajet trajetView = ItineraireRouteExpandableTrajet.create(this, currentTrajet);
                    itineraireRouteDetailsContainer.addView(trajetView);
                }
            }

            //prepare message to share
            if (currentTrajet != null && currentTrajet instanceof TrajetGoogle && !currentTrajet.isPieton()) {
                boolean needSeparator = routeText.length() > 0;
                if (needSeparator) {
                    routeText.append("\n\r");
                }
                TrajetGoogle googleTrajet = (TrajetGoogle) currentTrajet;
                routeText.append(googleTrajet.getShareMessage(ItineraireRouteDetailsActivity.this, needSeparator));
            }

            // Carried into the next step so that step can decide between merged and combined
            // location rows.
            lastTrajet = currentTrajet;
        }
        shareRouteText = routeText.toString();
    }

    /**
     * Returns the pager to its first, whole-route page before the base class toggles the
     * fullscreen map.
     */
    @Override
    protected void toggleFullscreenMap() {
        ((HorizontalPager) findViewById(R.id.itineraire_map_route_scroll_pager)).setCurrentScreen(0, true);
        super.toggleFullscreenMap();
    }

    /**
     * Only asks the details container to redraw and does not rebuild its rows; renderRoute does
     * the rebuilding.
     */
    public void update() {
        this.itineraireRouteDetailsContainer.invalidate();
    }

    /**
     * Inflates a warning row whose line badge takes its colour from the perturbation line's
     * transporter. The message is shown as text, with a spoken version for TalkBack. Tapping the
     * text opens TrafficInfoActivity, and the row is appended to the given container on the
     * warning background colour.
     */
    private void addPerturbation(ViewGroup container, VoyagePerturbation perturbation) {

        LinearLayout trafficView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.thermometer_warning_message, null);
        TextView warningText = (TextView) trafficView.findViewById(R.id.thermometer_warning_message_text);
        LineView lineView = (LineView) trafficView.findViewById(R.id.line);
        lineView.updateLine(ContentManager.getLineColorFromLineTransporter(perturbation.getLine().getLineTransporter()).line);
        lineView.setVisibility(View.VISIBLE);

        String message = perturbation.getPerturbation().getMessage();

        warningText.setText(message);
        warningText.setContentDescription(TalkBackHelper.getNameToSpeech(message));
        warningText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                showTrafficInfo();
            }
        });

        trafficView.setBackgroundColor(getResources().getColor(R.color.warning_message_bg));
        container.addView(trafficView);
    }

    private void showTrafficInfo() {
        Intent intent = new Intent(this, TrafficInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing, because all data for this screen arrives in the launch intent.
     */
    @Override
    protected void loadData(boolean mustForceReload) {

    }
}
