/*
 * Checks the app's three home-screen departure widget sizes, hosted by Robolectric's shadow
 * AppWidgetManager, from the manifest's provider entries through configuration, display, periodic
 * updating and restore. Before each test the shared TestServer is started at 8 through
 * startServerAt8, and after each test its clock is put back to the real clock in ZONE. Robolectric
 * runs no activity or service that the app starts, so each test reads the started intent and
 * builds that component itself with a Robolectric controller. It then feeds each result or alarm
 * back by hand. Most steps use the helpers imported from WidgetRulesTest, such as configured,
 * refresh, list and texts.
 */
package ch.tpg.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.history.HistoryManager;
import ch.tpg.android.stopslist.HistoryStopPickerActivity;
import ch.tpg.android.stopslist.StopPickerActivity;
import ch.tpg.android.thermometer.ThermometerActivity;
import ch.tpg.android.widgets.DeparturesWidgetUpdateService;
import ch.tpg.android.widgets.InvisibleWidgetRestoreActivity;
import ch.tpg.android.widgets.config.DeparturesWidgetConfig;
import ch.tpg.android.widgets.config.DeparturesWidgetConfigActivity;
import ch.tpg.android.widgets.modern.DeparturesWidget;
import ch.tpg.android.widgets.modern.DeparturesWidgetLarge;
import ch.tpg.android.widgets.modern.DeparturesWidgetMedium;
import ch.tpg.android.widgets.modern.DeparturesWidgetSmall;

import static ch.tpg.android.WidgetRulesTest.ZONE;
import static ch.tpg.android.WidgetRulesTest.configureIntent;
import static ch.tpg.android.WidgetRulesTest.configured;
import static ch.tpg.android.WidgetRulesTest.list;
import static ch.tpg.android.WidgetRulesTest.refresh;
import static ch.tpg.android.WidgetRulesTest.returnResult;
import static ch.tpg.android.WidgetRulesTest.s;
import static ch.tpg.android.WidgetRulesTest.startServerAt8;
import static ch.tpg.android.WidgetRulesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen departure widgets, hosted by Robolectric's AppWidgetManager. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * The namespace of the android: attributes, used to read the configure and initialLayout
     * attributes of each provider's XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * createWidget registers a new widget id for a provider class and runs its update, and
     * getViewFor inflates the widget's current RemoteViews, so the assertions read what a launcher
     * would show.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));

    @Before
    public void setUp() {
        startServerAt8();
    }

    @After
    public void tearDown() {
        TestServer.use(context).setClock(Clock.system(ZONE));
    }

    @Test
    public void threeSizesAreWidgetProvidersThatAskForAStop() throws Exception {
        // The launcher finds the providers as receivers of APPWIDGET_UPDATE with widget info.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()),
                PackageManager.GET_META_DATA);
        // A TreeSet makes the final comparison ignore the order in which receivers resolve.
        Set<String> providers = new TreeSet<>();
        for (ResolveInfo receiver : receivers) {
            providers.add(receiver.activityInfo.name);
            // providerInfo leaves the parser on the root element, so the attribute reads below
            // apply to appwidget-provider itself.
            XmlResourceParser info = providerInfo(receiver.activityInfo);
            assertEquals(DeparturesWidgetConfigActivity.class.getName(), info.getAttributeValue(ANDROID, "configure"));
            // The default 0 comes back when the attribute is missing, so a missing layout fails
            // the assert instead of throwing.
            assertEquals(R.layout.widget_departure_base_modern, info.getAttributeResourceValue(ANDROID, "initialLayout", 0));
        }
        // Only these three may answer the update query; any other receiver of the action in the
        // package would be added to the set and fail this.
        assertEquals(new TreeSet<>(List.of(DeparturesWidgetLarge.class.getName(),
                DeparturesWidgetMedium.class.getName(), DeparturesWidgetSmall.class.getName())), providers);

        int small = host.createWidget(DeparturesWidgetSmall.class, R.layout.widget_departure_base_modern);
        int medium = host.createWidget(DeparturesWidgetMedium.class, R.layout.widget_departure_base_modern);
        int large = host.createWidget(DeparturesWidgetLarge.class, R.layout.widget_departure_base_modern);
        // Each size has exactly one widget at this point, so index 0 of that size's ids must be
        // the id just created.
        assertEquals(small, DeparturesWidgetSmall.getWidgetIds(context)[0]);
        assertEquals(medium, DeparturesWidgetMedium.getWidgetIds(context)[0]);
        assertEquals(large, DeparturesWidgetLarge.getWidgetIds(context)[0]);
        for (int id : new int[]{small, medium, large}) {
            View widget = host.getViewFor(id);
            // An unconfigured widget shows the pick-stop message and button.
            assertTrue(texts(widget).containsAll(List.of(s(R.string.widget_pickstop_message), s(R.string.widget_pickstop_button))));
            // Without a stop, the update button opens configuration; on a configured widget the
            // same button starts the update service instead, as the activation test shows.
            widget.findViewById(R.id.widget_update_button).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop
            // reads only its own click.
            Intent configure = app.getNextStartedActivity();
            assertEquals(DeparturesWidgetConfigActivity.class.getName(), configure.getComponent().getClassName());
            assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.getAction());
            // A missing extra gives -1 here, so the assert fails instead of passing by accident.
            assertEquals(id, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
    }

    @Test
    public void configuringPicksAStopFromHistoryKeepsOneDestinationAndValidates() {
        // With GCEN as the only stop in history, the history picker must end up with exactly one
        // row.
        HistoryManager.addStop(context, "GCEN");
        int id = host.createWidget(DeparturesWidgetMedium.class, R.layout.widget_departure_base_modern);
        DeparturesWidgetConfigActivity config = Robolectric.buildActivity(DeparturesWidgetConfigActivity.class,
                configureIntent(id)).setup().get();
        ListView settings = config.getListView();
        // Before a stop is chosen there are only two rows: the stop and the destination filter.
        assertEquals(2, settings.getAdapter().getCount());

        // The stop row starts StopPickerActivity for a result; the test builds it from the
        // captured intent, because Robolectric does not run it.
        shadowOf(settings).performItemClick(0);
        ShadowActivity.IntentForResult pick = shadowOf(config).getNextStartedActivityForResult();
        StopPickerActivity picker = Robolectric.buildActivity(StopPickerActivity.class, pick.intent).setup().get();
        // The picker's list fills from the TestServer asynchronously, so the menu is used only
        // once it has rows.
        TestServer.waitFor(() -> picker.getAdapter().getCount() > 0);
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.history));
        ShadowActivity.IntentForResult history = shadowOf(picker).getNextStartedActivityForResult();
        HistoryStopPickerActivity historyPicker = Robolectric.buildActivity(HistoryStopPickerActivity.class,
                history.intent).setup().get();
        TestServer.waitFor(() -> historyPicker.getAdapter().getCount() == 1);
        shadowOf(historyPicker.getListView()).performItemClick(0);
        assertTrue(historyPicker.isFinishing());
        // Results go back innermost first: the picker finishes only after it receives the history
        // pick, and only then can its own result reach the configuration screen.
        returnResult(historyPicker, picker, history.intent);
        assertTrue(picker.isFinishing());
        returnResult(picker, config, pick.intent);
        // getView with no recycled view builds a fresh row, so it shows the stop chosen just now,
        // named Gare Centrale for GCEN.
        assertTrue(texts(settings.getAdapter().getView(0, null, settings)).contains("Gare Centrale"));

        // Filter on: the stop's destinations load, then the third row opens their choice.
        shadowOf(settings).performItemClick(1);
        DeparturesWidgetConfig adapter = (DeparturesWidgetConfig) settings.getAdapter();
        // availableDestinations stays null until the stop's destinations have loaded, and the
        // third row is counted only after that.
        TestServer.waitFor(() -> adapter.availableDestinations != null);
        assertEquals(3, adapter.getCount());
        shadowOf(settings).performItemClick(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView destinations = dialog.getListView();
        List<String> names = new ArrayList<>();
        // Each row is built apart from the dialog's ListView, and clicking its check view marks
        // that destination, so only Stade Municipal ends up chosen.
        for (int i = 0; i < destinations.getAdapter().getCount(); i++) {
            View row = destinations.getAdapter().getView(i, null, destinations);
            names.add(((TextView) row.findViewById(R.id.nextdepartures_cell_destination)).getText().toString());
            if (names.get(i).equals("Stade Municipal")) {
                row.findViewById(R.id.nextdepartures_cell_check).performClick();
            }
        }
        assertEquals(List.of("Aéroport-Nord", "Hôpital des Vernes", "Parc des Tilleuls", "Stade Municipal"), names);
        // The dialog's button confirms the choice; idling the main looper runs the work it posts,
        // so the filter row is updated before it is read.
        dialog.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter row now reports one chosen destination.
        assertTrue(texts(settings.getAdapter().getView(2, null, settings)).contains(s(R.string.widget_filtered_message, "1")));

        // Validating must finish the screen with RESULT_OK and the widget id, as the AppWidget
        // configure contract needs, and store the configuration.
        config.onOptionsItemSelected(new RoboMenuItem(R.id.validate));
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Read back from storage, the configuration holds the stop and only the destination that
        // was checked.
        DeparturesWidgetConfig saved = DeparturesWidget.getConfig(context, id);
        assertEquals("GCEN", saved.getStopId());
        assertEquals(1, saved.destinations.size());
        assertEquals("Stade Municipal", saved.destinations.get(0).getDestination());
        // The widget now shows its stop and offers to start updating.
        List<String> shown = texts(host.getViewFor(id));
        assertTrue(shown.contains("Gare Centrale"));
        // The same update offer comes back once updating stops, as the end of the activation test
        // checks.
        assertTrue(shown.contains(s(R.string.widget_update_message, "10")));
    }

    @Test
    public void updatingWidgetListsDeparturesAndItsButtonsOpenTheScreens() {
        // The intents below show that configured yields a widget whose stop is GCEN, named Gare
        // Centrale.
        int id = configured(DeparturesWidgetLarge.class);
        // This marks the widget as active directly, without the button and the update service; the
        // activation test covers that path.
        DeparturesWidget.startUpdating(context, id); // the user has activated it
        DeparturesWidgetLarge.updateWidget(context, id);
        // Right after updateWidget the departures have not arrived yet, so the progress indicator
        // is visible.
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.widget_progress).getVisibility());

        refresh(id);
        ListView list = list(id);
        // More than four rows means destinations repeat, yet the first text of every row must be
        // one of the stop's four destinations.
        assertTrue(list.getChildCount() > 4);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertTrue(Set.of("Aéroport-Nord", "Hôpital des Vernes", "Parc des Tilleuls", "Stade Municipal")
                    .contains(texts(row).get(0)));
            // Minutes to wait (~ when uncertain), or the "now" picture for a departure within the minute.
            TextView wait = row.findViewById(R.id.nextdepartures_cell_duration);
            // A visible duration must read like 5' or ~12'; when it is hidden, the now picture
            // must be visible instead, so a row with neither fails.
            assertTrue(wait.getVisibility() == View.VISIBLE ? wait.getText().toString().matches("~?\\d+'")
                    : row.findViewById(R.id.nextdepartures_cell_duration_image).getVisibility() == View.VISIBLE);
        }
        String destination = texts(list.getChildAt(1)).get(0);
        // Clicking row 1 fires that row's fill-in intent, which must carry the stop and that row's
        // destination to ThermometerActivity.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent thermometer = app.getNextStartedActivity();
        assertEquals(ThermometerActivity.class.getName(), thermometer.getComponent().getClassName());
        assertEquals("GCEN", thermometer.getStringExtra("stopID"));
        assertEquals(destination, thermometer.getStringExtra("departureDestination"));
        // Building the activity from the captured intent shows that these extras are enough for
        // the trip to load.
        ThermometerActivity trip = Robolectric.buildActivity(ThermometerActivity.class, thermometer).setup().get();
        TestServer.waitFor(() -> trip.getAdapter().getCount() > 0);

        View widget = host.getViewFor(id);
        widget.findViewById(R.id.widget_title).performClick();
        Intent departures = app.getNextStartedActivity();
        assertEquals(DeparturesActivity.class.getName(), departures.getComponent().getClassName());
        assertEquals("GCEN", departures.getStringExtra("stopID"));
        assertEquals("Gare Centrale", departures.getStringExtra("stopName"));
        // A configured widget's config button reopens configuration for the same id.
        widget.findViewById(R.id.widget_config_button).performClick();
        Intent configure = app.getNextStartedActivity();
        assertEquals(DeparturesWidgetConfigActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals(id, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // Without network the next refresh shows the connection error instead of the list.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refresh(id);
        // The error appears only after the refresh pass ends, hence the wait; the list is then
        // hidden rather than left with old rows.
        TestServer.waitFor(() -> texts(host.getViewFor(id)).contains(s(R.string.error_webservice_connection_title)));
        assertEquals(View.GONE, host.getViewFor(id).findViewById(R.id.widget_listview).getVisibility());
    }

    @Test
    public void activatingRefreshesEvery30sUntilNoWidgetIsUpdating() {
        int id = configured(DeparturesWidgetSmall.class);
        // Updating the configured but inactive widget shows the update offer, whose button is
        // clicked next.
        DeparturesWidgetSmall.updateWidget(context, id);
        host.getViewFor(id).findViewById(R.id.widget_update_button).performClick();
        Intent start = app.getNextStartedService();
        assertEquals(DeparturesWidgetUpdateService.class.getName(), start.getComponent().getClassName());
        ServiceController<DeparturesWidgetUpdateService> service =
                Robolectric.buildService(DeparturesWidgetUpdateService.class, start).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The time left before the alarm fires, in milliseconds. For example, an alarm set 30000
        // ms ahead and read 40 ms later leaves 29960, inside the accepted window of 25000 to
        // 30000.
        long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(String.valueOf(in), in > 25000 && in <= 30000);
        // While a widget is updating, the service keeps running and waits for its alarm.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        TestServer.waitFor(() -> host.getViewFor(id).findViewById(R.id.widget_listview).getVisibility() == View.VISIBLE);

        // The alarm goes off: another pass, another alarm.
        service.withIntent(delivered(alarm)).startCommand(0, 2);
        ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        assertTrue(next.getTriggerAtMs() >= alarm.getTriggerAtMs());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // Eleven minutes after activating, no widget is updating: the pass cancels the alarm and stops.
        context.getSharedPreferences("SHARED_PREFERENCES_DEPARTURES_WIDGET_UPDATING", Context.MODE_PRIVATE).edit()
                .putLong(String.valueOf(id), System.currentTimeMillis() - 11 * 60 * 1000).commit();
        service.withIntent(delivered(next)).startCommand(0, 3);
        // That pass cancels the alarm, and the service stops itself.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Once updating has stopped, the widget offers the update button again.
        assertTrue(texts(host.getViewFor(id)).contains(s(R.string.widget_update_message, "10")));
    }

    @Test
    public void restoreActivityRebroadcastsTheUpdateToTheWidgetReceiver() {
        // The activity is started with no intent, as the shadow's default.
        Activity restore = Robolectric.buildActivity(InvisibleWidgetRestoreActivity.class).setup().get();
        TestServer.waitFor(restore::isFinishing);
        // Index 0 is the first broadcast the application sent, here the one from the restore
        // activity.
        Intent sent = app.getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.getAction());
        assertEquals(DeparturesWidget.class.getName(), sent.getComponent().getClassName());
        // The manifest registers the base class as a receiver of its own, which the broadcast names.
        boolean registered = false;
        for (ShadowApplication.Wrapper receiver : app.getRegisteredReceivers()) {
            // This compares the exact class, so a registered receiver of any other class does not
            // count.
            registered |= receiver.getBroadcastReceiver().getClass() == DeparturesWidget.class;
        }
        assertTrue(registered);
    }

    // ------------------------------------------------------------------------------------------

    private XmlResourceParser providerInfo(ActivityInfo receiver) throws Exception {
        // The provider's meta-data holds the resource id of its appwidget-provider XML.
        XmlResourceParser xml = context.getResources().getXml(
                receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // This skips the start of the document and any other events up to the first start tag, the
        // root element.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("appwidget-provider", xml.getName());
        return xml;
    }

    /**
     * The intent an alarm starts the service with. Android replaces a FLAG_UPDATE_CURRENT
     * PendingIntent's extras by those of the last request (planNextUpdate's, which has none);
     * Robolectric merges them, so the widget id of the first start is dropped here.
     */
    private static Intent delivered(ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DeparturesWidgetUpdateService.class.getName(), intent.getComponent().getClassName());
        // This is a copy with all extras cleared, so the intent saved in the shadow is left as it
        // is.
        return new Intent(intent).replaceExtras((Bundle) null);
    }
}
