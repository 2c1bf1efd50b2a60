/*
 * Robolectric tests for the rules and failure paths of the journey planner, plus the helpers both
 * planner test classes import statically. Each test starts from fresh(), which calls forget()
 * first and sets the planner's server, location permissions and a GPS fix at the same point as the
 * here field. tearDown calls forget() again, because the planner's caches are static and would
 * otherwise carry over to the next test in the same JVM. Screens are driven in a fixed order:
 * openSearch, openPicker, choose and returnTo, with next() taking each started intent.
 * TestServer.waitFor polls until the asynchronous loading settles. The Places shadow replaces the
 * platform Geocoder, and every lookup returns the shared list in Places.found.
 */
package ch.tpg.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ch.tpg.android.itineraire.ItineraireDataManager;
import ch.tpg.android.itineraire.ItineraireRoutesActivity;
import ch.tpg.android.itineraire.ItineraireSearchActivity;
import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.itineraire.data.ItineraireSavedItem;
import ch.tpg.android.itineraire.data.google.LineGoogle;
import ch.tpg.android.itineraire.favorites.ItineraireFavoritesActivity;
import ch.tpg.android.itineraire.options.ItineraireOption;
import ch.tpg.android.itineraire.options.ItineraireOptionsManager;
import ch.tpg.android.itineraire.selectLocation.ItineraireSelectLocationActivity;
import ch.tpg.android.itineraire.webservice.ItineraireSearchData;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.webservice.loaders.DatedArrayList;

import static ch.tpg.android.JourneyPlannerTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the journey planner rests on; at the end, the steps both test classes share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JourneyPlannerRulesTest.Places.class)
public class JourneyPlannerRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Departure of every routes() search; its coordinates equal the last known GPS fix set in
     * fresh(), so "my position" and this address describe one place.
     */
    private final ItineraireLocation here = ItineraireLocation.createAddress("Marché-Couvert", new LatLng(46.1891, 6.1360), 1);
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, so this is the same clock time one day ahead, computed
     * once per test instance.
     */
    private final Date tomorrow = new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);

    @Before
    public void setUp() {
        fresh(context);
    }

    @After
    public void tearDown() {
        forget();
    }

    @Test
    public void directionsErrorsShowTheirMessageAndLeaveTheRoutes() {
        // A reachable destination, reused with different times and options so that each case fails
        // for one reason only.
        ItineraireLocation station = ItineraireLocation.createAddress("Gare", new LatLng(46.2040, 6.1440), 2);
        // more than an hour ago; outside the network's area
        assertTrue(directionsError(station, new Date(System.currentTimeMillis() - 2 * 3600 * 1000L))
                .contains(s(R.string.DIRECTIONS_ERROR_CODE_TIME_IN_THE_PAST)));
        // These coordinates lie well north-east of the Geneva points used elsewhere, and the
        // expected error is the out-of-zone message.
        assertTrue(directionsError(ItineraireLocation.createAddress("Lausanne", new LatLng(46.52, 6.63), 2), tomorrow)
                .contains(s(R.string.DIRECTIONS_ERROR_CODE_OUTSIDE_GEOZONE)));
        // only ICE trains in the options: no journey with those modes
        for (ItineraireOption option : ItineraireOptionsManager.getOptionsList(context)) {
            // Every option is rewritten and saved, not just the ICE one; otherwise modes left
            // selected from the defaults would still match a journey.
            option.setSelected(option.getOptionId().equals(ItineraireOptionsManager.OPTIONS_SORT_MODE_ICE));
            ItineraireOptionsManager.saveItineraireTravelMode(context, option);
        }
        // The same trip that only failed on time above now fails on the mode filter, which
        // isolates the cause.
        assertTrue(directionsError(station, tomorrow).contains(s(R.string.DIRECTIONS_ERROR_CODE_NO_RESULT_AFTER_FITLERS)));
    }

    /** The routes of a failing search; the error dialog's texts, after leaving with its button. */
    private String directionsError(ItineraireLocation to, Date when) {
        ItineraireRoutesActivity routes = routes(to, when);
        // Loading must be over and an AlertDialog must be showing; checking only the latest dialog
        // could match a stale one that is already dismissed.
        TestServer.waitFor(() -> !routes.isLoading() && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The texts are read before the button is pressed, while the dialog's views are still
        // attached and visible.
        String message = texts(dialog.getWindow().getDecorView());
        // The negative button leaves the screen, so the checks below confirm that the activity
        // finishes and that no route row was added.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(routes.isFinishing());
        assertEquals(0, ((ViewGroup) routes.findViewById(ROUTES)).getChildCount());
        return message;
    }

    private ItineraireRoutesActivity routes(ItineraireLocation to, Date when) {
        // The routes screen is built straight from its intent factory, skipping the form, so a
        // test can choose any destination and time; shown() also gives it window focus.
        return shown(Robolectric.buildActivity(ItineraireRoutesActivity.class, ItineraireRoutesActivity
                .getItineraireRoutesIntent(context, here, to, new ItineraireLocation(3), true, false, when)));
    }

    @Test
    public void theCurrentLocationIsAwaitedOrGivenUp() {
        LocationManager platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null last known fix means the search has no location to use until one is simulated.
        shadowOf(platform).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ItineraireSearchActivity search = openSearch().get();
        choose(search, openPicker(search, TO), "Gare Centrale");
        click(search, ADD_VIA);
        choose(search, openPicker(search, VIA), myPosition());
        // no fix yet for the departure and the via: the search waits for it, then starts by itself
        click(search, SEARCH);
        assertTrue(search.isLoading());
        assertNull(shadowOf(search).getNextStartedActivity());
        // Runs the queued main-thread work, which includes registering for location updates,
        // before the fix is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(platform).simulateLocation(location(46.1891, 6.1360));
        // the fix alone, as a slot left waiting would ask for the location again and again
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(search.isLoading());
        // One fix was enough for both the departure and the via; the routes screen is started
        // without another tap.
        next(search, ItineraireRoutesActivity.class);

        // location refused while a search waits for it: the wait ends, the current location is given up, the form asks for a place
        shadowOf((Application) context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(platform).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ItineraireSearchActivity refused = openSearch().get();
        choose(refused, openPicker(refused, TO), "Gare Centrale");
        click(refused, SEARCH);
        assertTrue(refused.isLoading());
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        // The results are matched to requestedPermissions by position, so the first requested
        // permission is refused and the second is granted.
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(refused.isLoading());
        // After the refusal the departure field is cleared instead of keeping "my position", and a
        // new search is then refused for missing places.
        assertEquals("", text(refused, FROM));
        click(refused, SEARCH);
        assertEquals(s(R.string.DIRECTIONS_ERROR_LOCATIONS_REQUIRED), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchedPlaceIsKeptOnceAndTheFormShowsTheEightNewest() {
        // "Gare" is searched twice, the second time after "Belvédère", to check both
        // de-duplication and order.
        for (String place : new String[]{"Gare", "Belvédère", "Gare"}) {
            LatLng where = place.equals("Gare") ? new LatLng(46.2040, 6.1440) : new LatLng(46.2095, 6.1400);
            ItineraireRoutesActivity routes = routes(ItineraireLocation.createAddress(place, where, 2), tomorrow);
            // Each search must finish before the next one starts, or the saves could run in a
            // different order.
            TestServer.waitFor(() -> !routes.isLoading());
        }
        List<ItineraireSavedItem> recent = ItineraireDataManager.getRecentlyUsedItems(context, 8);
        // Three searches give two entries, and "Gare" is first because its second search is the
        // newest.
        assertEquals(2, recent.size());
        assertEquals("Gare", recent.get(0).getName());

        for (int i = 0; i < 9; i++) {
            // Nine places dated i minutes ahead (0 to 8 minutes), so "Lieu 8" is the newest; each
            // latitude differs by 0.001° so none is treated as a duplicate.
            ItineraireDataManager.saveItem(context, new ItineraireSavedItem(ItineraireLocation.createAddress("Lieu " + i,
                    new LatLng(46.19 + i / 1000.0, 6.14), 2), 0, new Date(System.currentTimeMillis() + i * 60000L), "Lieu " + i), false);
        }
        ListView shown = openSearch().get().findViewById(R.id.itineraire_listview_favorites);
        // Eleven places are saved at this point, but the list stops at the activity's cap.
        assertEquals(ItineraireSearchActivity.MAX_RECENT_ITEMS, shown.getAdapter().getCount());
        // Row 0 holds the newest place, which shows the list is sorted by date, newest first.
        assertTrue(texts(shown.getAdapter().getView(0, null, shown)).contains("Lieu 8"));
    }

    @Test
    public void anArrivalTimeAndAViaGoWithTheSearch() {
        ItineraireSearchActivity search = openSearch().get();
        click(search, ADD_VIA);
        choose(search, openPicker(search, VIA), "Rive-Gauche");
        choose(search, openPicker(search, TO), "Aéroport-Nord");
        // Tomorrow at 09:00; with the arrival button checked, this time is the latest allowed
        // arrival.
        setTime(search, 1, 9, 0);
        check(search, R.id.itineraire_form_button_arrival);
        ItineraireRoutesActivity routes = searchRoutes(search);
        ViewGroup list = routes.findViewById(ROUTES);
        assertEquals(View.VISIBLE, routes.findViewById(R.id.itineraire_routes_via_container).getVisibility());
        assertEquals("Rive-Gauche", text(routes, R.id.itineraire_routes_via));
        // another search on a second screen; back on this one, its own routes are listed again
        ItineraireRoutesActivity other = routes(ItineraireLocation.createAddress("Gare", new LatLng(46.2040, 6.1440), 2), tomorrow);
        TestServer.waitFor(() -> !other.isLoading() && ((ViewGroup) other.findViewById(ROUTES)).getChildCount() > 0);
        // Focus returning to the first screen must bring back its own routes in the list read
        // below.
        routes.onWindowFocusChanged(true);
        for (int i = 0; i < list.getChildCount(); i++) {
            String arrival = label(list.getChildAt(i), R.id.itineraire_compact_route_label_time_arrival);
            // Zero-padded HH:mm strings compare like times, so this checks 08:00 < arrival ≤
            // 09:00.
            assertTrue(arrival, arrival.compareTo("09:00") <= 0 && arrival.compareTo("08:00") > 0);
            // a tram to Rive-Gauche, then the bus
            assertEquals(2, ((ViewGroup) list.getChildAt(i).findViewById(R.id.itineraire_compact_route_line_images_container)).getChildCount());
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void besideTheMapAVoyageWithFewerLegsDrawsOnlyItsOwn() {
        Calendar at = Calendar.getInstance();
        at.setTime(tomorrow);
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 1);
        // Tomorrow at 10:01:30; the seconds make the request time fall between whole minutes.
        at.set(Calendar.SECOND, 30);
        // within walking distance: the walk alone first, then the tram with its walks
        ItineraireRoutesActivity routes = routes(ItineraireLocation.createAddress("Rive", new LatLng(46.1940, 6.1425), 2), at.getTime());
        ViewGroup list = routes.findViewById(ROUTES);
        // At least two voyages must be listed: the walk-only one at row 0 and the tram one at row
        // 1.
        TestServer.waitFor(() -> !routes.isLoading() && list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        // The tram voyage has more than one leg, so an overlay keyed "1" exists while it is
        // selected.
        assertTrue(routes.getOverlays().containsKey("1"));
        list.getChildAt(0).performClick();
        // Selecting the one-leg voyage must remove key "1"; an exact key set catches overlays left
        // from the longer voyage.
        assertEquals(Set.of("departure", "arrival", "0"), routes.getOverlays().keySet());
    }

    @Test
    public void aRouteLineTakesTheListedColourAndAShiftedSearchStaysTheSame() throws Exception {
        // The loaded colours are kept so they can be put back once this single-entry list has been
        // used.
        DatedArrayList<LineColor> loaded = ContentManager.getLineColors();
        DatedArrayList<LineColor> colours = new DatedArrayList<>();
        colours.add(new LineColor("99", "99", "tpg", Color.RED, Color.WHITE, "tpg"));
        ContentManager.setLineColors(colours);
        // The route's JSON carries its own colour, #FF9900; the listed red must win over it.
        LineGoogle line = new LineGoogle(new JSONObject().put("short_name", "99").put("lineTech", "99")
                .put("transporter", "tpg").put("color", "#FF9900"));
        int shown = line.getLineColor().backgroundColor;
        // The static cache is cleared before the saved list is set back, so later tests see the
        // colours from before this test.
        ReflectionHelpers.setStaticField(ContentManager.class, "LINE_COLORS", null);
        ContentManager.setLineColors(loaded);
        // The assertion comes after the restore, so a failure does not leave the one-line colour
        // list in place.
        assertEquals(Color.RED, shown);

        // the routes screen's earlier and later buttons shift the time of a search for now
        ItineraireSearchData now = new ItineraireSearchData(here, here, null, true, true, tomorrow);
        ItineraireSearchData later = new ItineraireSearchData(here, here, null, true, true, tomorrow);
        // Only the offset differs between the two; equals and hashCode (checked through
        // HashSet.contains) must ignore it.
        later.setTimeStampOffset(600);
        assertEquals(now, later);
        assertTrue(new HashSet<>(List.of(now)).contains(later));
    }

    @Test
    public void savedPlacesListAddsRenamesAndDeletes() {
        // started by nothing in the app: opened as the host's launcher opens an activity of the manifest
        ItineraireFavoritesActivity saved = Robolectric.buildActivity(ItineraireFavoritesActivity.class).setup().get();
        saved.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        ItineraireSelectLocationActivity picker = Robolectric.buildActivity(ItineraireSelectLocationActivity.class,
                next(saved, ItineraireSelectLocationActivity.class)).setup().get();
        TestServer.waitFor(() -> !picker.isLoading());
        // Row clicks pass a null view; only the position found by text matters to the picker.
        picker.getListView().performItemClick(null, position(picker.getListView(), "Belvédère"), 0);
        returnTo(saved, picker);
        // The picker's result is followed by a naming dialog, which is filled in here.
        name("Maison");
        ListView list = saved.getListView();
        int row = position(list, "Maison");
        assertTrue(texts(list.getAdapter().getView(row, null, list)).contains("Belvédère"));

        // long press: rename, then delete
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        // The label is checked before the click, so a change in the menu order fails here and not
        // on a wrong action.
        chooseInDialog(0, s(R.string.KEY_RENAME));
        name("Chez moi");
        row = position(list, "Chez moi");
        // After renaming there is still exactly one saved item, so a rename replaces the place and
        // does not add one.
        assertEquals(1, ItineraireDataManager.getSavedItems(context).size());
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        chooseInDialog(1, s(R.string.KEY_DELETE));
        assertTrue(ItineraireDataManager.getSavedItems(context).isEmpty());
        // The adapter is emptied as well as the store, so the screen updates without reopening.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aMapPlaceWithoutAddressKeepsItsCoordinates() {
        ItineraireSearchActivity search = openSearch().get();
        ItineraireSelectLocationActivity picker = openPicker(search, TO);
        clickTab(picker, R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_MAP);
        // Idles so the map tab's deferred map setup finishes before the long click.
        shadowOf(Looper.getMainLooper()).idle();
        picker.getGoogleMap().performMapLongClick(new LatLng(46.2, 6.14));
        // Places.found was reset to an empty list by forget(), so the reverse lookup finds nothing
        // and the not-found message is shown.
        TestServer.waitFor(() -> picker.findViewById(2006) != null && picker.findViewById(2006).isShown());
        assertTrue(texts(picker.findViewById(2006).getRootView()).contains(s(R.string.DIRECTIONS_ITINERAIRE_MESSAGE_ADDRESS_NOT_FOUND)));
        picker.findViewById(2006).performClick();
        returnTo(search, picker);
        // The place without an address is shown by its coordinates, formatted as "(lat,lng)".
        assertEquals("(46.2,6.14)", text(search, TO));
    }

    // ---- steps shared with JourneyPlannerTest ----

    static final int FROM = R.id.itineraire_form_input_from, VIA = R.id.itineraire_form_input_via, TO = R.id.itineraire_form_input_to,
            WHEN = R.id.itineraire_form_input_datetime, SEARCH = R.id.itineraire_form_button_search,
            SWAP = R.id.itineraire_form_button_switch_locations, ADD_VIA = R.id.itineraire_form_button_via,
            ROUTES = R.id.itineraire_routes_list_container;

    static String myPosition() {
        return s(R.string.DIRECTIONS_MESSAGE_CURRENT_LOCATION);
    }

    /** The app as after a fresh start: stand-in server, nothing in memory, the user at Marché-Couvert with location allowed. */
    static void fresh(Context context) {
        // Points the planner's network calls at TestServer for this context.
        TestServer.use(context);
        Parameters.setPrivacyDisplayed(context, true);
        // forget() runs here too, so a test starts clean even if an earlier one stopped before its
        // tearDown.
        forget();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is at Marché-Couvert, the same point as the here field, so searches from "my
        // position" start where routes() searches do.
        shadowOf(platform).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(46.1891, 6.1360));
    }

    /** Drops what the planner keeps in memory (saved places, options, last tab), so no other test sees it. */
    static void forget() {
        // Nulled so the next read loads the saved places again instead of returning this test's
        // cached list.
        ReflectionHelpers.setStaticField(ItineraireDataManager.class, "savedItems", null);
        ReflectionHelpers.setStaticField(ItineraireOptionsManager.class, "preferences", null);
        // The picker remembers its last tab in a static field; 0 restores the default tab for the
        // next picker opened.
        ReflectionHelpers.setStaticField(ItineraireSelectLocationActivity.class, "selectedTab", 0);
        // An empty list makes every geocoder lookup find nothing until a test sets addresses.
        Places.found = List.of();
    }

    static Location location(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Stamped with the current time so the fix counts as recent, not as an old position.
        here.setTime(System.currentTimeMillis());
        return here;
    }

    static void clickTab(ItineraireSelectLocationActivity picker, int title) {
        for (Button tab : views(picker.findViewById(R.id.custom_header), Button.class)) {
            // Tab titles are compared in upper case, so a tab must show its title in upper case
            // for this to find it.
            if (tab.getText().toString().equals(s(title).toUpperCase())) {
                tab.performClick();
                return;
            }
        }
        // Fails with the tab's title so that a missing or renamed tab is easy to spot.
        throw new AssertionError("no tab " + s(title));
    }

    /** Sets the form's time to days from today at hour:minute with the date and time pickers. */
    static void setTime(ItineraireSearchActivity search, int days, int hour, int minute) {
        click(search, WHEN);
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Adding to DAY_OF_MONTH also rolls over months and years, for example January 31 plus 1
        // gives February 1.
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) picker.findViewById(R.id.dateTime_datePicker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = picker.findViewById(R.id.dateTime_timePicker);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        // Pressing the positive button writes the chosen date and time into the form.
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks item of the list dialog on screen, checking its label. */
    static void chooseInDialog(int item, String label) {
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item's label is asserted before clicking, so a reordered menu fails visibly.
        assertEquals(label, choice.getListView().getAdapter().getItem(item));
        choice.getListView().performItemClick(null, item, item);
        // Idles so the dialog that the choice opens, such as the naming dialog, is shown before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types name in the naming dialog on screen and saves. */
    static void name(String name) {
        Dialog naming = ShadowDialog.getLatestDialog();
        // Takes the first EditText in the dialog's view tree; the naming dialog is expected to
        // have only one.
        views(naming.getWindow().getDecorView(), EditText.class).get(0).setText(name);
        press(naming, DialogInterface.BUTTON_POSITIVE);
    }

    /** The platform geocoder: answers every search and every reverse look-up with the addresses set here. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * A static field shared by every Geocoder instance, which tests set before the screen
         * looks up places.
         */
        static List<Address> found = List.of();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // The name and maximum are ignored, so each search gets the same whole list.
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Coordinates are ignored too, so a long click anywhere on the map returns the same
            // addresses.
            return found;
        }
    }

    static String departure(View route) {
        return label(route, R.id.itineraire_compact_route_label_departure_time);
    }

    static String label(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by substring on the row's visible texts, so the first row containing the
            // text wins; "Gare" would also match "Gare Centrale".
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // An AssertionError naming the missing text, instead of a click on position -1.
        throw new AssertionError(text + " not in the list");
    }

    /** The texts of the visible text views in view, one a line. */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        for (TextView text : views(view, TextView.class)) {
            // Only each view's own visibility is checked, so a visible text view inside a hidden
            // parent is still included.
            if (text.getVisibility() == View.VISIBLE) {
                all.append(text.getText()).append('\n');
            }
        }
        return all.toString();
    }

    static <V extends View> List<V> views(View view, Class<V> type) {
        // Collects in depth-first pre-order: the view itself, then each child's subtree from left
        // to right.
        List<V> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // The loop's condition also checks the type, so a plain view returns only itself.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void check(Activity activity, int radio) {
        ((RadioButton) activity.findViewById(radio)).setChecked(true);
    }

    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idles so that work posted by the click handler, such as dismissal or a follow-up dialog,
        // runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        // Looks up the view from the window's decor view, so views outside the content layout are
        // found too.
        return label(activity.getWindow().getDecorView(), id);
    }

    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
