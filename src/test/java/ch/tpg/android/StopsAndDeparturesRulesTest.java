/*
 * Robolectric tests of stop search, deviated and late-night departures, a stop served only by the
 * regional service, a failed connection and its retry, the merging of alike departures, the
 * history's size limit and the quick-search prompt. setUp points the app at the test IvtrServer
 * and fixes that server's clock. The shared helpers reach screens as a user would: stopsList, then
 * departures, then trip, each building the next activity from the intent the previous one started
 * and polling until its list has loaded. Other helpers flatten rendered rows into plain strings
 * (rows, names, texts, text, badges) so the assertions compare text.
 */
package ch.tpg.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.history.HistoryManager;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.lines.LineView;
import ch.tpg.android.others.QuickSearchActivity;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.stopslist.StopsListActivity;
import ch.tpg.android.thermometer.ThermometerActivity;
import ch.tpg.android.webservice.loaders.NextDeparturesLoader;
import ivtr.IvtrServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the stops and departures jobs (search, deviations, late hours, a
 * regional-only stop, server errors, history size, quick search without favourite), and the
 * helpers both test classes use. The network's time is 8:00 today (Europe/Zurich).
 */
@RunWith(RobolectricTestRunner.class)
public class StopsAndDeparturesRulesTest {

    /**
     * Used both to pin the server's clock in setTime and to give it back the system clock in
     * tearDown, so "today" is always the Zurich date.
     */
    static final ZoneId ZURICH = ZoneId.of("Europe/Zurich");
    static final int PURPLE = Color.parseColor("#6B2C91"), ORANGE = Color.parseColor("#FF9900");
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept from setUp so tearDown can reset the clock of the same server instance.
     */
    private IvtrServer server;

    @Before
    public void setUp() {
        // TestServer.use returns the server whose clock the tests control; the retry below shows
        // it also puts back a working server address after one has been broken.
        server = TestServer.use(context);
        // Every test starts at 8:00 and moves the clock itself when it needs another hour.
        setTime(server, 8, 0);
        Parameters.setPrivacyDisplayed(context, true);
    }

    @After
    public void tearDown() {
        // The server is put back on the real Zurich clock, so a fixed hour from one test does not
        // carry over to whatever uses the server next.
        server.setClock(Clock.system(ZURICH));
    }

    @Test
    public void searchIgnoresAccentsAndWordOrderAndVoiceOpensOnlyASingleMatch() {
        // stopsList returns only once the list holds all 14 stops and line colours are known.
        StopsListActivity stops = stopsList();
        ListView list = stops.getListView();
        // Only fare zone 1 is listed.
        assertFalse(names(list).contains("Douane des Bois"));
        // Both words match in reverse order and in another case, leaving the one stop whose name
        // holds them.
        stops.onQueryTextChange("centrale GARE");
        assertEquals(List.of("Gare Centrale"), names(list));
        // One letter leaves the list as it was.
        stops.onQueryTextChange("e");
        assertEquals(List.of("Gare Centrale"), names(list));
        // The query has no accent, yet it finds the accented name.
        stops.onQueryTextChange("hopital");
        assertEquals(List.of("Hôpital des Vernes"), names(list));
        // Closing the search restores the full list of 14 stops.
        stops.onClose();
        assertEquals(14, list.getAdapter().getCount());

        // Several matches: nothing opens; none: the user is told.
        assertNull(voiceSearch(stops, "des"));
        // No stop matches this word, so no screen opens and a dialog is shown instead.
        assertNull(voiceSearch(stops, "zoo"));
        // The expected message is the resource text with the heard word appended directly after
        // it.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(context.getString(R.string.no_stops_found_for_text) + "zoo"));
    }

    @Test
    public void deviatedStopShowsNoTimeAndItsTripNamesTheDeviation() {
        DeparturesActivity departures = departures("Pont du Rhône");
        // The time column is hidden and its icon is not the "now" drawable, so rows() reports
        // "none"; the disturbance mark is shown.
        assertEquals("3>Aéroport-Nord none !", rows(departures.getListView()).get(0));
        departures.getListView().performItemClick(null, 0, 0);
        // The deviated course lists 7 stops.
        ThermometerActivity trip = trip(shadowOf(departures).getNextStartedActivity(), 7);
        // The fourth stop of the course is the deviated one.
        assertEquals("Pont du Rhône", texts(trip.getListView()).get(3));
        String messages = text(trip.findViewById(R.id.messages_container));
        // text() joins the container's visible texts with "|": the deviation's heading comes
        // first, then its timed message.
        assertTrue(messages, messages.startsWith("Déviation entre Rive-Gauche et Gare Centrale|07:15 - Pont du Rhône"));
    }

    @Test
    public void lateAtNightRegionalOnlyStopAndServerDown() {
        // At 0:40 the first departure is hours away.
        setTime(server, 0, 40);
        // Hours away: ">1h" as given, without the unreliable mark.
        assertEquals("12>Parc des Tilleuls >1h pmr !", rows(departures("Gare Centrale").getListView()).get(0));

        // The clock goes back to 8:00 before the next screen is built, since the rows below are
        // read at that hour.
        setTime(server, 8, 0);
        // Only the regional service has departures here: the app says so first.
        DeparturesActivity regional = departures("Ecole-Buisson");
        ListView school = regional.getListView();
        // Row 0 is the explanatory text, so the first departure sits at row 1.
        assertEquals(context.getString(R.string.moviplus_only_geneva), texts(school).get(0));
        assertEquals(List.of("71:" + Color.parseColor("#00915A")), badges(school.getAdapter().getView(1, null, school)));
        // Its trips are asked from the service found for the line's transporter.
        school.performItemClick(null, 1, 0);
        // That regional trip lists 5 stops.
        trip(shadowOf(regional).getNextStartedActivity(), 5);

        // With this address the load fails, and the connection-error dialog is raised.
        Parameters.setServerAddress(context, "http://127.0.0.1:1/");
        Intent intent = new Intent(context, DeparturesActivity.class).putExtra("stopID", "MCOU").putExtra("stopName", "Marché-Couvert");
        DeparturesActivity departures = Robolectric.buildActivity(DeparturesActivity.class, intent).setup().get();
        // The test waits for loading to end before reading the dialog, because it appears only
        // after the failed attempt.
        TestServer.waitFor(() -> !departures.isLoading());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(text(error.getWindow().getDecorView()).contains(context.getString(R.string.error_webservice_connection_title)));
        // The working address must be restored before the retry; pressing the button first would
        // fail again.
        TestServer.use(context);
        ((AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry reloads, and the test passes once rows appear.
        TestServer.waitFor(() -> !departures.isLoading() && departures.getListView().getAdapter().getCount() > 0);
    }

    @Test
    public void departuresAlikeWithoutScheduleReferenceAreBothListed() throws JSONException {
        // The loader sorts the departures of all services' answers when it merges them.
        NextDeparturesLoader loader = new NextDeparturesLoader(context, "GCEN");
        // A departure with an empty horaireRef; the answer below carries it twice, word for word.
        String departure = "{ligne:'3',ligneTech:'3',transporteur:'tpg',destination:'Aéroport-Nord',attenteMilli:60000,horaireRef:''}";
        JSONObject answer = new JSONObject("{prochainsDeparts:{codeArret:'GCEN',nomArret:'Gare Centrale',"
                + "prochainDepart:[" + departure + "," + departure + "]}}");
        // parse turns the answer into one result, and merge of that one-element list still returns
        // 2 departures, so identical entries are not collapsed.
        assertEquals(2, loader.merge(new ArrayList<>(List.of(loader.parse(null, answer)))).size());
    }

    @Test
    public void historyKeepsTheTenLatestAndAViewAgainMovesAStopUp() {
        // The stops list is built first, so the stops are loaded before the history is read back
        // as Stop objects.
        stopsList();
        // Eleven codes, one more than the history keeps.
        List<String> codes = List.of("STAD", "MCOU", "RIVG", "PFON", "GCEN", "BELV", "PTIL", "HVER", "UNSU", "PRHO", "JCED");
        for (String code : codes) {
            HistoryManager.addStop(context, code);
            // A short pause between additions keeps them apart in time, so their order is
            // unambiguous.
            pause(3);
        }
        // Worked order: after eleven additions STAD, the oldest, has been dropped; adding MCOU
        // again moves it to the front without a duplicate, which leaves RIVG last.
        HistoryManager.addStop(context, "MCOU");
        List<String> latest = new ArrayList<>();
        for (Stop stop : HistoryManager.getStops(context)) {
            latest.add(stop.getStopID());
        }
        assertEquals(List.of("MCOU", "JCED", "PRHO", "UNSU", "HVER", "PTIL", "BELV", "GCEN", "PFON", "RIVG"), latest);
        // The eleventh is forgotten.
        assertEquals(10, context.getSharedPreferences(HistoryManager.HISTORIQUE_STOPS, Context.MODE_PRIVATE).getAll().size());
    }

    @Test
    public void quickSearchFromTheStopsListExplainsItselfAndNeedsAFavourite() {
        // Grants location permission and sets a GPS fix, as QuickSearchActivity is later built
        // from this intent.
        locatedNearTheAirport(context);
        StopsListActivity stops = stopsList();
        // The first choice of the item shows an info dialog and starts nothing.
        stops.onOptionsItemSelected(new RoboMenuItem(R.id.quick_search));
        assertNull(shadowOf(stops).getNextStartedActivity());
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(info.getWindow().getDecorView()).contains(context.getString(R.string.quicksearch_info_message)));
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "don't show again"
        // The main looper is idled so the work posted by the click runs and starts the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(stops).getNextStartedActivity();
        assertEquals(QuickSearchActivity.class.getName(), intent.getComponent().getClassName());
        // Once "don't show again" has been chosen, the item opens quick search straight away.
        stops.onOptionsItemSelected(new RoboMenuItem(R.id.quick_search));
        assertEquals(QuickSearchActivity.class.getName(), shadowOf(stops).getNextStartedActivity().getComponent().getClassName());

        QuickSearchActivity quick = Robolectric.buildActivity(QuickSearchActivity.class, intent).setup().get();
        // The test waits for a dialog other than the info one that tells that there is no
        // favourite; no favourite was saved in this test.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != info && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(context.getString(R.string.quicksearch_empty)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming that dialog closes the quick-search screen.
        assertTrue(quick.isFinishing());
    }

    /**
     * Pins the clock at that hour on today's Zurich date; for example, setTime(server, 0, 40)
     * gives 00:40 of the current Zurich day.
     */
    static void setTime(IvtrServer server, int hour, int minute) {
        server.setClock(Clock.fixed(LocalDate.now(ZURICH).atTime(hour, minute).atZone(ZURICH).toInstant(), ZURICH));
    }

    /** Main menu, timetables tile: the stops list once stops and line colours are in. */
    static StopsListActivity stopsList() {
        // Child 0 of the main grid is the tile that opens the stops list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridLayout) main.findViewById(R.id.main_grid)).getChildAt(0).performClick();
        StopsListActivity stops = Robolectric.buildActivity(StopsListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Polls until all 14 stops are listed and line colours are known, because the badge
        // assertions read those colours.
        TestServer.waitFor(() -> stops.getListView().getAdapter().getCount() == 14 && ContentManager.hasLineColors());
        return stops;
    }

    /** From the stops list, tap the stop: its departures screen once loaded. */
    static DeparturesActivity departures(String stopName) {
        StopsListActivity stops = stopsList();
        ListView list = stops.getListView();
        // The row is found by the name shown, so a name that is not listed gives index -1.
        list.performItemClick(null, names(list).indexOf(stopName), 0);
        DeparturesActivity departures = Robolectric.buildActivity(DeparturesActivity.class,
                shadowOf(stops).getNextStartedActivity()).setup().get();
        // Returns only once loading has ended and at least one row is present.
        TestServer.waitFor(() -> !departures.isLoading() && departures.getListView().getAdapter().getCount() > 0);
        return departures;
    }

    /**
     * Checks that the intent targets ThermometerActivity, then waits for exactly that number of
     * stops, so a wrong course fails by timing out.
     */
    static ThermometerActivity trip(Intent intent, int stops) {
        assertEquals(ThermometerActivity.class.getName(), intent.getComponent().getClassName());
        ThermometerActivity trip = Robolectric.buildActivity(ThermometerActivity.class, intent).setup().get();
        TestServer.waitFor(() -> !trip.isLoading() && trip.getListView().getAdapter().getCount() == stops);
        return trip;
    }

    /** Voice search answered with the text: the departures screen it opened, or null. */
    static Intent voiceSearch(StopsListActivity stops, String heard) {
        // Choosing the voice item must start a speech-recognition intent.
        stops.onOptionsItemSelected(new RoboMenuItem(R.id.voice_search));
        Intent voice = shadowOf(stops).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        // The recognizer's answer is fed back as a single result holding the heard text.
        shadowOf(stops).receiveResult(voice, Activity.RESULT_OK,
                new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(heard))));
        // Null when no stop matched exactly once, since nothing is started then.
        return shadowOf(stops).getNextStartedActivity();
    }

    static String spoken() {
        // The last text given to the most recent text-to-speech instance.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /** Each departure row as "line>destination time [pmr] [!]" (time "now", "none" for the icons). */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh from the adapter, so what is read is what the adapter
            // renders.
            View row = list.getAdapter().getView(i, null, list);
            TextView time = row.findViewById(R.id.nextdepartures_cell_duration);
            ImageView icon = row.findViewById(R.id.nextdepartures_cell_duration_image);
            // The line text is read by reflection from the line view, and the time is either the
            // visible text or "now"/"none" depending on the drawable behind the icon.
            rows.add(ReflectionHelpers.getField(row.findViewById(R.id.nextdepartures_cell_line), "lineText")
                    + ">" + ((TextView) row.findViewById(R.id.nextdepartures_cell_destination)).getText() + " "
                    + (time.getVisibility() == View.VISIBLE ? time.getText()
                    : shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.now ? "now" : "none")
                    + (row.findViewById(R.id.nextdepartures_cell_pmr_image).getVisibility() == View.VISIBLE ? " pmr" : "")
                    + (row.findViewById(R.id.nextdepartures_cell_perturbation_image).getVisibility() == View.VISIBLE ? " !" : ""));
        }
        return rows;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads only the stop-name cell of each row.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.stoplist_cell_stopname)).getText().toString());
        }
        return names;
    }

    /** The texts of each row, joined by "|". */
    static List<String> texts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // One string per row, built by text().
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The visible texts under the view, joined by "|". */
    static String text(View view) {
        if (view instanceof TextView) {
            // A TextView contributes its text only while visible; a hidden one gives "".
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder all = new StringBuilder();
        // Only visible groups are walked, so a hidden container drops its whole subtree; any other
        // kind of view gives "".
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                // "|" is added only between non-empty parts; for example, children "A", "" and "B"
                // give "A|B".
                all.append(all.length() > 0 && !child.isEmpty() ? "|" : "").append(child);
            }
        }
        return all.toString();
    }

    /** The visible line badges under the view as "line:background colour". */
    static List<String> badges(View view) {
        List<String> out = new ArrayList<>();
        // A visible LineView is reported itself and its children are not walked; its colour and
        // text are private fields read by reflection.
        if (view instanceof LineView && view.getVisibility() == View.VISIBLE) {
            LineColor color = ReflectionHelpers.getField(view, "color");
            out.add(ReflectionHelpers.getField(view, "lineText") + ":" + color.backgroundColor);
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Badges are gathered depth first, in child order.
                out.addAll(badges(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first view of exactly that class under the view, depth first. */
    static <V extends View> V find(View view, Class<V> type) {
        // This is exact class equality, so a subclass does not match: searching for Button skips a
        // ToggleButton, which the platform derives from Button.
        if (view.getClass() == type) {
            return type.cast(view);
        }
        // The loop runs zero times for views that are not groups, and the first match found in a
        // subtree wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static android.view.MenuItem toolbarItem(Activity activity, int id) {
        // The app's toolbar has the appcompat action_bar id, and findItem returns the item only
        // while it is in the current menu.
        Toolbar toolbar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return toolbar.getMenu().findItem(id);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of letting it continue early.
            throw new AssertionError(e);
        }
    }

    /** Location permission granted and a GPS fix close to Aéroport-Nord. */
    static void locatedNearTheAirport(Context context) {
        // Both fine and coarse location permissions are granted on the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled so its last known location can be read.
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.2295);
        fix.setLongitude(6.1105);
        fix.setAccuracy(5);
        // The fix is stamped with the current wall time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(platform).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }
}
