package ch.tpg.android;

import android.app.Dialog;
import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import ch.tpg.android.itineraire.ItineraireRoutesActivity;
import ch.tpg.android.itineraire.ItineraireSearchActivity;
import ch.tpg.android.itineraire.ItineraireDataManager;
import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.itineraire.data.ItineraireSavedItem;
import ch.tpg.android.itineraire.options.ItineraireOption;
import ch.tpg.android.itineraire.options.ItineraireOptionsManager;
import ch.tpg.android.itineraire.selectLocation.ItineraireSelectLocationActivity;

import static ch.tpg.android.JourneyPlannerTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the rules and error paths the journey planner rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JourneyPlannerTest.Places.class)
public class JourneyPlannerRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        fresh(context);
    }

    @Test
    public void directionsErrorsShowTheirMessageAndLeaveTheRoutes() {
        ItineraireLocation here = ItineraireLocation.createAddress("Marché-Couvert", new LatLng(46.1891, 6.1360), 1);
        ItineraireLocation station = ItineraireLocation.createAddress("Gare", new LatLng(46.2040, 6.1440), 2);
        Date tomorrow = new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);
        // the search time more than an hour ago
        assertTrue(directionsError(here, station, new Date(System.currentTimeMillis() - 2 * 3600 * 1000L))
                .contains(s(R.string.DIRECTIONS_ERROR_CODE_TIME_IN_THE_PAST)));
        // a destination outside the network's area
        assertTrue(directionsError(here, ItineraireLocation.createAddress("Lausanne", new LatLng(46.52, 6.63), 2), tomorrow)
                .contains(s(R.string.DIRECTIONS_ERROR_CODE_OUTSIDE_GEOZONE)));
        // only trains chosen in the options: no journey with those modes
        for (ItineraireOption option : ItineraireOptionsManager.getOptionsList(context)) {
            option.setSelected(option.getOptionId().equals(ItineraireOptionsManager.OPTIONS_SORT_MODE_ICE));
            ItineraireOptionsManager.saveItineraireTravelMode(context, option);
        }
        assertTrue(directionsError(here, station, tomorrow).contains(s(R.string.DIRECTIONS_ERROR_CODE_NO_RESULT_AFTER_FITLERS)));
    }

    /** Opens the routes of a search that fails; returns the dialog's texts after leaving with its button. */
    private String directionsError(ItineraireLocation from, ItineraireLocation to, Date when) {
        Intent intent = ItineraireRoutesActivity.getItineraireRoutesIntent(context, from, to, new ItineraireLocation(3), true, false, when);
        ItineraireRoutesActivity routes = shown(Robolectric.buildActivity(ItineraireRoutesActivity.class, intent));
        TestServer.waitFor(() -> !routes.isLoading() && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = texts(dialog.getWindow().getDecorView());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(routes.isFinishing());
        assertEquals(0, ((ViewGroup) routes.findViewById(R.id.itineraire_routes_list_container)).getChildCount());
        return message;
    }

    private String s(int id) {
        return context.getString(id);
    }

    @Test
    public void theCurrentLocationIsAwaitedOrGivenUp() {
        LocationManager platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ItineraireSearchActivity search = openSearch().get();
        ItineraireSelectLocationActivity picker = openPicker(search, R.id.itineraire_form_input_to);
        picker.getListView().performItemClick(null, position(picker.getListView(), "Gare Centrale"), 0);
        returnTo(search, picker);
        // no fix yet: the search waits for it, then starts by itself
        search.findViewById(R.id.itineraire_form_button_search).performClick();
        assertTrue(search.isLoading());
        assertNull(shadowOf(search).getNextStartedActivity());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.1891);
        fix.setLongitude(6.1360);
        fix.setTime(System.currentTimeMillis());
        shadowOf(platform).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Intent routes = shadowOf(search).getNextStartedActivity();
        assertEquals(ItineraireRoutesActivity.class.getName(), routes.getComponent().getClassName());
        assertFalse(search.isLoading());

        // location refused: the current location is given up, the form asks for a place
        shadowOf((Application) context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ItineraireSearchActivity refused = openSearch().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("", ((EditText) refused.findViewById(R.id.itineraire_form_input_from)).getText().toString());
        refused.findViewById(R.id.itineraire_form_button_search).performClick();
        assertEquals(s(R.string.DIRECTIONS_ERROR_LOCATIONS_REQUIRED), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchedPlaceIsKeptOnceAndTheFormShowsTheEightNewest() {
        ItineraireLocation here = ItineraireLocation.createAddress("Marché-Couvert", new LatLng(46.1891, 6.1360), 1);
        Date tomorrow = new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);
        for (String place : new String[]{"Gare", "Belvédère", "Gare"}) {
            LatLng where = place.equals("Gare") ? new LatLng(46.2040, 6.1440) : new LatLng(46.2095, 6.1400);
            Intent intent = ItineraireRoutesActivity.getItineraireRoutesIntent(context, here,
                    ItineraireLocation.createAddress(place, where, 2), new ItineraireLocation(3), true, false, tomorrow);
            ItineraireRoutesActivity routes = shown(Robolectric.buildActivity(ItineraireRoutesActivity.class, intent));
            TestServer.waitFor(() -> !routes.isLoading());
        }
        List<ItineraireSavedItem> recent = ItineraireDataManager.getRecentlyUsedItems(context, 8);
        assertEquals(2, recent.size());
        assertEquals("Gare", recent.get(0).getName());

        for (int i = 0; i < 9; i++) {
            ItineraireDataManager.saveItem(context, new ItineraireSavedItem(ItineraireLocation.createAddress("Lieu " + i,
                    new LatLng(46.19 + i / 1000.0, 6.14), 2), 0, new Date(System.currentTimeMillis() + i * 60000L), "Lieu " + i), false);
        }
        ListView shown = openSearch().get().findViewById(R.id.itineraire_listview_favorites);
        assertEquals(ItineraireSearchActivity.MAX_RECENT_ITEMS, shown.getAdapter().getCount());
        assertTrue(texts(shown.getAdapter().getView(0, null, shown)).contains("Lieu 8"));
    }

    @Test
    public void anArrivalTimeAndAViaGoWithTheSearch() {
        ItineraireSearchActivity search = openSearch().get();
        search.findViewById(R.id.itineraire_form_button_via).performClick();
        for (int field : new int[]{R.id.itineraire_form_input_via, R.id.itineraire_form_input_to}) {
            ItineraireSelectLocationActivity picker = openPicker(search, field);
            String stop = field == R.id.itineraire_form_input_via ? "Rive-Gauche" : "Aéroport-Nord";
            picker.getListView().performItemClick(null, position(picker.getListView(), stop), 0);
            returnTo(search, picker);
        }
        setTime(search, 1, 9, 0);
        ((RadioButton) search.findViewById(R.id.itineraire_form_button_arrival)).setChecked(true);
        search.findViewById(R.id.itineraire_form_button_search).performClick();
        ItineraireRoutesActivity routes = shown(Robolectric.buildActivity(ItineraireRoutesActivity.class,
                shadowOf(search).getNextStartedActivity()));
        ViewGroup list = routes.findViewById(R.id.itineraire_routes_list_container);
        TestServer.waitFor(() -> !routes.isLoading() && list.getChildCount() > 0);
        assertEquals(View.VISIBLE, routes.findViewById(R.id.itineraire_routes_via_container).getVisibility());
        assertEquals("Rive-Gauche", ((TextView) routes.findViewById(R.id.itineraire_routes_via)).getText().toString());
        for (int i = 0; i < list.getChildCount(); i++) {
            String arrival = ((TextView) list.getChildAt(i).findViewById(R.id.itineraire_compact_route_label_time_arrival)).getText().toString();
            assertTrue(arrival, arrival.compareTo("09:00") <= 0 && arrival.compareTo("08:00") > 0);
            // a tram to Rive-Gauche, then the bus
            assertEquals(2, ((ViewGroup) list.getChildAt(i).findViewById(R.id.itineraire_compact_route_line_images_container)).getChildCount());
        }
    }

    @Test
    public void theFormIsKeptWhenTheScreenIsRecreated() {
        ActivityController<ItineraireSearchActivity> controller = openSearch();
        ItineraireSearchActivity search = controller.get();
        search.findViewById(R.id.itineraire_form_button_via).performClick();
        ItineraireSelectLocationActivity picker = openPicker(search, R.id.itineraire_form_input_via);
        picker.getListView().performItemClick(null, position(picker.getListView(), "Rive-Gauche"), 0);
        returnTo(search, picker);
        search.findViewById(R.id.itineraire_form_button_switch_locations).performClick();
        setTime(search, 2, 18, 45);
        ((RadioButton) search.findViewById(R.id.itineraire_form_button_arrival)).setChecked(true);
        String when = ((TextView) search.findViewById(R.id.itineraire_form_input_datetime)).getText().toString();

        ItineraireSearchActivity again = controller.recreate().get();
        assertEquals("", ((TextView) again.findViewById(R.id.itineraire_form_input_from)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.itineraire_form_input_via).getVisibility());
        assertEquals("Rive-Gauche", ((TextView) again.findViewById(R.id.itineraire_form_input_via)).getText().toString());
        assertEquals(s(R.string.DIRECTIONS_MESSAGE_CURRENT_LOCATION), ((TextView) again.findViewById(R.id.itineraire_form_input_to)).getText().toString());
        assertEquals(when, ((TextView) again.findViewById(R.id.itineraire_form_input_datetime)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.itineraire_form_button_arrival)).isChecked());
    }

    @Test
    public void aMapPlaceWithoutAddressKeepsItsCoordinates() {
        ItineraireSearchActivity search = openSearch().get();
        ItineraireSelectLocationActivity picker = openPicker(search, R.id.itineraire_form_input_to);
        clickTab(picker, context.getString(R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_MAP));
        shadowOf(Looper.getMainLooper()).idle();
        picker.getGoogleMap().performMapLongClick(new LatLng(46.2, 6.14));
        TestServer.waitFor(() -> picker.findViewById(2006) != null && picker.findViewById(2006).isShown());
        assertTrue(texts(picker.findViewById(2006).getRootView()).contains(context.getString(R.string.DIRECTIONS_ITINERAIRE_MESSAGE_ADDRESS_NOT_FOUND)));
        picker.findViewById(2006).performClick();
        returnTo(search, picker);
        assertEquals("(46.2,6.14)", ((EditText) search.findViewById(R.id.itineraire_form_input_to)).getText().toString());
    }
}
