/*
 * Tests the map screens' address search and the place picker's long-press naming against a shadow
 * of the platform Geocoder that knows two Geneva addresses and counts its name lookups. A search
 * on the nearby map can end in one pin, a list to choose from, a no-results dialog, or an error
 * with a retry. In the picker, a long press gives either the found address or the raw coordinates.
 * setUp clears static state that the screens keep, and it zeroes the lookup counter.
 */
package ch.tpg.android;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ch.tpg.android.itineraire.ItineraireSearchActivity;
import ch.tpg.android.itineraire.selectLocation.ItineraireSelectLocationActivity;
import ch.tpg.android.proximity.ProximityActivity;
import ch.tpg.android.proximity.ProximityMapActivity;
import ch.tpg.android.templateactivities.maps.GenericMapActivity;

import static ch.tpg.android.TestServer.texts;
import static ch.tpg.android.NearbyAndMapsTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map's address search and naming a long-pressed place, through the platform Geocoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodingTest.Places.class)
public class GeocodingTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Parameters.setPrivacyDisplayed(context, true);
        TestServer.use(context);
        // The nearby screen keeps its last fix and the place picker its last tab: start without them.
        ReflectionHelpers.setStaticField(ProximityActivity.class, "location", null);
        ReflectionHelpers.setStaticField(ItineraireSelectLocationActivity.class, "selectedTab", 0);
        // The counter is static, so it is zeroed for each test's checks.
        Places.asked = 0;
    }

    @Test
    public void searchFieldFindsAnAddressAndTellsWhenNothingIsFound() {
        // Nearby screen, its map before any fix: the city map.
        ProximityActivity nearby = Robolectric.buildActivity(ProximityActivity.class, tile(2)).setup().get();
        nearby.onOptionsItemSelected(new RoboMenuItem(R.id.location));
        ProximityMapActivity map = Robolectric.buildActivity(ProximityMapActivity.class,
                shadowOf(nearby).getNextStartedActivity()).setup().get();
        // The GoogleMap arrives after setup, so the test waits for it before searching.
        TestServer.waitFor(() -> map.getGoogleMap() != null);
        GoogleMap google = map.getGoogleMap();

        search(map, "Rue du Mont-Blanc");
        // A single match gives one green pin and a camera move to zoom 18 on it, and both happen
        // after the click.
        TestServer.waitFor(() -> google.getMarkers().size() == 1);
        Marker pin = google.getMarkers().get(0);
        assertEquals(R.drawable.map_pin_green, pin.getIcon().getResourceId());
        TestServer.waitFor(() -> google.getCameraPosition().zoom == 18f);
        assertEquals(new LatLng(46.2085, 6.1430), google.getCameraPosition().target);
        google.performMarkerClick(pin);
        // The info window shows the feature name followed by the three address lines.
        assertEquals("Rue du Mont-Blanc 5\nRue du Mont-Blanc 5\n1201 Genève\nSuisse\n", texts(google.getInfoWindowView()));

        // Earlier dialogs stay in Robolectric's list, so the latest one is remembered in order to
        // notice when a new one appears.
        Dialog before = ShadowDialog.getLatestDialog();
        search(map, "Nulle part");
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(context.getString(R.string.map_search_no_results)));
    }

    @Test
    public void severalAddressesGoToAListAndTheSameSearchIsNotAskedAgain() {
        ProximityMapActivity map = emptyMap();
        ListView list = map.getListView();
        search(map, "Rue");
        TestServer.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        // "Rue" matches both streets, so they go to a list rather than a pin; row 1 is Rue de
        // Lausanne, shown as its street and then the postcode line with the country.
        assertEquals("Rue de Lausanne 10\n1201 Genève, Suisse\n", texts(list.getAdapter().getView(1, null, list)));

        // The lookup count is kept to show that the repeated search below is answered without
        // asking the geocoder.
        int asked = Places.asked;
        shadowOf(list).performItemClick(1);
        // Choosing a row hides the list and puts the pin at that address.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(new LatLng(46.2120, 6.1440), map.getGoogleMap().getMarkers().get(0).getPosition());

        search(map, "Rue");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // The same text shows the list again with its two rows, and no new lookup is made.
        assertEquals(asked, Places.asked);
    }

    @Test
    public void failingGeocoderShowsItsErrorAndRetries() {
        ProximityMapActivity map = emptyMap();
        Dialog before = ShadowDialog.getLatestDialog();
        search(map, "panne");
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The IOException thrown for "panne" ends in an error dialog carrying this text.
        assertTrue(texts(error.getWindow().getDecorView()).contains("Google Maps API error"));

        // The positive button retries: the geocoder is asked a second time, and since "panne"
        // fails again a new dialog follows.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != error);
        assertEquals(2, Places.asked);
    }

    @Test
    public void longPressOnTheJourneyMapNamesThePlace() {
        // The journey planner is built from tile(3); tapping the destination field starts the
        // picker for a result.
        ItineraireSearchActivity journey = Robolectric.buildActivity(ItineraireSearchActivity.class, tile(3)).setup().get();
        journey.findViewById(R.id.itineraire_form_input_to).performClick();
        ItineraireSelectLocationActivity select = Robolectric.buildActivity(ItineraireSelectLocationActivity.class,
                shadowOf(journey).getNextStartedActivityForResult().intent).setup().get();

        // The point is exactly that of Rue du Mont-Blanc 5, so the reverse lookup finds it and the
        // test waits for button 2005.
        View ok = pressAndWait(select, new LatLng(46.2085, 6.1430), 2005);
        assertTrue(texts(select.findViewById(R.id.searchOverlayLayout))
                .startsWith("Rue du Mont-Blanc 5, 1201 Genève, Suisse\n"));
        Marker pin = select.getGoogleMap().getMarkers().get(0);
        assertEquals(new LatLng(46.2085, 6.1430), pin.getPosition());
        select.getGoogleMap().performMarkerClick(pin);
        assertTrue(texts(select.getGoogleMap().getInfoWindowView()).startsWith("Rue du Mont-Blanc 5, 1201 Genève, Suisse\n"));
        ok.performClick();
        // The result carries the location as JSON, whose address is the address lines joined by
        // commas.
        assertTrue(shadowOf(select).getResultIntent().getStringExtra("SELECTED_LOCATION")
                .contains("\"address\":\"Rue du Mont-Blanc 5, 1201 Genève, Suisse\""));
    }

    @Test
    public void longPressWhereNothingIsFoundKeepsTheCoordinates() {
        // The picker is built directly from an intent that carries its TITLE extra.
        Intent intent = new Intent(context, ItineraireSelectLocationActivity.class).putExtra("TITLE", "Destination");
        ItineraireSelectLocationActivity select = Robolectric.buildActivity(ItineraireSelectLocationActivity.class, intent).setup().get();

        // 46.3, 6.3 lies more than 0.001 degrees from both addresses, so nothing is found and the
        // test waits for button 2006.
        View ok = pressAndWait(select, new LatLng(46.3, 6.3), 2006);
        assertTrue(texts(select.findViewById(R.id.searchOverlayLayout))
                .startsWith(context.getString(R.string.DIRECTIONS_ITINERAIRE_MESSAGE_ADDRESS_NOT_FOUND)));
        ok.performClick();
        // With no address found, the coordinates in parentheses stand in as the address.
        assertTrue(shadowOf(select).getResultIntent().getStringExtra("SELECTED_LOCATION")
                .contains("\"address\":\"(46.3,6.3)\""));
    }

    private ProximityMapActivity emptyMap() {
        // A map built from a bare intent, for the tests that only search.
        ProximityMapActivity map = Robolectric.buildActivity(ProximityMapActivity.class,
                new Intent(context, ProximityMapActivity.class)).setup().get();
        TestServer.waitFor(() -> map.getGoogleMap() != null);
        return map;
    }

    private static void search(GenericMapActivity map, String text) {
        map.getSearchField().setText(text);
        map.findViewById(R.id.searchButton).performClick();
    }

    /** On the map tab, long-presses point and waits for the answer's OK button. */
    private static View pressAndWait(ItineraireSelectLocationActivity select, LatLng point, int okId) {
        TestServer.waitFor(() -> select.getGoogleMap() != null);
        ((ViewGroup) select.findViewById(R.id.custom_header)).getChildAt(2).performClick();
        // After the header's child 2 selects the map tab, the long press reaches the map.
        select.getGoogleMap().performMapLongClick(point);
        ViewGroup overlay = select.findViewById(R.id.searchOverlayLayout);
        // The buttons appear only after the lookup, so the id passed in decides which outcome is
        // awaited.
        TestServer.waitFor(() -> overlay.findViewById(okId) != null);
        return overlay.findViewById(okId);
    }

    /**
     * The device's geocoding service (which the platform Geocoder asks; none runs here): a few
     * addresses, found by their street or within about 100 m of a point; "panne" fails as a lost
     * connection would. Robolectric's own ShadowGeocoder keeps its answers per Geocoder object, and
     * the app makes its own.
     */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Counts getFromLocationName calls, failed ones included.
         */
        static int asked;
        /**
         * Both addresses share the postcode line and the country; only the street and the point
         * differ.
         */
        private static final List<Address> ADDRESSES = List.of(
                address("Rue du Mont-Blanc 5", 46.2085, 6.1430),
                address("Rue de Lausanne 10", 46.2120, 6.1440));

        private static Address address(String street, double latitude, double longitude) {
            Address address = new Address(Locale.FRANCE);
            // Name searches match against the feature name.
            address.setFeatureName(street);
            address.setAddressLine(0, street);
            address.setAddressLine(1, "1201 Genève");
            address.setAddressLine(2, "Suisse");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return address;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            // The call is counted before the failure check, so a failed lookup counts too.
            asked++;
            if (name.equals("panne")) {
                throw new IOException("no connection");
            }
            List<Address> found = new ArrayList<>();
            for (Address address : ADDRESSES) {
                // A case-insensitive substring match on the street: "Rue" finds both addresses and
                // "Nulle part" finds none.
                if (address.getFeatureName().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                    found.add(address);
                }
            }
            // Trimmed to at most max results.
            return found.subList(0, Math.min(max, found.size()));
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<>();
            for (Address address : ADDRESSES) {
                // A box of 0.001 degrees around each address: a press exactly on a known point
                // finds it, and 46.3, 6.3 finds nothing.
                if (Math.abs(address.getLatitude() - latitude) < 0.001 && Math.abs(address.getLongitude() - longitude) < 0.001) {
                    found.add(address);
                }
            }
            return found.subList(0, Math.min(max, found.size()));
        }
    }
}
