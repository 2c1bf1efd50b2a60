/*
 * Drives the favourites screen the way a user would, starting from the main menu tile, under
 * Robolectric with a Geocoder shadow that answers every coordinate with one fixed address. Each
 * test saves favourites through FavoritesManager or through the screens, reopens the list with
 * openFromMenu and compares its rows as strings built by texts(), where each visible TextView adds
 * its text and a bar. Screens reached from the list are built from the intent the list started.
 * The picker's result comes back through back(), which replays the lifecycle calls Android would
 * make.
 */
package ch.tpg.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.favorites.Favorite;
import ch.tpg.android.favorites.FavoritesListActivity;
import ch.tpg.android.favorites.FavoritesManager;
import ch.tpg.android.itineraire.ItineraireSearchActivity;
import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.itineraire.selectLocation.ItineraireSelectLocationActivity;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.lines.LineView;
import ch.tpg.android.stopslist.Stop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites, from the main menu's tile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FavoritesTest.FoundAddress.class)
public class FavoritesTest {

    /** The device's geocoder: every place is found at one address. */
    @Implements(Geocoder.class)
    public static class FoundAddress {
        /**
         * The tests look for this text in the naming dialog and in the saved rows; both the map
         * long-press and the GPS position resolve to it.
         */
        static String line = "Rue du Marché 3, 1204 Genève";

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The requested coordinates are copied onto the address, so a saved favourite keeps
            // the point that was chosen, which the latitude and longitude checks rely on.
            Address address = new Address(Locale.FRANCE);
            address.setAddressLine(0, line);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            // Always one address, whatever max is.
            return List.of(address);
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private String emptyStops;
    private String emptyAddresses;

    @Before
    public void setUp() {
        // Both calls run before any activity is built, so every screen a test makes starts from
        // this setup.
        TestServer.use(context);
        Parameters.setPrivacyDisplayed(context, true);
        // texts() closes each TextView with a bar, so a section's empty row reads as its info
        // string plus one bar, just as a header reads "Arrêts|".
        emptyStops = context.getString(R.string.favorites_main_empty_stop_info) + "|";
        emptyAddresses = context.getString(R.string.favorites_main_empty_address_info) + "|";
    }

    @Test
    public void tileListsFavouriteStopsWithTheirLinesAndAddressesOrTheEmptyTexts() {
        // With nothing saved, the list still shows both headers, each followed by its empty text:
        // four rows.
        assertEquals(List.of("Arrêts|", emptyStops, "Adresses|", emptyAddresses), rows(openFromMenu().get()));

        FavoritesManager.saveFavorite(context, address("Rue du Rhône 1, 1204 Genève", "Bureau", 46.2035, 6.1466));
        // An address row reads its name, the address and then the "Y aller" action, each closed by
        // a bar.
        assertEquals(List.of("Arrêts|", emptyStops, "Adresses|", "Bureau|Rue du Rhône 1, 1204 Genève|Y aller|"),
                rows(openFromMenu().get()));

        FavoritesManager.saveFavorite(context, Favorite.createFromStopData("RIVG", "Rive-Gauche"));
        FavoritesManager.saveFavorite(context, Favorite.createFromStopData("MCOU", "Marché-Couvert"));
        FavoritesListActivity list = openFromMenu().get();
        // Marché-Couvert comes first although it was saved second.
        assertEquals(List.of("Arrêts|", "Marché-Couvert|", "Rive-Gauche|", "Adresses|",
                "Bureau|Rue du Rhône 1, 1204 Genève|Y aller|"), rows(list));
        // The line badges need the line colours from the server, so the test waits for them before
        // reading rows 1 and 2.
        TestServer.waitFor(ContentManager::hasLineColors);
        // Each badge reads as its line text, its background colour in ARGB hex and its shape; row
        // 1 is Marché-Couvert and row 2 is Rive-Gauche.
        assertEquals(List.of("12 ffff9900 tpg", "71 ff00915a rectangle"), lines(row(list, 1)));
        assertEquals(List.of("3 ff6b2c91 tpg", "12 ffff9900 tpg"), lines(row(list, 2)));
    }

    @Test
    public void addedStopAndNamedAddressAreKeptAndARemovedOneStaysGone() {
        ActivityController<FavoritesListActivity> favorites = openFromMenu();
        FavoritesListActivity list = favorites.get();

        // A stop from the places list is saved at once.
        ItineraireSelectLocationActivity select = add(list);
        ListView places = select.getListView();
        // The places list fills from the server, so the test waits until the stop with id MCOU is
        // listed and then clicks that row with its own view.
        TestServer.waitFor(() -> position(places, "MCOU") >= 0);
        int market = position(places, "MCOU");
        places.performItemClick(places.getAdapter().getView(market, null, places), market, market);
        // A chosen stop is saved straight away on return, with no naming dialog.
        back(favorites, select);
        assertEquals(List.of("Arrêts|", "Marché-Couvert|", "Adresses|", emptyAddresses), rows(list));

        // A place held on the map gets its address, then the name the user gives it.
        select = add(list);
        // The map tab is found by its label in upper case.
        find(select.getWindow().getDecorView(), context.getString(R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_MAP).toUpperCase()).performClick();
        select.getGoogleMap().performMapLongClick(new LatLng(46.1891, 6.1361));
        // The lambda below needs an effectively final copy, because select is reassigned.
        ItineraireSelectLocationActivity held = select;
        // The view with this id shows up only once the long press has been answered, so the test
        // waits for it to be shown before clicking.
        TestServer.waitFor(() -> held.findViewById(2005) != null && held.findViewById(2005).isShown());
        held.findViewById(2005).performClick();
        back(favorites, select);
        // Unlike a stop, an address asks for a name on return; the field is found by its prefilled
        // text, the geocoded address.
        AlertDialog name = alert();
        EditText field = (EditText) find(name.getWindow().getDecorView(), FoundAddress.line);
        field.setText("Maison");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row appears only after the dialog's OK, so the test waits for it instead of
        // asserting at once.
        TestServer.waitFor(() -> rows(list).contains("Maison|" + FoundAddress.line + "|Y aller|"));

        // The stop is removed as the list offers it: a long press, then OK.
        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 1, 1);
        AlertDialog remove = alert();
        // The confirmation names the stop through the favorite_remove format string.
        assertTrue(texts(remove.getWindow().getDecorView()).contains(
                context.getString(R.string.favorite_remove, "Marché-Couvert")));
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 1 falls back to the empty-stops text once the removal has gone through.
        TestServer.waitFor(() -> rows(list).get(1).equals(emptyStops));

        // After a restart a new screen and the manager read the same favourites back.
        assertEquals(List.of("Arrêts|", emptyStops, "Adresses|", "Maison|" + FoundAddress.line + "|Y aller|"),
                rows(openFromMenu().get()));
        // Only the named address is left, and it keeps the long-pressed coordinates to within
        // 1e-6.
        List<Favorite> saved = all();
        assertEquals(1, saved.size());
        assertEquals("Maison", saved.get(0).getName());
        assertEquals(46.1891, saved.get(0).getLocation().getLatLng().latitude, 1e-6);
        assertEquals(6.1361, saved.get(0).getLocation().getLatLng().longitude, 1e-6);
    }

    @Test
    public void stopOpensItsDeparturesAndAddressPlansAJourneyToIt() {
        FavoritesManager.saveFavorite(context, Favorite.createFromStopData("MCOU", "Marché-Couvert"));
        FavoritesManager.saveFavorite(context, address("Rue du Rhône 1, 1204 Genève", "Bureau", 46.2035, 6.1466));
        ActivityController<FavoritesListActivity> favorites = openFromMenu();
        FavoritesListActivity list = favorites.get();

        // Row 1 is the stop; row 3, used later, is the address below the Adresses header at row 2.
        tap(list, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DeparturesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MCOU", next.getStringExtra(DeparturesActivity.INTENT_KEY_STOP_ID));
        assertEquals("Marché-Couvert", next.getStringExtra(DeparturesActivity.INTENT_KEY_STOP_NAME));
        // The list is paused and stopped, as it would be behind the departures screen, and it is
        // restarted once that screen is done.
        favorites.pause().stop();
        DeparturesActivity departures = Robolectric.buildActivity(DeparturesActivity.class, next).setup().get();
        // The test waits for the departures to load before it reads the title and the menu.
        TestServer.waitFor(() -> departures.getAdapter().getCount() > 0);
        assertEquals("Marché-Couvert", departures.getActivityTitle());
        // The star is on for a favourite; tapping it takes the stop out of the favourites.
        assertTrue(departures.getMenuXmls().contains(R.menu.favorite_on));
        // Tapping the lit star swaps the menu to favorite_off and drops the stop from the
        // favourites, which the restarted list then shows.
        departures.onOptionsItemSelected(new RoboMenuItem(R.id.favorite_on));
        assertTrue(departures.getMenuXmls().contains(R.menu.favorite_off));
        favorites.restart().resume();
        TestServer.waitFor(() -> rows(list).get(1).equals(emptyStops));

        // The address stays at row 3, because the empty-stops text has taken the stop's place.
        tap(list, 3);
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(ItineraireSearchActivity.class.getName(), next.getComponent().getClassName());
        ItineraireSearchActivity search = Robolectric.buildActivity(ItineraireSearchActivity.class, next).setup().get();
        // The planner opens with the address already in the destination field.
        assertEquals("Rue du Rhône 1, 1204 Genève",
                ((TextView) search.findViewById(R.id.itineraire_form_input_to)).getText().toString());
    }

    @Test
    public void oldFavouriteStopsAreCarriedOverOnceWhenTheStopIsKnown() {
        // Writes the old favourites store directly, one boolean per stop id; commit() is
        // synchronous, so the list reads it. MCOU becomes a row and GONE does not.
        context.getSharedPreferences("favorite_stops", Context.MODE_PRIVATE).edit()
                .putBoolean("MCOU", true).putBoolean("GONE", true).commit();
        assertEquals(List.of("Arrêts|", "Marché-Couvert|", "Adresses|", emptyAddresses), rows(openFromMenu().get()));
        FavoritesManager.removeFavorite(context, Favorite.createFromStopData("MCOU", "Marché-Couvert"));
        // No stop comes back, so the MCOU entry still in the old store is not carried over a
        // second time.
        assertEquals(List.of("Arrêts|", emptyStops, "Adresses|", emptyAddresses), rows(openFromMenu().get()));
    }

    @Test
    public void currentPositionWaitsForAFixThenItsAddressIsNamedAndSaved() {
        // Grants both location permissions and enables the GPS provider so that the position
        // request can go ahead.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<FavoritesListActivity> favorites = openFromMenu();
        FavoritesListActivity list = favorites.get();

        // "My position" heads the places list.
        ItineraireSelectLocationActivity select = add(list);
        ListView places = select.getListView();
        // Row 0 is the current position; it is chosen before any location exists, so on return the
        // list shows the gps_loading dialog.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        back(favorites, select);
        TestServer.waitFor(() -> showing(context.getString(R.string.gps_loading)));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.2040);
        fix.setLongitude(6.1440);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands this location, stamped with the current time, to the listeners
        // registered on the shadowed LocationManager.
        shadowOf(platform).simulateLocation(fix);
        // The naming dialog offers the geocoded address; OK keeps it, and the row then reads just
        // that address and its action.
        TestServer.waitFor(() -> alert() != null && texts(alert().getWindow().getDecorView()).contains(FoundAddress.line));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> rows(list).contains(FoundAddress.line + "|Y aller|"));
        assertTrue(!showing(context.getString(R.string.gps_loading)));
        // The saved favourite keeps the simulated latitude.
        assertEquals(46.2040, all().get(0).getLocation().getLatLng().latitude, 1e-6);

        // A second favourite may not take a name that is already used.
        FavoritesManager.saveFavorite(context, address("Rue du Rhône 1, 1204 Genève", "Bureau", 46.2035, 6.1466));
        // Pause and resume make the list reread the favourites, giving five rows: two headers, the
        // empty-stops text and two addresses.
        favorites.pause().resume();
        TestServer.waitFor(() -> rows(list).size() == 5);
        // Row 3 is Bureau, listed before the position's address; the first item of the long-press
        // menu opens its rename dialog, prefilled with Bureau.
        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 3, 3);
        AlertDialog choice = alert();
        choice.getListView().performItemClick(null, 0, 0);
        AlertDialog rename = alert();
        ((EditText) find(rename.getWindow().getDecorView(), "Bureau")).setText(FoundAddress.line);
        // Renaming Bureau to the other favourite's name is refused with the favorite_already_exist
        // toast, and both favourites stay.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work, so the toast has been posted before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.favorite_already_exist), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(2, all().size());
    }

    // --- the user's steps ---

    private ActivityController<FavoritesListActivity> openFromMenu() {
        // Each call builds a fresh MainActivity and list, so the favourites are read back from
        // storage as they would be after a restart.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridLayout grid = main.findViewById(R.id.main_grid);
        // Child 1 of the menu grid is the favourites tile; the list is built from the intent that
        // the click started.
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoritesListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FavoritesListActivity> controller = Robolectric.buildActivity(FavoritesListActivity.class, intent).setup();
        ListView list = controller.get().getListView();
        // The adapter's rows arrive after loading, so the list is returned only once it has at
        // least one row.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return controller;
    }

    private ItineraireSelectLocationActivity add(FavoritesListActivity list) {
        // The add item starts the picker for a result, titled with the favourites menu label.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ItineraireSelectLocationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(context.getString(R.string.menu_favorites), intent.getStringExtra(ItineraireSelectLocationActivity.INTENT_KEY_TITLE));
        return Robolectric.buildActivity(ItineraireSelectLocationActivity.class, intent).setup().get();
    }

    /** The picker has finished: the list comes back to the front with its result. */
    private void back(ActivityController<FavoritesListActivity> favorites, Activity select) {
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // This is the order Android uses when a started-for-result activity finishes: the list is
        // restarted, receives the result, and only then resumes.
        favorites.pause().stop().restart();
        shadowOf(favorites.get()).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
        favorites.resume();
        // Idles the main looper, so work posted from the result, such as a naming dialog, has run
        // before the caller looks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void tap(FavoritesListActivity list, int position) {
        ListView view = list.getListView();
        // The click passes the row's own view, as a real tap would.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    // --- reading the screens ---

    private static Favorite address(String address, String name, double latitude, double longitude) {
        // Builds an address favourite directly, for tests that save it through FavoritesManager
        // without the picker or the naming dialog.
        Favorite favorite = Favorite.createFromLocation(ItineraireLocation.createAddress(address, new LatLng(latitude, longitude), 0));
        favorite.setName(name);
        return favorite;
    }

    private List<Favorite> all() {
        try {
            return FavoritesManager.getAllFavorites(context);
        } catch (org.json.JSONException e) {
            // getAllFavorites may throw JSONException; here that fails the test.
            throw new AssertionError(e);
        }
    }

    private static int position(ListView list, String stopId) {
        // While the adapter is still null the stop counts as absent, and the method returns -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not a Stop are skipped.
            if (item instanceof Stop && stopId.equals(((Stop) item).getStopID())) {
                return i;
            }
        }
        return -1;
    }

    private static View row(FavoritesListActivity list, int position) {
        // The adapter builds a fresh view for the row, so it shows the current data rather than
        // what the ListView last drew.
        return list.getListView().getAdapter().getView(position, null, list.getListView());
    }

    private static List<String> rows(FavoritesListActivity list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getListView().getAdapter().getCount(); i++) {
            rows.add(texts(row(list, i)));
        }
        return rows;
    }

    private static List<String> lines(View view) {
        List<String> lines = new ArrayList<>();
        // Reads badges from LineView's private color and lineText fields, skipping hidden ones,
        // and walks children depth first, so the order follows the layout.
        if (view instanceof LineView && view.getVisibility() == View.VISIBLE) {
            LineColor color = ReflectionHelpers.getField(view, "color");
            lines.add(ReflectionHelpers.getField(view, "lineText") + " " + Integer.toHexString(color.backgroundColor) + " " + color.shape);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            lines.addAll(lines(((ViewGroup) view).getChildAt(i)));
        }
        return lines;
    }

    private static AlertDialog alert() {
        // Searches newest first and returns the latest AlertDialog still showing, or null, so a
        // dismissed dialog is never returned.
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private static boolean showing(String text) {
        // Checks every shown dialog, whatever its class.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        // A depth-first search for the first TextView whose whole text equals the given string; an
        // EditText matches on its current content.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Joins visible TextViews depth first, each followed by a bar; this is the row format
        // every expected string above uses.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
