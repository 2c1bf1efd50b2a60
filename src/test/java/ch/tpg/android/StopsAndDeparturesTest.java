/*
 * Robolectric tests that walk each main-menu job end to end against the test IvtrServer, reusing
 * the navigation and rendering helpers statically imported from StopsAndDeparturesRulesTest. As in
 * that class, setUp fixes the server's clock at 8:00 Zurich time and tearDown restores it. Screens
 * are reached the way a user reaches them: a tile on MainActivity's grid, then each next activity
 * built from the intent the previous one started, with polling waits until the loaded list has
 * rows. The assertions compare rendered rows flattened to strings, badge colours, intent extras,
 * dialogs, toasts, spoken text and the stored favourites and history.
 */
package ch.tpg.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.SearchView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.List;

import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.favorites.Favorite;
import ch.tpg.android.favorites.FavoritesManager;
import ch.tpg.android.history.HistoryManager;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.others.MoreActivity;
import ch.tpg.android.others.QuickSearchActivity;
import ch.tpg.android.proximity.StopMapActivity;
import ch.tpg.android.stopslist.HistoryStopsListActivity;
import ch.tpg.android.stopslist.StopsListActivity;
import ch.tpg.android.thermometer.ThermometerActivity;
import ch.tpg.android.timetable.TimetableActivity;
import ch.tpg.android.trafficinfo.TrafficInfo;
import ch.tpg.android.trafficinfo.TrafficInfoActivity;
import ch.tpg.android.webservice.loaders.TrafficInformationsLoader;
import ivtr.IvtrServer;

import static ch.tpg.android.StopsAndDeparturesRulesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test per job from the main menu: the stops list, departures (also from links and
 * NFC tags), a course's stops, the day's timetable, the stop history, traffic info and quick
 * search. The network's time is 8:00 today (Europe/Zurich).
 */
@RunWith(RobolectricTestRunner.class)
public class StopsAndDeparturesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept from setUp so tearDown can reset the same server's clock.
     */
    private IvtrServer server;

    @Before
    public void setUp() {
        // Same preparation as in StopsAndDeparturesRulesTest, so both classes read the same
        // network at the same hour.
        server = TestServer.use(context);
        setTime(server, 8, 0);
        Parameters.setPrivacyDisplayed(context, true);
    }

    @After
    public void tearDown() {
        server.setClock(Clock.system(ZURICH));
    }

    @Test
    public void timetablesTileListsStopsSearchesAndOpensDepartures() {
        StopsListActivity stops = stopsList();
        ListView list = stops.getListView();
        List<String> names = names(list);
        // Aéroport-Nord is the first of the 14 rows and Université Sud the last.
        assertEquals("Aéroport-Nord", names.get(0));
        assertEquals("Université Sud", names.get(13));
        int gare = names.indexOf("Gare Centrale");
        // Gare Centrale's row shows two badges, 3 then 12, each with its line's colour.
        assertEquals(List.of("3:" + PURPLE, "12:" + ORANGE), badges(list.getAdapter().getView(gare, null, list)));

        // The search field is the action view of the toolbar's search item.
        SearchView search = (SearchView) toolbarItem(stops, R.id.search).getActionView();
        // Without submitting, typing alone filters the list.
        search.setQuery("gare", false);
        assertEquals(List.of("Gare Centrale"), names(list));
        search.setQuery("", false);
        // An empty query brings back all 14 stops.
        assertEquals(14, list.getAdapter().getCount());
        // Fast scroll: the sections up to "U" (Université Sud) hold every stop, "*" starts after them.
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        // The last section starts at the stop count, one past the final row.
        assertEquals(ContentManager.getStops().size(), index.getPositionForSection(index.getSections().length - 1));

        // A single match opens the departures directly, carrying the stop's code.
        assertEquals("BELV", voiceSearch(stops, "belvédère").getStringExtra("stopID"));

        // Submitting collapses the search field but keeps the filter applied.
        search.setQuery("gare", true);
        assertTrue(search.isIconified());
        assertEquals(List.of("Gare Centrale"), names(list));
        list.performItemClick(null, 0, 0);
        Intent departures = shadowOf(stops).getNextStartedActivity();
        assertEquals(DeparturesActivity.class.getName(), departures.getComponent().getClassName());
        // The departures screen is handed both the stop's code and its shown name.
        assertEquals("GCEN", departures.getStringExtra("stopID"));
        assertEquals("Gare Centrale", departures.getStringExtra("stopName"));
    }

    @Test
    public void departuresShowMarksRefreshFavouriteHistorySpeakerAndMap() {
        DeparturesActivity departures = departures("Gare Centrale");
        ListView list = departures.getListView();
        // The stop's name becomes the screen's title.
        assertEquals("Gare Centrale", departures.getSupportActionBar().getTitle());
        // Line badge, destination, waiting time ("now"; "~" while the course has not left its
        // first stop), PMR and disturbance marks; the arrow has the line's colour.
        List<String> rows = rows(list);
        assertEquals("12>Stade Municipal now pmr !", rows.get(0));
        assertEquals("3>Aéroport-Nord 1' !", rows.get(1));
        assertEquals("12>Stade Municipal ~8' pmr !", rows.get(4));
        // The arrow's colour is a private field read by reflection.
        LineColor arrow = ReflectionHelpers.getField(list.getAdapter().getView(1, null, list)
                .findViewById(R.id.nextdepartures_cell_line_arrow), "color");
        assertEquals(PURPLE, arrow.backgroundColor);

        setTime(server, 8, 1);
        pause(1100); // the app keeps departures 1 s
        // The reload must fetch again, which is why the test waits past the keep time first.
        departures.onOptionsItemSelected(new RoboMenuItem(R.id.reload));
        TestServer.waitFor(() -> rows(list).get(0).equals("3>Aéroport-Nord now !"));

        // The empty-star item adds the stop to the favourites and confirms with a toast.
        departures.onOptionsItemSelected(new RoboMenuItem(R.id.favorite_off));
        assertTrue(FavoritesManager.isFavoriteStop(context, "GCEN"));
        assertEquals(context.getString(R.string.departures_favorite_stop_added), ShadowToast.getTextOfLatestToast());
        // Idling lets the menu be rebuilt, so the filled-star item is then present.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(toolbarItem(departures, R.id.favorite_on));
        // The filled-star item removes the favourite again.
        departures.onOptionsItemSelected(new RoboMenuItem(R.id.favorite_on));
        assertFalse(FavoritesManager.isFavoriteStop(context, "GCEN"));

        // Opening the departures recorded the stop as the newest history entry.
        assertEquals("GCEN", HistoryManager.getStops(context).get(0).getStopID());

        departures.onOptionsItemSelected(new RoboMenuItem(R.id.speaker));
        assertTrue(spoken(), spoken().startsWith("Ligne 3 direction Aéroport Nord"));

        departures.onOptionsItemSelected(new RoboMenuItem(R.id.location));
        // The location item opens the map for this stop's code.
        Intent map = shadowOf(departures).getNextStartedActivity();
        assertEquals(StopMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("GCEN", map.getStringExtra("stopID"));
    }

    @Test
    public void departuresOpenFromALinkAndFromAnNfcTag() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tpg://departures?mnemo=RIVG"));
        // The tag carries one text/plain record whose payload names the stop by its mnemo
        // parameter.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NdefMessage(
                        NdefRecord.createMime("text/plain", "id=7&mnemo=BELV".getBytes(StandardCharsets.UTF_8)))});
        for (Intent intent : List.of(link, tag)) {
            // The manifest routes both the link and the tag to DeparturesActivity.
            assertEquals(DeparturesActivity.class.getName(),
                    context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        DeparturesActivity fromLink = Robolectric.buildActivity(DeparturesActivity.class, link).setup().get();
        // The title is filled once the stop named by the link is known, and the test waits for it
        // together with the rows.
        TestServer.waitFor(() -> "Rive-Gauche".equals(fromLink.getSupportActionBar().getTitle())
                && fromLink.getListView().getAdapter().getCount() > 0);
        DeparturesActivity fromTag = Robolectric.buildActivity(DeparturesActivity.class, tag).setup().get();
        TestServer.waitFor(() -> "Belvédère".equals(fromTag.getSupportActionBar().getTitle())
                && fromTag.getListView().getAdapter().getCount() > 0);
        // Both openings were recorded in the history, the tag's stop being the newest.
        assertEquals("BELV", HistoryManager.getStops(context).get(0).getStopID());
        assertEquals(2, HistoryManager.getStops(context).size());
        // A link or a tag with an empty mnemo names no stop.
        Intent emptyLink = new Intent(Intent.ACTION_VIEW, Uri.parse("tpg://departures?mnemo="));
        Intent emptyTag = new Intent(tag).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NdefMessage(
                NdefRecord.createMime("text/plain", "id=7&mnemo=".getBytes(StandardCharsets.UTF_8)))});
        for (Intent intent : List.of(emptyLink, emptyTag)) {
            DeparturesActivity none = Robolectric.buildActivity(DeparturesActivity.class, intent).setup().get();
            TestServer.waitFor(() -> !none.isLoading());
            // No stop is resolved, so the title stays unset.
            assertNull(none.getSupportActionBar().getTitle());
        }
        // Neither of them added a history entry.
        assertEquals(2, HistoryManager.getStops(context).size());

        // Nothing to show without a stop.
        assertTrue(Robolectric.buildActivity(DeparturesActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void departureOpensItsTripWithTrafficInfoTimetableAndEstimatedArrival() {
        DeparturesActivity departures = departures("Gare Centrale");
        // Row 1: bus 3 towards Aéroport-Nord, left Hôpital des Vernes at 7:50.
        departures.getListView().performItemClick(null, 1, 0);
        Intent toTrip = shadowOf(departures).getNextStartedActivity();
        // The destination is also handed on in upper case.
        assertEquals("AEROPORT-NORD", toTrip.getStringExtra("departureDestinationMaj"));
        // The course shows 7 stops.
        ThermometerActivity trip = trip(toTrip, 7);
        ListView stops = trip.getListView();
        // Stops already passed are greyed without time; minutes left from the departure stop on.
        assertEquals(List.of("Hôpital des Vernes", "Université Sud", "Rive-Gauche", "Pont du Rhône",
                "01'|Gare Centrale", "04'|Jardin des Cèdres", "12'|Aéroport-Nord"), texts(stops));
        // The header's toggle switches from minutes left to clock times: 04' at 8:00 becomes
        // 08h04.
        find(trip.getHeader(), ToggleButton.class).performClick();
        assertEquals("08h04|Jardin des Cèdres", texts(stops).get(5));
        TextView disturbance = trip.findViewById(R.id.thermometer_warning_message_text);
        assertEquals("07:15 - Pont du Rhône - Quai du Rhône - Travaux - Arrêt Pont du Rhône non desservi,"
                + " déviation par la rue du Port", disturbance.getText().toString());
        // Tapping the disturbance opens the traffic info.
        disturbance.performClick();
        assertEquals(TrafficInfoActivity.class.getName(),
                shadowOf(trip).getNextStartedActivity().getComponent().getClassName());

        // Row 5 of the course is Jardin des Cèdres, and tapping it opens that stop's departures.
        stops.performItemClick(null, 5, 0);
        Intent toStop = shadowOf(trip).getNextStartedActivity();
        assertEquals("JCED", toStop.getStringExtra("stopID"));
        DeparturesActivity atStop = Robolectric.buildActivity(DeparturesActivity.class, toStop).setup().get();
        // The stop's departures are built from that intent, and the test waits until they are
        // loaded.
        TestServer.waitFor(() -> !atStop.isLoading() && atStop.getListView().getAdapter().getCount() > 0);
        // The banner stands where that course is in the stop's departures.
        assertEquals(List.of("Hôpital des Vernes|3'", "Arrivée estimée dans 4'", "Aéroport-Nord|4'"),
                texts(atStop.getListView()).subList(0, 3));

        // Exact class matching picks the plain Button, which opens the timetable, rather than the
        // ToggleButton.
        find(trip.getHeader(), Button.class).performClick();
        assertEquals(TimetableActivity.class.getName(),
                shadowOf(trip).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tripsTimetableListsTheDaysDeparturesByHour() {
        DeparturesActivity departures = departures("Gare Centrale");
        departures.getListView().performItemClick(null, 1, 0);
        ThermometerActivity trip = trip(shadowOf(departures).getNextStartedActivity(), 7);
        find(trip.getHeader(), Button.class).performClick();
        // The timetable is built from the intent the trip's button started.
        TimetableActivity timetable = Robolectric.buildActivity(TimetableActivity.class,
                shadowOf(trip).getNextStartedActivity()).setup().get();
        ListView hours = timetable.getListView();
        TestServer.waitFor(() -> !timetable.isLoading() && hours.getAdapter().getCount() > 0);
        // The header names the departure stop and the destination.
        assertEquals("Gare Centrale|Aéroport-Nord", text(timetable.getHeader()));
        // Bus 3 towards Aéroport-Nord: every 10 minutes from 5:41, every 20 minutes after 21:00.
        List<String> day = texts(hours);
        // One row per hour from 05 to 23, which makes 19 rows.
        assertEquals(19, day.size());
        // Each row is the hour, then the departure minutes of that hour.
        assertEquals(List.of("05|41 51", "06|01 11 21 31 41 51"), day.subList(0, 2));
        // The 21 row shows where the interval changes: 21:01 and 21:11, then 21:31 and 21:51.
        assertEquals(List.of("21|01 11 31 51", "22|11 31 51", "23|11 31 51"), day.subList(16, 19));
    }

    @Test
    public void historyMenuListsViewedStopsNewestFirstAndDeleteClearsThem() {
        StopsListActivity stops = stopsList();
        ListView list = stops.getListView();
        // Rive-Gauche is viewed first, then Belvédère.
        for (String name : List.of("Rive-Gauche", "Belvédère")) {
            list.performItemClick(null, names(list).indexOf(name), 0);
            // Building the departures screen is what records the stop in the history.
            Robolectric.buildActivity(DeparturesActivity.class, shadowOf(stops).getNextStartedActivity()).setup();
            // The pause keeps the two views apart in time, so the newest-first order is
            // unambiguous.
            pause(5);
        }
        stops.onOptionsItemSelected(new RoboMenuItem(R.id.history));
        HistoryStopsListActivity history = Robolectric.buildActivity(HistoryStopsListActivity.class,
                shadowOf(stops).getNextStartedActivity()).setup().get();
        ListView viewed = history.getListView();
        // The test waits until both viewed stops are listed.
        TestServer.waitFor(() -> !history.isLoading() && viewed.getAdapter().getCount() == 2);
        // Belvédère, the last one viewed, comes first.
        assertEquals(List.of("Belvédère", "Rive-Gauche"), names(viewed));

        viewed.performItemClick(null, 1, 0);
        // Tapping a history row opens that stop's departures.
        assertEquals("RIVG", shadowOf(history).getNextStartedActivity().getStringExtra("stopID"));

        history.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the list refreshes after the deletion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, viewed.getAdapter().getCount());
        assertTrue(HistoryManager.getStops(context).isEmpty());
        // The empty list then shows the empty-history text.
        assertEquals(context.getString(R.string.historique_empty_info), history.getEmptyView().getText().toString());
    }

    @Test
    public void trafficInfoTileListsDisturbancesPerLine() throws JSONException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridLayout) main.findViewById(R.id.main_grid)).getChildAt(5).performClick();
        TrafficInfoActivity traffic = Robolectric.buildActivity(TrafficInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = traffic.getListView();
        // The test waits for both disturbances and for the line colours, because the badges below
        // read those colours.
        TestServer.waitFor(() -> !traffic.isLoading() && list.getAdapter().getCount() == 2 && ContentManager.hasLineColors());
        // Newest first; the hour is shown in the phone's time zone.
        List<String> messages = texts(list);
        // Only the shape of the hour is checked, because it depends on the phone's time zone.
        assertTrue(messages.get(0), messages.get(0).matches("\\d\\d:\\d\\d - Pont du Rhône - Quai du Rhône - Travaux - "
                + "Arrêt Pont du Rhône non desservi, déviation par la rue du Port"));
        assertTrue(messages.get(1), messages.get(1).matches("\\d\\d:\\d\\d - Marché-Couvert - Place du Marché - "
                + "Manifestation - Retards possibles jusqu'à 20h00"));
        assertEquals(List.of("3:" + PURPLE), badges(list.getAdapter().getView(0, null, list)));
        // One disturbance can name several lines; its badges come in the order shown.
        assertEquals(List.of("12:" + ORANGE, "71:" + Color.parseColor("#00915A")),
                badges(list.getAdapter().getView(1, null, list)));

        // A disturbance given without its date or without its hour is listed all the same.
        for (String when : List.of("date:'2030-01-02'", "heure:'2030-01-02T07:15:00+01:00'")) {
            JSONObject answer = new JSONObject("{perturbations:{timestamp:'',heure:'08:00',perturbation:"
                    + "{perturbation:{id:9," + when + ",arret:'Gare Centrale',nature:'Travaux'}}}}");
            // The list parsed from each answer is non-empty, and its single disturbance ends with
            // the stop and its nature.
            TrafficInfo info = new TrafficInformationsLoader(context).parse(null, answer).get(0);
            assertTrue(info.getInfoMessage(), info.getInfoMessage().endsWith("Gare Centrale - Travaux"));
        }
    }

    @Test
    public void quickSearchShowsDeparturesAtTheNearestFavouriteStop() {
        // The GPS fix is placed near Aéroport-Nord and two favourites are saved, so the nearest
        // one can be picked.
        locatedNearTheAirport(context);
        FavoritesManager.saveFavorite(context, Favorite.createFromStopData("GCEN", "Gare Centrale"));
        FavoritesManager.saveFavorite(context, Favorite.createFromStopData("AERN", "Aéroport-Nord"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridLayout) main.findViewById(R.id.main_grid)).getChildAt(6).performClick();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        more.getListView().performItemClick(null, 1, 0);
        QuickSearchActivity quick = Robolectric.buildActivity(QuickSearchActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        ListView list = quick.getListView();
        // The test waits until the departures of the chosen favourite are loaded.
        TestServer.waitFor(() -> !quick.isLoading() && list.getAdapter().getCount() > 0);
        // Of the two favourites the airport is the nearer: bus 3 leaves it at 8:05.
        assertEquals("Aéroport-Nord", quick.getSupportActionBar().getTitle());
        // The first departure from the airport, as a row of departures.
        assertEquals("3>Hôpital des Vernes ~5' !", rows(list).get(0));

        quick.onOptionsItemSelected(new RoboMenuItem(R.id.speaker));
        // The speaker reads the first departure, just as on the departures screen.
        assertTrue(spoken(), spoken().startsWith("Ligne 3 direction Hôpital des Vernes"));

        // Tapping a departure opens its course, which has 7 stops.
        list.performItemClick(null, 0, 0);
        Intent toTrip = shadowOf(quick).getNextStartedActivity();
        trip(toTrip, 7);
        // The trip intent names the favourite stop as its stop.
        assertEquals("AERN", toTrip.getStringExtra("stopID"));
        assertEquals("Hôpital des Vernes", toTrip.getStringExtra("departureDestination"));
        // Handed on as the departures screen does, for the timetable's query.
        assertEquals("HOPITAL DES VERNES", toTrip.getStringExtra("departureDestinationMaj"));
    }
}
