package ch.tpg.android;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.favorites.Favorite;
import ch.tpg.android.favorites.FavoritesManager;
import ch.tpg.android.history.HistoryManager;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.lines.LineView;
import ch.tpg.android.lines.LinesView;
import ch.tpg.android.others.MoreActivity;
import ch.tpg.android.others.QuickSearchActivity;
import ch.tpg.android.proximity.StopMapActivity;
import ch.tpg.android.stopslist.HistoryStopsListActivity;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.stopslist.StopsListActivity;
import ch.tpg.android.thermometer.ThermometerActivity;
import ch.tpg.android.timetable.TimetableActivity;
import ch.tpg.android.trafficinfo.TrafficInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: stops, departures, trip stops, timetable, history, traffic info, quick search. */
@RunWith(RobolectricTestRunner.class)
public class StopsAndDeparturesTest {

    private static final ZoneId ZURICH = ZoneId.of("Europe/Zurich");
    private final Context context = RuntimeEnvironment.getApplication();

    private ivtr.IvtrServer server;

    @Before
    public void setUp() {
        server = TestServer.use(context);
        // 8:00 today in the network's time zone: departures and trips are then known in advance.
        setTime(8, 0);
        Parameters.setPrivacyDisplayed(context, true);
    }

    private void setTime(int hour, int minute) {
        server.setClock(Clock.fixed(LocalDate.now(ZURICH).atTime(hour, minute).atZone(ZURICH).toInstant(), ZURICH));
    }

    @After
    public void tearDown() {
        server.setClock(Clock.system(ZURICH));
    }

    @Test
    public void timetablesTileListsStopsSearchesAndOpensDepartures() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridLayout grid = main.findViewById(R.id.main_grid);
        grid.getChildAt(0).performClick();
        StopsListActivity stops = Robolectric.buildActivity(StopsListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = stops.getListView();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 14 && ContentManager.hasLineColors());
        List<String> names = names(list);
        assertEquals("Aéroport-Nord", names.get(0));
        assertEquals("Université Sud", names.get(13));
        // Gare Centrale: bus 3 (purple) and tram 12 (orange).
        int gare = names.indexOf("Gare Centrale");
        LinesView lines = list.getAdapter().getView(gare, null, list).findViewById(R.id.stoplist_cell_lignes);
        assertEquals(List.of("3:" + Color.parseColor("#6B2C91"), "12:" + Color.parseColor("#FF9900")), badges(lines));

        SearchView search = (SearchView) toolbarMenuItem(stops, R.id.search).getActionView();
        search.setQuery("gare", false);
        assertEquals(List.of("Gare Centrale"), names(list));
        search.setQuery("", false);
        assertEquals(14, list.getAdapter().getCount());

        stops.onOptionsItemSelected(new RoboMenuItem(R.id.voice_search));
        Intent voice = shadowOf(stops).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        ArrayList<String> heard = new ArrayList<>(List.of("belvédère"));
        shadowOf(stops).receiveResult(voice, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        Intent departures = shadowOf(stops).getNextStartedActivity();
        assertEquals(DeparturesActivity.class.getName(), departures.getComponent().getClassName());
        assertEquals("BELV", departures.getStringExtra("stopID"));

        list.performItemClick(null, gare, 0);
        departures = shadowOf(stops).getNextStartedActivity();
        assertEquals("GCEN", departures.getStringExtra("stopID"));
        assertEquals("Gare Centrale", departures.getStringExtra("stopName"));

        stops.onOptionsItemSelected(new RoboMenuItem(R.id.history));
        assertEquals(HistoryStopsListActivity.class.getName(),
                shadowOf(stops).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void departuresShowMarksRefreshFavouriteHistorySpeakerAndMap() {
        DeparturesActivity departures = departures("Gare Centrale");
        ListView list = departures.getListView();
        assertEquals("Gare Centrale", departures.getSupportActionBar().getTitle());
        // Line badge and arrow, destination, waiting time ("now", "~" while the course has not
        // left its first stop), PMR and disturbance marks.
        List<String> rows = rows(list);
        assertEquals("12>Stade Municipal now pmr !", rows.get(0));
        assertEquals("3>Aéroport-Nord 1' !", rows.get(1));
        assertEquals("12>Stade Municipal ~8' pmr !", rows.get(4));
        LineColor arrow = ReflectionHelpers.getField(list.getAdapter().getView(1, null, list)
                .findViewById(R.id.nextdepartures_cell_line_arrow), "color");
        assertEquals(Color.parseColor("#6B2C91"), arrow.backgroundColor);

        setTime(8, 1);
        pause(1100); // departures are kept 1 s by the app's answer cache
        long t0 = System.currentTimeMillis();
        departures.onOptionsItemSelected(new RoboMenuItem(R.id.reload));
        TestServer.waitFor(() -> rows(list).get(0).equals("3>Aéroport-Nord now !"));
        System.out.println("RELOAD " + (System.currentTimeMillis() - t0));

        departures.onOptionsItemSelected(new RoboMenuItem(R.id.favorite_off));
        assertTrue(FavoritesManager.isFavoriteStop(context, "GCEN"));
        assertEquals(context.getString(R.string.departures_favorite_stop_added), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(toolbarMenuItem(departures, R.id.favorite_on));
        departures.onOptionsItemSelected(new RoboMenuItem(R.id.favorite_on));
        assertFalse(FavoritesManager.isFavoriteStop(context, "GCEN"));

        assertEquals("GCEN", HistoryManager.getStops(context).get(0).getStopID());

        departures.onOptionsItemSelected(new RoboMenuItem(R.id.speaker));
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        assertTrue(spoken, spoken.startsWith("Ligne 3 direction Aéroport Nord"));

        departures.onOptionsItemSelected(new RoboMenuItem(R.id.location));
        Intent map = shadowOf(departures).getNextStartedActivity();
        assertEquals(StopMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("GCEN", map.getStringExtra("stopID"));
    }

    @Test
    public void departuresOpenFromALinkAndFromAnNfcTag() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tpg://departures?mnemo=RIVG"));
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NdefMessage(
                        NdefRecord.createMime("text/plain", "id=7&mnemo=BELV".getBytes(StandardCharsets.UTF_8)))});
        for (Intent intent : List.of(link, tag)) {
            assertEquals(DeparturesActivity.class.getName(),
                    context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        DeparturesActivity fromLink = Robolectric.buildActivity(DeparturesActivity.class, link).setup().get();
        TestServer.waitFor(() -> "Rive-Gauche".equals(fromLink.getSupportActionBar().getTitle())
                && fromLink.getListView().getAdapter().getCount() > 0);
        DeparturesActivity fromTag = Robolectric.buildActivity(DeparturesActivity.class, tag).setup().get();
        TestServer.waitFor(() -> "Belvédère".equals(fromTag.getSupportActionBar().getTitle())
                && fromTag.getListView().getAdapter().getCount() > 0);
        List<String> history = new ArrayList<>();
        for (Stop stop : HistoryManager.getStops(context)) {
            history.add(stop.getStopID());
        }
        assertEquals(Set.of("RIVG", "BELV"), Set.copyOf(history));

        // Nothing to show without a stop.
        assertTrue(Robolectric.buildActivity(DeparturesActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void departureOpensItsTripThenTimetableTrafficInfoAndEstimatedArrival() {
        DeparturesActivity departures = departures("Gare Centrale");
        // Row 1: bus 3 towards Aéroport-Nord, leaving Hôpital des Vernes at 7:50.
        departures.getListView().performItemClick(null, 1, 0);
        Intent toTrip = shadowOf(departures).getNextStartedActivity();
        assertEquals(ThermometerActivity.class.getName(), toTrip.getComponent().getClassName());
        assertEquals("AEROPORT-NORD", toTrip.getStringExtra("departureDestinationMaj"));
        ThermometerActivity trip = Robolectric.buildActivity(ThermometerActivity.class, toTrip).setup().get();
        ListView stops = trip.getListView();
        TestServer.waitFor(() -> !trip.isLoading() && stops.getAdapter().getCount() == 7);
        // Stops already passed are greyed without time; minutes left from the departure stop on.
        assertEquals(List.of("Hôpital des Vernes", "Université Sud", "Rive-Gauche", "Pont du Rhône",
                "01'|Gare Centrale", "04'|Jardin des Cèdres", "12'|Aéroport-Nord"), texts(stops));
        ViewGroup header = trip.getHeader();
        ((ToggleButton) find(header, ToggleButton.class)).performClick();
        assertEquals("08h04|Jardin des Cèdres", texts(stops).get(5));
        TextView disturbance = trip.findViewById(R.id.thermometer_warning_message_text);
        assertEquals("07:15 - Pont du Rhône - Quai du Rhône - Travaux - Arrêt Pont du Rhône non desservi,"
                + " déviation par la rue du Port", disturbance.getText().toString());

        disturbance.performClick();
        assertEquals(TrafficInfoActivity.class.getName(),
                shadowOf(trip).getNextStartedActivity().getComponent().getClassName());

        stops.performItemClick(null, 5, 0);
        Intent toStop = shadowOf(trip).getNextStartedActivity();
        assertEquals("JCED", toStop.getStringExtra("stopID"));
        DeparturesActivity atStop = Robolectric.buildActivity(DeparturesActivity.class, toStop).setup().get();
        TestServer.waitFor(() -> !atStop.isLoading() && atStop.getListView().getAdapter().getCount() > 0);
        // The banner stands where that course is in the stop's departures.
        assertEquals(List.of("Hôpital des Vernes|3'", "Arrivée estimée dans 4'", "Aéroport-Nord|4'"),
                texts(atStop.getListView()).subList(0, 3));

        find(header, Button.class).performClick();
        Intent toTimetable = shadowOf(trip).getNextStartedActivity();
        assertEquals(TimetableActivity.class.getName(), toTimetable.getComponent().getClassName());
        TimetableActivity timetable = Robolectric.buildActivity(TimetableActivity.class, toTimetable).setup().get();
        ListView hours = timetable.getListView();
        TestServer.waitFor(() -> !timetable.isLoading() && hours.getAdapter().getCount() > 0);
        assertEquals("Gare Centrale|Aéroport-Nord", text(timetable.getHeader()));
        // Every 10 minutes (first at 5:41), every 20 minutes after 21:00.
        List<String> day = texts(hours);
        assertEquals(19, day.size());
        assertEquals(List.of("05|41 51", "06|01 11 21 31 41 51"), day.subList(0, 2));
        assertEquals(List.of("21|01 11 31 51", "22|11 31 51", "23|11 31 51"), day.subList(16, 19));
    }

    @Test
    public void historyMenuListsViewedStopsNewestFirstAndDeleteClearsThem() {
        StopsListActivity stops = stopsList();
        ListView list = stops.getListView();
        for (String name : List.of("Rive-Gauche", "Belvédère")) {
            list.performItemClick(null, names(list).indexOf(name), 0);
            Robolectric.buildActivity(DeparturesActivity.class, shadowOf(stops).getNextStartedActivity()).setup();
            pause(5);
        }
        stops.onOptionsItemSelected(new RoboMenuItem(R.id.history));
        HistoryStopsListActivity history = Robolectric.buildActivity(HistoryStopsListActivity.class,
                shadowOf(stops).getNextStartedActivity()).setup().get();
        ListView viewed = history.getListView();
        TestServer.waitFor(() -> !history.isLoading() && viewed.getAdapter().getCount() == 2);
        assertEquals(List.of("Belvédère", "Rive-Gauche"), names(viewed));

        history.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, viewed.getAdapter().getCount());
        assertTrue(HistoryManager.getStops(context).isEmpty());
        assertEquals(context.getString(R.string.historique_empty_info), history.getEmptyView().getText().toString());
    }

    @Test
    public void trafficInfoTileListsDisturbancesPerLine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridLayout) main.findViewById(R.id.main_grid)).getChildAt(5).performClick();
        TrafficInfoActivity traffic = Robolectric.buildActivity(TrafficInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = traffic.getListView();
        TestServer.waitFor(() -> !traffic.isLoading() && list.getAdapter().getCount() == 2 && ContentManager.hasLineColors());
        // Newest first; the hour is shown in the phone's time zone.
        List<String> messages = texts(list);
        assertTrue(messages.get(0), messages.get(0).matches("\\d\\d:\\d\\d - Pont du Rhône - Quai du Rhône - Travaux - "
                + "Arrêt Pont du Rhône non desservi, déviation par la rue du Port"));
        assertTrue(messages.get(1), messages.get(1).matches("\\d\\d:\\d\\d - Marché-Couvert - Place du Marché - "
                + "Manifestation - Retards possibles jusqu'à 20h00"));
        assertEquals(List.of("3:" + Color.parseColor("#6B2C91")),
                badges(list.getAdapter().getView(0, null, list).findViewById(R.id.trafficinfo_cell_lignes)));
        assertEquals(List.of("12:" + Color.parseColor("#FF9900"), "71:" + Color.parseColor("#00915A")),
                badges(list.getAdapter().getView(1, null, list).findViewById(R.id.trafficinfo_cell_lignes)));
    }

    @Test
    public void quickSearchShowsDeparturesAtTheNearestFavouriteStop() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager platform = (android.location.LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        Location nearAirport = new Location(android.location.LocationManager.GPS_PROVIDER);
        nearAirport.setLatitude(46.2295);
        nearAirport.setLongitude(6.1105);
        nearAirport.setAccuracy(5);
        nearAirport.setTime(System.currentTimeMillis());
        shadowOf(platform).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, nearAirport);
        FavoritesManager.saveFavorite(context, Favorite.createFromStopData("GCEN", "Gare Centrale"));
        FavoritesManager.saveFavorite(context, Favorite.createFromStopData("AERN", "Aéroport-Nord"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridLayout) main.findViewById(R.id.main_grid)).getChildAt(6).performClick();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        more.getListView().performItemClick(null, 1, 0);
        QuickSearchActivity quick = Robolectric.buildActivity(QuickSearchActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        ListView list = quick.getListView();
        TestServer.waitFor(() -> !quick.isLoading() && list.getAdapter().getCount() > 0);
        // Of the two favourites, the airport is the nearer: its departures, bus 3 leaving at 8:05.
        assertEquals("Aéroport-Nord", quick.getSupportActionBar().getTitle());
        assertEquals("3>Hôpital des Vernes ~5' !", rows(list).get(0));

        quick.onOptionsItemSelected(new RoboMenuItem(R.id.speaker));
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        assertTrue(spoken, spoken.startsWith("Ligne 3 direction Hôpital des Vernes"));

        list.performItemClick(null, 0, 0);
        Intent toTrip = shadowOf(quick).getNextStartedActivity();
        assertEquals(ThermometerActivity.class.getName(), toTrip.getComponent().getClassName());
        assertEquals("AERN", toTrip.getStringExtra("stopID"));
        assertEquals("Hôpital des Vernes", toTrip.getStringExtra("departureDestination"));
        // Handed on as the departures screen does, for the timetable's query.
        assertEquals("HOPITAL DES VERNES", toTrip.getStringExtra("departureDestinationMaj"));
    }

    private StopsListActivity stopsList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridLayout) main.findViewById(R.id.main_grid)).getChildAt(0).performClick();
        StopsListActivity stops = Robolectric.buildActivity(StopsListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = stops.getListView();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 14 && ContentManager.hasLineColors());
        return stops;
    }

    /** Main menu, timetables tile, tap the stop, then its departures screen once loaded. */
    private DeparturesActivity departures(String stopName) {
        StopsListActivity stops = stopsList();
        ListView list = stops.getListView();
        list.performItemClick(null, names(list).indexOf(stopName), 0);
        DeparturesActivity departures = Robolectric.buildActivity(DeparturesActivity.class,
                shadowOf(stops).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> !departures.isLoading() && departures.getListView().getAdapter().getCount() > 0);
        return departures;
    }

    /** Each departure row as "line>destination duration [pmr] [!]". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView duration = row.findViewById(R.id.nextdepartures_cell_duration);
            rows.add(ReflectionHelpers.getField(row.findViewById(R.id.nextdepartures_cell_line), "lineText")
                    + ">" + ((TextView) row.findViewById(R.id.nextdepartures_cell_destination)).getText()
                    + " " + (duration.getVisibility() == View.VISIBLE ? duration.getText()
                    : shadowOf(((android.widget.ImageView) row.findViewById(R.id.nextdepartures_cell_duration_image)).getDrawable()).getCreatedFromResId() == R.drawable.now ? "now" : "none")
                    + (row.findViewById(R.id.nextdepartures_cell_pmr_image).getVisibility() == View.VISIBLE ? " pmr" : "")
                    + (row.findViewById(R.id.nextdepartures_cell_perturbation_image).getVisibility() == View.VISIBLE ? " !" : ""));
        }
        return rows;
    }

    /** The first view of that class (not a subclass of another match) under the group, depth first. */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view) && !(type == Button.class && view instanceof ToggleButton)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of each row of a list, joined by "|". */
    private static List<String> texts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    all.append(all.length() > 0 ? "|" : "").append(child);
                }
            }
        }
        return all.toString();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static android.view.MenuItem toolbarMenuItem(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return toolbar.getMenu().findItem(id);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.stoplist_cell_stopname)).getText().toString());
        }
        return names;
    }

    private static List<String> badges(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof LineView && child.getVisibility() == View.VISIBLE) {
                LineColor color = ReflectionHelpers.getField(child, "color");
                out.add(ReflectionHelpers.getField(child, "lineText") + ":" + color.backgroundColor);
            } else if (child instanceof ViewGroup && child.getVisibility() == View.VISIBLE) {
                out.addAll(badges((ViewGroup) child));
            }
        }
        return out;
    }
}
