/*
 * Robolectric tests that go through the journey planner from the main menu: the search form,
 * choosing places, the listed routes and their details, and recent and saved places. Each test
 * gets a clean state from the fresh() and forget() helpers in JourneyPlannerRulesTest. openSearch
 * clicks the main menu tile and builds the form from the intent it started. openPicker, choose and
 * returnTo then pass a picker's result back, as the system would. next() takes each started intent
 * in turn and checks its target, and searchRoutes and shown() build the next screens from those
 * intents. TestServer.waitFor waits until each screen stops loading before the test goes on.
 */
package ch.tpg.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ysamlan.horizontalpager.HorizontalPager;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ch.tpg.android.favorites.Favorite;
import ch.tpg.android.favorites.FavoritesListActivity;
import ch.tpg.android.favorites.FavoritesManager;
import ch.tpg.android.itineraire.ItineraireDataManager;
import ch.tpg.android.itineraire.ItineraireRouteDetailsActivity;
import ch.tpg.android.itineraire.ItineraireRoutesActivity;
import ch.tpg.android.itineraire.ItineraireSearchActivity;
import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.itineraire.data.ItineraireSavedItem;
import ch.tpg.android.itineraire.options.ItineraireOptionsActivity;
import ch.tpg.android.itineraire.options.ItineraireOptionsManager;
import ch.tpg.android.itineraire.selectLocation.ItineraireSelectLocationActivity;
import ch.tpg.android.itineraire.views.CompactRouteView;
import ch.tpg.android.sms.SMSTicketActivity;
import ch.tpg.android.trafficinfo.TrafficInfoActivity;

import static ch.tpg.android.JourneyPlannerRulesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The journey planner from the main menu, one test per job. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JourneyPlannerRulesTest.Places.class)
public class JourneyPlannerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        fresh(context);
    }

    @After
    public void tearDown() {
        forget();
    }

    @Test
    public void searchFormFromTheMainMenu() {
        ItineraireSearchActivity search = openSearch().get();
        // A new form starts from the current location at the current time, because fresh() granted
        // location and set a fix.
        assertEquals(myPosition(), text(search, FROM));
        assertEquals(s(R.string.DIRECTIONS_FORM_NOW), text(search, WHEN));
        // via shown, ends swapped
        click(search, ADD_VIA);
        assertEquals(View.VISIBLE, search.findViewById(VIA).getVisibility());
        // Swapping moves "my position" to the destination and leaves the departure empty.
        click(search, SWAP);
        assertEquals("", text(search, FROM));
        assertEquals(myPosition(), text(search, TO));

        // arrival tomorrow at 08:30 with the pickers; "now" again: refused as an arrival
        setTime(search, 1, 8, 30);
        check(search, R.id.itineraire_form_button_arrival);
        Date tomorrow = new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);
        // The field shows tomorrow as dd.MM.yyyy followed by the picked 08:30, built with the same
        // format to match the device's date.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(tomorrow) + " 08:30", text(search, WHEN));
        click(search, WHEN);
        // The neutral button of the date dialog sets the time back to "now".
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(s(R.string.DIRECTIONS_FORM_NOW), text(search, WHEN));
        check(search, R.id.itineraire_form_button_arrival);
        click(search, SEARCH);
        // An arrival "now" is refused with the invalid-parameter toast, before any screen is
        // started.
        assertEquals(s(R.string.DIRECTIONS_ERROR_CODE_INVALID_PARAMETER_FORMAT), ShadowToast.getTextOfLatestToast());

        // the options: ten modes, a change saved where the search reads it
        click(search, R.id.itineraire_form_button_options);
        ItineraireOptionsActivity options = Robolectric.buildActivity(ItineraireOptionsActivity.class,
                next(search, ItineraireOptionsActivity.class)).setup().get();
        ListView modes = options.findViewById(R.id.itineraire_options_listview);
        assertEquals(10, modes.getAdapter().getCount());
        // Position 6 is the bus; clicking it turns it off.
        modes.performItemClick(modes.getAdapter().getView(6, null, modes), 6, 6); // the bus
        // The request string lists the selected mode indexes, each followed by a comma, and 6 is
        // now missing.
        assertEquals("0,1,2,3,4,5,7,8,9,", ItineraireOptionsManager.getOptionsModeStringRequest(context));

        // the favourites menu: the favourites for the journey
        search.onOptionsItemSelected(new RoboMenuItem(R.id.favorites));
        // The favourites screen is opened with the journey-planner flag, so picking there returns
        // a place to the form.
        assertTrue(next(search, FavoritesListActivity.class).getBooleanExtra(FavoritesListActivity.INTENT_KEY_FOR_RI, false));

        // from the current location to nowhere: refused
        click(search, SWAP);
        check(search, R.id.itineraire_form_button_departure);
        click(search, SEARCH);
        assertEquals(s(R.string.DIRECTIONS_ERROR_LOCATIONS_REQUIRED), ShadowToast.getTextOfLatestToast());
        // A refused search starts nothing; next() has already taken the earlier intents, so none
        // is left in the queue.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void placesArePickedInTheLocationPicker() {
        FavoritesManager.saveFavorite(context, Favorite.createFromLocation(
                ItineraireLocation.createAddress("Place du Molard 2", new LatLng(46.2040, 6.1460), 0)));
        // A recent place that the picker should list under the history heading.
        ItineraireDataManager.saveItem(context, new ItineraireSavedItem(ItineraireLocation.createAddress("Quai du Léman 5",
                new LatLng(46.2050, 6.1560), 0), 0, new Date(), "Quai du Léman 5"), false);
        Address found = new Address(Locale.FRENCH);
        found.setAddressLine(0, "Rue du Rhône 10, 1204 Genève");
        found.setFeatureName("Rue du Rhône 10");
        found.setLatitude(46.2030);
        found.setLongitude(6.1480);
        // Every geocoder lookup in this test, both by name and by map point, returns this one
        // address.
        Places.found = List.of(found);
        ItineraireSearchActivity search = openSearch().get();

        // from the stops list; the history is listed under its heading
        ItineraireSelectLocationActivity picker = openPicker(search, TO);
        ListView list = picker.getListView();
        // The row just above the history place is its heading, which shows the history has its own
        // section.
        assertTrue(texts(list.getAdapter().getView(position(list, "Quai du Léman 5") - 1, null, list))
                .contains(s(R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_HISTORY)));
        choose(search, picker, "Gare Centrale");
        assertEquals("Gare Centrale", text(search, TO));
        // from history
        choose(search, openPicker(search, FROM), "Quai du Léman 5");
        assertEquals("Quai du Léman 5", text(search, FROM));
        // by address search (platform geocoder)
        click(search, ADD_VIA);
        picker = openPicker(search, VIA);
        picker.getSearchField().setText("Rue du Rh");
        ListView addresses = picker.getListView();
        // Typing starts a geocoder search; the test waits until the result row appears.
        TestServer.waitFor(() -> texts(addresses).contains("Rue du Rhône 10"));
        choose(search, picker, "Rue du Rhône 10");
        // The form shows the full address line, while the row was found by its feature name.
        assertEquals("Rue du Rhône 10, 1204 Genève", text(search, VIA));
        // from favourites
        picker = openPicker(search, TO);
        clickTab(picker, R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_FAVORITES);
        choose(search, picker, "Place du Molard 2");
        assertEquals("Place du Molard 2", text(search, TO));
        // by long press on the map (reverse geocoder), confirmed with OK
        ItineraireSelectLocationActivity onMap = openPicker(search, TO);
        clickTab(onMap, R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_MAP);
        shadowOf(Looper.getMainLooper()).idle();
        onMap.getGoogleMap().performMapLongClick(new LatLng(46.2000, 6.1400));
        TestServer.waitFor(() -> onMap.findViewById(2005) != null && onMap.findViewById(2005).isShown());
        // The view with this id is the confirm button of the map choice; clicking it finishes the
        // picker with the place found.
        onMap.findViewById(2005).performClick();
        returnTo(search, onMap);
        // The reverse lookup returned the same address, so the destination gets its full address
        // line.
        assertEquals("Rue du Rhône 10, 1204 Genève", text(search, TO));
        // the current location
        picker = openPicker(search, TO);
        // "My position" is listed on the addresses tab.
        clickTab(picker, R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_ADDRESSES);
        choose(search, picker, myPosition());
        assertEquals(myPosition(), text(search, TO));
    }

    @Test
    public void routesFoundAndTheirDetails() {
        ItineraireSearchActivity search = openSearch().get();
        choose(search, openPicker(search, TO), "Gare Centrale");
        setTime(search, 1, 8, 0);
        ItineraireRoutesActivity routes = searchRoutes(search);
        ViewGroup list = routes.findViewById(ROUTES);
        // three trams 12 from Marché-Couvert, each row with its times, duration, line and warning
        assertEquals(3, list.getChildCount());
        CompactRouteView row = (CompactRouteView) list.getChildAt(0);
        String first = departure(row);
        // The first departure is at or after 08:00 and before 08:08.
        assertTrue(first, first.compareTo("08:00") >= 0 && first.compareTo("08:08") < 0);
        assertEquals("7 min", label(row, R.id.itineraire_compact_route_label_duration_value));
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.itineraire_compact_route_line_images_container)).getChildCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.itineraire_perturbation_icon).getVisibility());
        click(routes, R.id.itineraire_routes_button_later);
        // "Later" moves the search to a time whose first departure is 08:15 or after.
        TestServer.waitFor(() -> !routes.isLoading() && departure(list.getChildAt(0)).compareTo("08:15") >= 0);
        click(routes, R.id.itineraire_routes_button_earlier);
        // Two "earlier" taps go back past the first search, so the first departure is now before
        // it.
        click(routes, R.id.itineraire_routes_button_earlier);
        TestServer.waitFor(() -> !routes.isLoading() && departure(list.getChildAt(0)).compareTo(first) < 0);

        // The details open for the second row, which the assertions below describe as a walk and a
        // tram.
        list.getChildAt(1).performClick();
        ItineraireRouteDetailsActivity details = shown(Robolectric.buildActivity(ItineraireRouteDetailsActivity.class,
                next(routes, ItineraireRouteDetailsActivity.class)));
        // a walk and a tram: two polylines; the summary and the two legs in the pager
        assertEquals(2, details.getGoogleMap().getPolylines().size());
        HorizontalPager pager = details.findViewById(R.id.itineraire_map_route_scroll_pager);
        // The pager has three pages: a summary first, then one page for each of the two legs.
        assertEquals(3, pager.getChildCount());
        assertTrue(texts(pager.getChildAt(2)).contains("Tram 12"));
        // the line's disturbance with its time, then departure, walk, tram stop, tram, arrival
        ViewGroup legs = details.findViewById(R.id.itineraire_route_details_container);
        // Six rows: the disturbance first, then departure, walk, stop, tram and arrival.
        assertEquals(6, legs.getChildCount());
        TextView warning = legs.getChildAt(0).findViewById(R.id.thermometer_warning_message_text);
        assertTrue(warning.getText().toString(), warning.getText().toString().matches(
                "\\d\\d:\\d\\d - Marché-Couvert - Place du Marché - Manifestation - Retards possibles jusqu'à 20h00"));
        assertTrue(texts(legs.getChildAt(4)).contains("6 min, 3 arrêts"));

        // share as text
        details.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Itinéraire de Ma position à Gare Centrale", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ligne 12 : départ de Marché-Couvert à "));
        // the ticket menu (with a SIM that buys SMS tickets), the disturbance
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setIsSmsCapable(true);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // An SMS-capable phone with a ready SIM and this operator code is the setup under which
        // the ticket item is tested.
        shadowOf(telephony).setSimOperator("22801");
        RoboMenu menu = new RoboMenu(details);
        // The menu is built through onCreateOptionsMenu, so the ticket item is added or left out
        // by the current telephony state.
        details.onCreateOptionsMenu(menu);
        details.onOptionsItemSelected(menu.findItem(R.id.ticket));
        next(details, SMSTicketActivity.class);
        // Clicking the disturbance text opens the traffic information screen.
        warning.performClick();
        next(details, TrafficInfoActivity.class);
    }

    @Test
    public void searchedPlacesAreKeptNamedAndComeBackAfterARestart() {
        ActivityController<ItineraireSearchActivity> controller = openSearch();
        ItineraireSearchActivity search = controller.get();
        choose(search, openPicker(search, TO), "Gare Centrale");
        setTime(search, 1, 8, 0);
        // A search that succeeds saves its destination as a recently used place.
        searchRoutes(search);

        // back on the form: the destination is a recent place; tapped, it is the destination again
        controller.pause().resume();
        ListView recent = search.findViewById(R.id.itineraire_listview_favorites);
        assertEquals(1, recent.getAdapter().getCount());
        // After the swap "Gare Centrale" is the departure and "my position" the destination, so
        // tapping the recent row must set the destination.
        click(search, SWAP);
        recent.performItemClick(null, 0, 0);
        assertEquals("Gare Centrale", text(search, TO));
        // the favourites for the journey list it; picked there, it fills the destination
        choose(search, openPicker(search, TO), myPosition());
        search.onOptionsItemSelected(new RoboMenuItem(R.id.favorites));
        FavoritesListActivity favorites = Robolectric.buildActivity(FavoritesListActivity.class,
                next(search, FavoritesListActivity.class)).setup().get();
        TestServer.waitFor(() -> !favorites.isLoading());
        favorites.getListView().performItemClick(null, position(favorites.getListView(), "Gare Centrale"), 0);
        returnTo(search, favorites);
        assertEquals("Gare Centrale", text(search, TO));

        // named in the location picker: long press, "make favourite", a name
        ListView places = openPicker(search, TO).getListView();
        int row = position(places, "Gare Centrale");
        places.getOnItemLongClickListener().onItemLongClick(places, null, row, row);
        // Index 0 of the long-press menu is "make favourite"; the naming dialog follows.
        chooseInDialog(0, s(R.string.KEY_MAKE_FAVORIT));
        name("Bureau");

        // after a restart the named place is read back from its file
        ReflectionHelpers.setStaticField(ItineraireDataManager.class, "savedItems", null);
        ItineraireSavedItem kept = ItineraireDataManager.getSavedItems(context).get(0);
        assertEquals("Bureau", kept.getName());
        assertTrue(kept.isFavorite());
        // The stop id of the picked place is kept through saving and loading.
        assertEquals("GCEN", kept.getLocation().getStopId());
        ListView shown = openSearch().get().findViewById(R.id.itineraire_listview_favorites);
        // The named place is shown first in the list of a new form.
        assertTrue(texts(shown.getAdapter().getView(0, null, shown)).contains("Bureau"));
    }

    // ---- shared with JourneyPlannerRulesTest ----

    /** The journey planner tile of the main menu, its screen shown and its line colours loaded. */
    static ActivityController<ItineraireSearchActivity> openSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridLayout) main.findViewById(R.id.main_grid)).getChildAt(3).performClick();
        ActivityController<ItineraireSearchActivity> search = Robolectric.buildActivity(ItineraireSearchActivity.class,
                next(main, ItineraireSearchActivity.class)).setup();
        // Waits until the form has finished loading, including the line colours, before any field
        // is used.
        TestServer.waitFor(() -> !search.get().isLoading());
        return search;
    }

    static ItineraireSelectLocationActivity openPicker(ItineraireSearchActivity search, int field) {
        search.findViewById(field).performClick();
        ItineraireSelectLocationActivity picker = Robolectric.buildActivity(ItineraireSelectLocationActivity.class,
                next(search, ItineraireSelectLocationActivity.class)).setup().get();
        TestServer.waitFor(() -> !picker.isLoading());
        return picker;
    }

    /** Taps search; the routes screen shown with its routes. */
    static ItineraireRoutesActivity searchRoutes(ItineraireSearchActivity search) {
        click(search, SEARCH);
        ItineraireRoutesActivity routes = shown(Robolectric.buildActivity(ItineraireRoutesActivity.class,
                next(search, ItineraireRoutesActivity.class)));
        ViewGroup list = routes.findViewById(ROUTES);
        // Waits for at least one route row, since a screen that has stopped loading could still be
        // empty.
        TestServer.waitFor(() -> !routes.isLoading() && list.getChildCount() > 0);
        return routes;
    }

    /** Taps the row showing text in the picker and hands its result to the form. */
    static void choose(ItineraireSearchActivity search, ItineraireSelectLocationActivity picker, String text) {
        // The row is clicked by position; the picker then finishes with its result.
        picker.getListView().performItemClick(null, position(picker.getListView(), text), 0);
        returnTo(search, picker);
    }

    /** Hands the finished screen's result back to the one that started it, as the system does. */
    static void returnTo(Activity caller, Activity finished) {
        // Only a finished screen has a result to return, so a picker that did not finish fails
        // here.
        assertTrue(finished.isFinishing());
        // Passes the finished screen's intent so the caller's shadow can match the result to the
        // request it started.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Creates, shows and focuses the activity's window, as the system does. */
    static <A extends Activity> A shown(ActivityController<A> controller) {
        // setup() runs create, start, resume and the visible state; the idle after it runs work
        // those steps posted.
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Window focus comes after idle, because the screen may start loading only when it gains
        // focus.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /** The next screen the activity started, checked to be of the given class. */
    static Intent next(Activity activity, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Compares class names, so a start of the wrong screen fails with both names shown.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
