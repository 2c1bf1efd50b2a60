/*
 * Checks the nearby-stops list and the map screens by driving the app's own activities. setUp
 * fixes the network time at 8:00, clears the location the nearby screen keeps between openings and
 * enables the GPS provider, and tearDown restores the clock. The nearby tests grant or refuse
 * location, feed fixes to the shadow LocationManager and read the resulting list, messages and
 * dialogs. The map tests build each screen from an intent and wait through TestServer.waitFor
 * until its GoogleMap holds the expected number of markers. They then check markers, camera, info
 * windows and overlays. Helpers open a main-menu tile, build timestamped fixes and look for open
 * dialogs.
 */
package ch.tpg.android;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Clock;
import java.time.Duration;
import java.util.List;

import ch.tpg.android.departures.Departure;
import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.proximity.ProximityActivity;
import ch.tpg.android.proximity.ProximityMapActivity;
import ch.tpg.android.proximity.StopMapActivity;
import ch.tpg.android.templateactivities.maps.MapsPolylinesOverlay;
import ch.tpg.android.templateactivities.maps.PolylineModel;
import ch.tpg.android.thermometer.ThermometerActivity;
import ch.tpg.android.thermometer.ThermometerMapActivity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static ch.tpg.android.TestServer.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby stops and the map screens (geocoding: GeocodingTest). */
@RunWith(RobolectricTestRunner.class)
public class NearbyAndMapsTest {

    /**
     * Fine before coarse: assertArrayEquals compares position by position, so this order must
     * match the screen's request exactly.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String GPS = LocationManager.GPS_PROVIDER;

    /**
     * The test application; its shadow holds the granted permissions and hands out the
     * LocationManager that platform() returns.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Marks the privacy notice as already displayed before any screen is built in a test.
        Parameters.setPrivacyDisplayed(context, true);
        // The courses on the maps are those of 8:00 in the network's time.
        StopsAndDeparturesRulesTest.setTime(TestServer.use(context), 8, 0);
        // The screen keeps its last fix for the next opening: each test starts without one.
        ReflectionHelpers.setStaticField(ProximityActivity.class, "location", null);
        // GPS must be enabled for a location request to be registered; the tests read those
        // registrations back through the same shadow.
        shadowOf(platform()).setProviderEnabled(GPS, true);
    }

    @After
    public void tearDown() {
        // setUp pinned the server clock at 8:00; this puts back the system clock in the ZURICH
        // zone, so later tests see real time.
        TestServer.use(context).setClock(Clock.system(StopsAndDeparturesRulesTest.ZURICH));
    }

    // ---- job 1: nearby stops ----

    @Test
    public void nearbyTileAsksLocationListsNearestStopsThenDeparturesAndMap() {
        // tile(2) clicks the third tile of the main grid and returns the intent it started;
        // setup() runs the screen up to resume, which issues the permission request read next.
        ProximityActivity nearby = Robolectric.buildActivity(ProximityActivity.class, tile(2)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(nearby).getLastRequestedPermission();
        assertArrayEquals(LOCATION, request.requestedPermissions);
        // A result for a request this screen never made (as after a recreation) is ignored.
        nearby.onRequestPermissionsResult(request.requestCode + 1, LOCATION, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        // No GPS registration yet: the result with a mismatched request code was dropped, even
        // though both entries say granted.
        assertTrue(shadowOf(platform()).getLocationRequests(GPS).isEmpty());
        // The shadow must hold the grant before the matching result arrives; only then does a GPS
        // request appear, which the wait below polls for.
        shadowOf(context).grantPermissions(LOCATION);
        nearby.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        TestServer.waitFor(() -> !shadowOf(platform()).getLocationRequests(GPS).isEmpty());

        shadowOf(platform()).simulateLocation(fix(46.1981, 6.1466, 20)); // by Place des Fontaines
        ListView list = nearby.getListView();
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Once a usable fix has filled the list, the screen has removed its GPS request and stops
        // listening.
        assertTrue(shadowOf(platform()).getLocationRequests(GPS).isEmpty());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Place des Fontaines", text(first, R.id.stoplist_cell_stopname));
        assertEquals("~10m", text(first, R.id.stoplist_cell_distance));
        // The messages area stays hidden for a fix with 20 m accuracy, unlike the 500 m fix in
        // staleFixIsIgnoredAndAPoorOneWarns.
        assertEquals(View.GONE, nearby.findViewById(R.id.messages_container).getVisibility());
        assertFalse(anyDialogShowing());

        shadowOf(list).performItemClick(0);
        Intent departures = shadowOf(nearby).getNextStartedActivity();
        assertEquals(DeparturesActivity.class.getName(), departures.getComponent().getClassName());
        // The departures intent carries the stop's id under the extra key stopID.
        assertEquals("PFON", departures.getStringExtra("stopID"));

        nearby.onOptionsItemSelected(new RoboMenuItem(R.id.location));
        Intent map = shadowOf(nearby).getNextStartedActivity();
        assertEquals(ProximityMapActivity.class.getName(), map.getComponent().getClassName());
        // The map receives the listed stop ids joined with commas, starting with the nearest one,
        // hence the PFON prefix.
        assertTrue(map.getStringExtra("KEY_CONCAT_STOP_ID_LIST").startsWith("PFON,"));
    }

    @Test
    public void refusedPermissionEndsTheWaitWithTheEmptyListMessage() {
        ProximityActivity nearby = Robolectric.buildActivity(ProximityActivity.class, tile(2)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(nearby).getLastRequestedPermission();
        // Fine granted but coarse denied counts as a refusal: the wait ends with the empty-list
        // text, no dialog and no GPS request.
        nearby.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});

        TextView empty = nearby.getEmptyView();
        TestServer.waitFor(() -> empty.getText().length() > 0);
        assertEquals(context.getString(R.string.no_stops_found), empty.getText().toString());
        assertFalse(anyDialogShowing());
        assertTrue(shadowOf(platform()).getLocationRequests(GPS).isEmpty());
    }

    @Test
    public void staleFixIsIgnoredAndAPoorOneWarns() {
        shadowOf(context).grantPermissions(LOCATION);
        ProximityActivity nearby = Robolectric.buildActivity(ProximityActivity.class, tile(2)).setup().get();
        TestServer.waitFor(() -> !shadowOf(platform()).getLocationRequests(GPS).isEmpty());

        Location stale = fix(46.1981, 6.1466, 20);
        // Only the wall-clock time is moved 60 s back; the elapsed-realtime stamp from fix() stays
        // current. The screen still rejects the fix: the list stays empty and a dialog shows.
        stale.setTime(System.currentTimeMillis() - 60000);
        shadowOf(platform()).simulateLocation(stale);
        TestServer.waitFor(() -> true);
        assertTrue(nearby.getListView().getAdapter() == null || nearby.getListView().getAdapter().isEmpty());
        assertTrue(anyDialogShowing());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // A fix with 500 m accuracy is still used: Gare Centrale heads the list, and the messages
        // area becomes visible with only the accuracy warning in it.
        shadowOf(platform()).simulateLocation(fix(46.2040, 6.1440, 500)); // at Gare Centrale, ±500 m
        ListView list = nearby.getListView();
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Gare Centrale", text(list.getAdapter().getView(0, null, list), R.id.stoplist_cell_stopname));
        ViewGroup messages = nearby.findViewById(R.id.messages_container);
        assertEquals(View.VISIBLE, messages.getVisibility());
        assertEquals(context.getString(R.string.layout_accuracy_warning), texts(messages).trim());
    }

    // ---- job 2: map screens ----

    @Test
    public void nearbyMapShowsThePlatformsAndItsInfoWindowOpensDepartures() {
        Intent intent = new Intent(context, ProximityMapActivity.class)
                .putExtra("KEY_CONCAT_STOP_ID_LIST", "PFON,PRHO");
        ProximityMapActivity map = Robolectric.buildActivity(ProximityMapActivity.class, intent).setup().get();
        // Six markers in all: the platforms of PFON and PRHO together.
        GoogleMap google = markersOn(map, 6);
        assertFalse(anyDialogShowing());
        // The camera fits both stops' platforms (PRHO 6.1400 .. PFON 6.1467).
        TestServer.waitFor(() -> google.getCameraPosition().zoom > 14);
        // The camera centres on the midpoint of the bounds: (6.1400 + 6.1467) / 2 = 6.14335,
        // within 0.0002 of 6.1433. The zoom wait above lets the camera finish fitting before this
        // is read.
        assertEquals(6.1433, google.getCameraPosition().target.longitude, 0.0002);
        assertEquals(46.1985, google.getCameraPosition().target.latitude, 0.0002);

        Marker rhone = null;
        for (Marker m : google.getMarkers()) {
            // Picks the marker at longitude 6.14, PRHO's platform; if none matched, rhone stays
            // null and the click below fails.
            if (m.getPosition().longitude == 6.14) {
                rhone = m;
            }
        }
        assertTrue(google.performMarkerClick(rhone));
        String window = texts(google.getInfoWindowView());
        assertTrue(window, window.startsWith("Pont du Rhône\n"));
        // Either destination is accepted after the stop name on the first line.
        assertTrue(window, window.contains("Aéroport-Nord") || window.contains("Hôpital des Vernes"));

        // Clicking the info window, not the marker, opens the departures of that marker's stop.
        google.performInfoWindowClick(rhone);
        Intent departures = shadowOf(map).getNextStartedActivity();
        assertEquals(DeparturesActivity.class.getName(), departures.getComponent().getClassName());
        assertEquals("PRHO", departures.getStringExtra("stopID"));
    }

    @Test
    public void stopAndCourseMapsFromDeparturesAndTheirCourse() {
        Intent intent = new Intent(context, DeparturesActivity.class)
                .putExtra("stopID", "PFON").putExtra("stopName", "Place des Fontaines");
        DeparturesActivity departures = Robolectric.buildActivity(DeparturesActivity.class, intent).setup().get();
        ListView list = departures.getListView();
        // More than one departure is required, because the loop below searches the list for one
        // particular destination.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        // Location in the departures menu starts the stop map, which is built here from the intent
        // that was started.
        departures.onOptionsItemSelected(new RoboMenuItem(R.id.location));
        StopMapActivity stopMap = Robolectric.buildActivity(StopMapActivity.class,
                shadowOf(departures).getNextStartedActivity()).setup().get();
        assertEquals("Place des Fontaines", stopMap.getTitle().toString());
        // The stop map holds four markers, and every one lies at the stop's latitude.
        for (Marker m : markersOn(stopMap, 4).getMarkers()) {
            assertEquals(46.198, m.getPosition().latitude, 0.0002);
        }

        int course = 0;
        // Finds the first departure towards Parc des Tilleuls; if there is none, the index runs
        // past the end of the list.
        while (!"Parc des Tilleuls".equals(((Departure) list.getAdapter().getItem(course)).getDestination())) {
            course++;
        }
        shadowOf(list).performItemClick(course);
        // Each screen is built from the intent the previous one started: departures, then the
        // course, then the course map.
        ThermometerActivity trip = Robolectric.buildActivity(ThermometerActivity.class,
                shadowOf(departures).getNextStartedActivity()).setup().get();
        trip.onOptionsItemSelected(new RoboMenuItem(R.id.location));
        ThermometerMapActivity tripMap = Robolectric.buildActivity(ThermometerMapActivity.class,
                shadowOf(trip).getNextStartedActivity()).setup().get();
        // Seven markers in all, one for each stop of the course.
        GoogleMap google = markersOn(tripMap, 7);
        // Stops already passed are grey, the rest orange; the camera goes to the first stop ahead.
        int grey = 0;
        for (Marker m : google.getMarkers()) {
            grey += m.getIcon().getResourceId() == R.drawable.map_pin_grey ? 1 : 0;
        }
        // At 8:00, three of the seven stops lie behind the course.
        assertEquals(3, grey);
        TestServer.waitFor(() -> google.getCameraPosition().zoom == 14f);
        // Exact LatLng equality at zoom 14: the target is the position of the first stop ahead.
        assertEquals(new LatLng(46.1981, 6.1465), google.getCameraPosition().target);
        assertTrue(texts(tripMap.getSupportActionBar().getCustomView()).contains("Parc des Tilleuls"));
    }

    @Test
    public void mapOpenedBeforeAnyFixShowsTheCityWithoutWaiting() {
        // The intent carries no stop list, and no fix exists yet.
        ProximityMapActivity map = Robolectric.buildActivity(ProximityMapActivity.class,
                new Intent(context, ProximityMapActivity.class)).setup().get();
        TestServer.waitFor(() -> map.getGoogleMap() != null);
        GoogleMap google = map.getGoogleMap();
        TestServer.waitFor(() -> google.getCameraPosition().zoom == 14f);
        // Without a fix, the map opens at once on this fixed centre, with no markers and no
        // dialog.
        assertEquals(new LatLng(46.198318, 6.142161), google.getCameraPosition().target);
        assertTrue(google.getMarkers().isEmpty());
        assertFalse(anyDialogShowing());
    }

    @Test
    public void allStopsButtonSwapsTheScreensPinsForEveryStop() {
        Intent intent = new Intent(context, ProximityMapActivity.class).putExtra("KEY_CONCAT_STOP_ID_LIST", "PRHO");
        ProximityMapActivity map = Robolectric.buildActivity(ProximityMapActivity.class, intent).setup().get();
        GoogleMap google = markersOn(map, 2);
        // The all-stops button is the second child of the first child of mapbuttons; any change to
        // that layout moves it.
        View showAll = ((ViewGroup) ((ViewGroup) map.findViewById(R.id.mapbuttons)).getChildAt(0)).getChildAt(1);

        showAll.performClick();
        // The first click adds 38 markers to the screen's two. After it, only blue pins are
        // visible, so the screen's own pins are hidden unless they are blue.
        TestServer.waitFor(() -> google.getMarkers().size() == 2 + 38);
        for (Marker m : google.getMarkers()) {
            assertEquals(m.getIcon().getResourceId() == R.drawable.map_pin_blue, m.isVisible());
        }
        // A second click switches back: only orange pins are visible.
        showAll.performClick();
        for (Marker m : google.getMarkers()) {
            assertEquals(m.getIcon().getResourceId() == R.drawable.map_pin_orange, m.isVisible());
        }
    }

    @Test
    public void routeLineGetsEndDotsSizedToTheZoomAndHidesWithThem() {
        ProximityMapActivity map = Robolectric.buildActivity(ProximityMapActivity.class,
                new Intent(context, ProximityMapActivity.class)).setup().get();
        TestServer.waitFor(() -> map.getGoogleMap() != null);
        GoogleMap google = map.getGoogleMap();
        // A three-point dashed walk; it is registered under "route" in overlayLayers and drawn
        // before zoomOnOverlay frames it.
        PolylineModel walk = new PolylineModel();
        walk.add(new LatLng(46.1981, 6.1465));
        walk.add(new LatLng(46.2000, 6.1450));
        walk.add(new LatLng(46.2041, 6.1440));
        walk.setDashed(true);
        MapsPolylinesOverlay route = new MapsPolylinesOverlay(google);
        route.add(walk);
        map.overlayLayers.put("route", route);
        route.addOverlayToMap(google);
        map.zoomOnOverlay(route);

        List<Circle> dots = google.getCircles();
        // The dot radius follows the camera zoom, so the test waits until the zoom has given it a
        // value above 1.
        TestServer.waitFor(() -> dots.get(0).getRadius() > 1);
        Polyline line = google.getPolylines().get(0);
        assertEquals(walk, line.getPoints());
        assertEquals(PolylineModel.PATTERN_DASHED, line.getPattern());
        // One dot sits on each end of the line, at its first and last points.
        assertEquals(walk.get(0), dots.get(0).getCenter());
        assertEquals(walk.get(2), dots.get(1).getCenter());
        // Radius = 1.2742E08 / (256 × 2^zoom); at zoom 14 that is 1.2742E08 / 4194304 ≈ 30.38.
        assertEquals(1.2742E08 / (256 * Math.pow(2, google.getCameraPosition().zoom)), dots.get(1).getRadius(), 1e-6);

        // Hiding the overlay hides its line and both end dots with it.
        route.setVisible(false);
        assertFalse(line.isVisible() || dots.get(0).isVisible() || dots.get(1).isVisible());
    }

    // ---- helpers ----

    static Intent tile(int index) {
        // Child indexes start at 0. The intent is returned without being started, so the caller
        // builds the screen itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridLayout) main.findViewById(R.id.main_grid)).getChildAt(index).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static GoogleMap markersOn(ch.tpg.android.templateactivities.maps.GenericMapActivity map, int count) {
        // Waits for a ready GoogleMap and an exact marker count, not a minimum.
        TestServer.waitFor(() -> map.getGoogleMap() != null && map.getGoogleMap().getMarkers().size() == count);
        return map.getGoogleMap();
    }

    private LocationManager platform() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Stamps both the wall-clock time and the elapsed realtime as now, so the fix looks fresh by
     * either clock; a test ages it by changing one of them.
     */
    private static Location fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(GPS);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static boolean anyDialogShowing() {
        // ShadowDialog keeps every dialog ever shown, so isShowing filters out the ones already
        // dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
