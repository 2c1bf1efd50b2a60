/*
 * Runs the stop, physical-stop and departure loaders against the local test server and checks the
 * per-service query history they cache answers in. Before each test, setUp points the app at the
 * server and marks the privacy notice as shown. Loaders run in one of two ways: through the loader
 * callbacks, whose result the test waits for on the main looper, or through loadInBackground
 * called straight on the test thread. Cache state is shaped by seeding answers into
 * WebServiceQueryHistory and by rewriting the stored times in the shared preferences named
 * query_history plus the service key.
 */
package ch.tpg.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.stopslist.PhysicalStop;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.webservice.WebServiceQueryHistory;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.NextDeparturesLoader;
import ch.tpg.android.webservice.loaders.PhysicalStopsLoader;
import ch.tpg.android.webservice.loaders.StopsLoader;

import static ch.tpg.android.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The app's loaders and their cache against the stand-in web service. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    /**
     * Cache keys the histories are read with; they must equal the query strings the loaders use,
     * or the answers seeded below would never be found.
     */
    private static final String STOPS = "GetTousArrets.json?transporteur=all";
    private static final String PLATFORMS = "GetTousArretsPhysiques.json?transporteur=all";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called before every test because the server address is written per test, while the
        // server itself starts only once per JVM.
        TestServer.use(context);
        Parameters.setPrivacyDisplayed(context, true);
    }

    @Test
    public void stopsLoaderMergesBothServicesAndKeepsTheAnswers() {
        List<DatedArrayList<Stop>> delivered = new ArrayList<>();
        // Registers the callbacks under id 0; the result comes back to onSuccess through the main
        // looper, hence the waitFor below.
        AbstractArrayListLoaderCallbacks.initLoader(0, null, new AbstractArrayListLoaderCallbacks<Stop>() {
            @Override
            public android.support.v4.content.Loader<DatedArrayList<Stop>> buildLoader(int id, android.os.Bundle args) {
                return new StopsLoader(context);
            }

            @Override
            public void onSuccess(DatedArrayList<Stop> stops) {
                delivered.add(stops);
            }
        });
        // waitFor idles the main looper every 20 ms for up to 15 s, so the result posted by the
        // loader can reach onSuccess.
        TestServer.waitFor(() -> !delivered.isEmpty());

        DatedArrayList<Stop> stops = delivered.get(0);
        assertFalse(stops.hasException());
        // Fifteen stops after merging both services, where a stop known to both, such as MCOU,
        // counts once.
        assertEquals(15, stops.size());
        assertEquals("Aéroport-Nord", stops.get(0).getStopName());
        // Marché-Couvert: line 12 from the first service, line 71 from the second, one stop.
        Stop market = ContentManager.getStop("MCOU");
        List<String> lines = new ArrayList<>();
        for (LineTransporter line : market.getLines()) {
            lines.add(line.getLine() + "/" + line.getTransporter());
        }
        // containsAll alone would pass with extra lines, so the size is checked too; on failure
        // the message prints the merged list.
        assertTrue(lines.toString(), lines.containsAll(List.of("12/tpg", "71/avl")) && lines.size() == 2);
        // Each transporter maps to the service that answers for it: avl to IVTR_BIS, tpg to IVTR.
        assertSame(TpgApplication.IVTR_BIS, TpgApplication.getServiceFromTransporter("avl"));
        assertSame(TpgApplication.IVTR, TpgApplication.getServiceFromTransporter("tpg"));
        // Each service keeps its own answer under the same key.
        assertNotNull(TpgApplication.IVTR.getHistory().getQueryResult(STOPS));
        assertNotNull(TpgApplication.IVTR_BIS.getHistory().getQueryResult(STOPS));
    }

    @Test
    public void freshCachedAnswerIsUsedAndStaleOneIsFetchedAgain() {
        // A one-stop answer seeded into both histories; while fresh, the loader must return it
        // instead of the server's fifteen stops.
        String cached = "{\"connexions\":{\"timestamp\":\"t\",\"connexion\":[{\"codeArret\":\"ZCAC\","
                + "\"nomArret\":\"Zone Cache\",\"lignes\":\"12\",\"lignesTech\":\"12\",\"transporteurs\":\"tpg\"}]}}";
        TpgApplication.IVTR.getHistory().addQuery(STOPS, cached);
        TpgApplication.IVTR_BIS.getHistory().addQuery(STOPS, cached);

        // Run directly on the test thread, so no looper wait is needed.
        DatedArrayList<Stop> stops = new StopsLoader(context).loadInBackground();
        assertEquals(1, stops.size());
        assertEquals("ZCAC", stops.get(0).getStopID());
        String platforms = "{\"tousArretsPhysiques\":{\"timestamp\":\"t\",\"arretsPhysParArret\":[{\"arretsPhysiques\":["
                + "{\"codeArret\":\"ZCAC\",\"mnemol\":\"ZCAC00\",\"coordonnees\":{}},{\"codeArret\":\"ZCAC\",\"mnemol\":\"ZCAC01\"}]}]}}";
        TpgApplication.IVTR.getHistory().addQuery(PLATFORMS, platforms);
        TpgApplication.IVTR_BIS.getHistory().addQuery(PLATFORMS, platforms);
        DatedArrayList<PhysicalStop> unplaced = new PhysicalStopsLoader(context).loadInBackground();
        // The seeded answer holds two platforms and is read from both histories; four entries
        // means platforms are not merged across services the way stops are.
        assertEquals(4, unplaced.size());
        // A platform with no coordinates gets a null position instead of failing the load.
        assertNull(unplaced.get(1).getLatLng());

        // Twelve hours and a second later the stop list is asked again, and stored anew.
        for (String key : new String[]{"ivtr", "ivtr_bis"}) {
            // Backdates the stop list's stored time in each service's preferences file, by 12 ×
            // 3600 × 1000 = 43,200,000 ms plus 1000 ms; commit writes synchronously, so the next
            // read sees it.
            context.getSharedPreferences("query_history" + key, Context.MODE_PRIVATE).edit()
                    .putLong(STOPS, System.currentTimeMillis() - 12 * 3600 * 1000L - 1000).commit();
        }
        // Past its age limit the answer is no longer returned, so the loader has to ask the
        // server.
        assertNull(TpgApplication.IVTR.getHistory().getQueryResult(STOPS));
        stops = new StopsLoader(context).loadInBackground();
        assertEquals(15, stops.size());
        // The fresh server answer replaced the seeded one in the history.
        assertTrue(TpgApplication.IVTR.getHistory().getQueryResult(STOPS).contains("MCOU"));

        // Departures live one second; a time ahead of the clock is no answer either.
        WebServiceQueryHistory history = new WebServiceQueryHistory(context, "ivtr");
        // The history above uses key ivtr, the same preferences file setTime writes to.
        String departures = "GetProchainsDepartsTriHeure.json?transporteur=all&codeArret=MCOU";
        history.addQuery(departures, "{}");
        assertEquals("{}", history.getQueryResult(departures));
        // 1500 ms old is half a second past the departures' limit.
        setTime(departures, System.currentTimeMillis() - 1500);
        assertNull(history.getQueryResult(departures));
        // A stored time a minute ahead is refused just like an old one.
        setTime(departures, System.currentTimeMillis() + 60000);
        assertNull(history.getQueryResult(departures));
        // Only the known services are kept.
        history.addQuery("GetPerturbations.json", "{}");
        // Even the unchecked read finds nothing, so this query was never stored, not merely judged
        // stale.
        assertNull(history.getQueryResultWithoutCheck("GetPerturbations.json"));
    }

    @Test
    public void unknownStopCodeIsTheLoadersErrorShownByTheDeparturesScreen() {
        // An unknown stop code; the loader returns an answer carrying the error instead of
        // throwing.
        NextDeparturesLoader.Departures answer = new NextDeparturesLoader(context, "NOPE").loadInBackground();
        assertTrue(answer.hasException());
        assertEquals(s(R.string.error_webservice_connection_title), answer.getException().getErrorTitle());
        assertTrue(answer.isEmpty());
        // A failed query is not cached, so the next try goes to the server again.
        assertNull(TpgApplication.IVTR.getHistory().getQueryResultWithoutCheck(
                "GetProchainsDepartsTriHeure.json?transporteur=all&codeArret=NOPE"));

        Intent intent = new Intent(context, DeparturesActivity.class)
                .putExtra(DeparturesActivity.INTENT_KEY_STOP_ID, "NOPE")
                .putExtra(DeparturesActivity.INTENT_KEY_STOP_NAME, "Nulle part");
        // setup drives the activity through create, start and resume, which starts its departures
        // loader.
        Robolectric.buildActivity(DeparturesActivity.class, intent).setup();
        // The error dialog only appears once the loader's result reaches the main looper, so the
        // test waits for a showing dialog whose views contain the connection message.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(s(R.string.error_webservice_connection_message)));
    }

    /**
     * Writes a query time into IVTR's preferences file only.
     */
    private void setTime(String query, long time) {
        context.getSharedPreferences("query_historyivtr", Context.MODE_PRIVATE).edit().putLong(query, time).commit();
    }

    private String s(int id) {
        return context.getString(id);
    }
}
