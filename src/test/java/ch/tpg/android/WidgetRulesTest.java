/*
 * Checks the widget rules with Robolectric's shadow widget manager: cancelling the configure
 * screen, deleting a widget, the destination filter, changing stop while reconfiguring, and the
 * update services restarted with a null intent. Each test sets the shared server's clock to 8:00
 * in ZONE first and puts it back on the system clock after, so answers do not depend on the hour
 * the tests run. The static helpers act as the launcher does. configured creates a widget and
 * saves its config, and refresh presses its refresh button and runs the manual service. list
 * applies the widget's RemoteViews and fills its list from the app's factory, after which texts
 * reads the rows.
 */
package ch.tpg.android;

import android.app.Activity;
import android.app.Service;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ch.tpg.android.departures.Connection;
import ch.tpg.android.departures.Destination;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.stopslist.StopPickerActivity;
import ch.tpg.android.webservice.loaders.StopsLoader;
import ch.tpg.android.widgets.DeparturesWidgetManualUpdateService;
import ch.tpg.android.widgets.DeparturesWidgetUpdateService;
import ch.tpg.android.widgets.config.DeparturesWidgetConfig;
import ch.tpg.android.widgets.config.DeparturesWidgetConfigActivity;
import ch.tpg.android.widgets.modern.DeparturesProviderService;
import ch.tpg.android.widgets.modern.DeparturesWidget;
import ch.tpg.android.widgets.modern.DeparturesWidgetMedium;
import ch.tpg.android.widgets.modern.DeparturesWidgetSmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the widgets rest on (cancelling and removing, the destination filter,
 * reconfiguring), and the launcher-side helpers WidgetsTest shares.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * Zone in which both the 8:00 clock and the reset clock are computed.
     */
    static final ZoneId ZONE = ZoneId.of("Europe/Zurich");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadows used to read the activities and services started, and to create widgets and get
     * their host views.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));

    @Before
    public void setUp() {
        startServerAt8();
    }

    @After
    public void tearDown() {
        // The server lives for the whole JVM, so its clock is reset or the next test class would
        // still see 8:00.
        TestServer.use(context).setClock(Clock.system(ZONE));
    }

    @Test
    public void cancellingLeavesNoWidgetAndRemovingOneForgetsItsStop() {
        // A new widget id bound to the small provider, placed but not yet configured.
        int id = host.createWidget(DeparturesWidgetSmall.class, R.layout.widget_departure_base_modern);
        ActivityController<DeparturesWidgetConfigActivity> screen = Robolectric.buildActivity(
                DeparturesWidgetConfigActivity.class, configureIntent(id)).setup();
        // turning the device recreates the screen and leaves the user on it; leaving it goes home
        screen.recreate();
        // getNextStartedActivity also consumes the intent, so the one read later must have been
        // started after this point.
        assertNull(app.getNextStartedActivity());
        DeparturesWidgetConfigActivity config = screen.get();
        // Back only finishes the screen; the home start is checked once it has gone through stop
        // and destroy.
        config.onBackPressed();
        assertTrue(config.isFinishing());
        screen.pause().stop().destroy();
        assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // CANCELED tells the launcher to drop the widget; nothing was saved for it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        // A config read for an id that was never saved has no stop.
        assertNull(DeparturesWidget.getConfig(context, id).getStopId());

        int kept = configured(DeparturesWidgetSmall.class);
        // Started first so the isUpdating check below shows the delete undid it.
        DeparturesWidget.startUpdating(context, kept);
        // The delete broadcast is addressed to the provider class and is only delivered when the
        // main looper runs.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(context, DeparturesWidgetSmall.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, kept));
        shadowOf(Looper.getMainLooper()).idle();
        DeparturesWidgetConfig removed = DeparturesWidget.getConfig(context, kept);
        assertNull(removed.getStopId());
        assertFalse(removed.isUpdating());
    }

    @Test
    public void filteredWidgetListsOnlyTheKeptDestinations() {
        // Keeps only the Stade Municipal destination at GCEN.
        int id = configured(DeparturesWidgetMedium.class, new Connection("GCEN", "Stade Municipal",
                "STADE MUNICIPAL", "12", "12", "tpg", "Gare Centrale"));
        DeparturesWidget.startUpdating(context, id);
        // Drawn once so the refresh button exists in the host view before refresh clicks it.
        DeparturesWidgetMedium.updateWidget(context, id);
        refresh(id);
        // At 8:00 the server has departures, so rows exist, and each row's first text must be the
        // kept destination.
        ListView list = list(id);
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals("Stade Municipal", texts(list.getChildAt(i)).get(0));
        }
    }

    @Test
    public void reconfiguringAFilteredWidgetKeepsItsChoiceUntilTheStopChanges() {
        // The stops are known in this process, as after the stop list (their static list outlives
        // a test, the transporters' services are reset with the server address of each test).
        new StopsLoader(context).loadInBackground();
        int id = configured(DeparturesWidgetSmall.class, new Connection("GCEN", "Stade Municipal",
                "STADE MUNICIPAL", "12", "12", "tpg", "Gare Centrale"));
        // Drawn once so the config button can be clicked; the intent the click starts is then used
        // to build the config screen as the launcher would.
        DeparturesWidgetSmall.updateWidget(context, id);
        host.getViewFor(id).findViewById(R.id.widget_config_button).performClick();
        DeparturesWidgetConfigActivity config = Robolectric.buildActivity(DeparturesWidgetConfigActivity.class,
                app.getNextStartedActivity()).setup().get();
        ListView settings = config.getListView();
        DeparturesWidgetConfig adapter = (DeparturesWidgetConfig) settings.getAdapter();
        // The adapter loads the stop's destinations in the background; availableDestinations stays
        // null until then.
        TestServer.waitFor(() -> adapter.availableDestinations != null);
        // Three rows; row 0 shows the stop and row 2 the filter summary.
        assertEquals(3, adapter.getCount());
        assertTrue(texts(settings.getAdapter().getView(0, null, settings)).contains("Gare Centrale"));
        // widget_filtered_message is formatted with the count of kept destinations, here 1.
        assertTrue(texts(settings.getAdapter().getView(2, null, settings)).contains(s(R.string.widget_filtered_message, "1")));
        // No destination dialog yet; one only appears after the stop changes.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Another stop: the kept destinations go and the new stop's destinations are offered.
        shadowOf(settings).performItemClick(0);
        // Clicking row 0 asked for a stop for a result; that request's intent opens the picker.
        ShadowActivity.IntentForResult pick = shadowOf(config).getNextStartedActivityForResult();
        StopPickerActivity picker = Robolectric.buildActivity(StopPickerActivity.class, pick.intent).setup().get();
        // The picker lists stops only once its loader has answered.
        TestServer.waitFor(() -> picker.getAdapter().getCount() > 0);
        // Clicks the Rive-Gauche row, which sets the picker's result.
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            if ("Rive-Gauche".equals(((Stop) picker.getAdapter().getItem(i)).getStopName())) {
                shadowOf(picker.getListView()).performItemClick(i);
            }
        }
        // Hands the picker's result to the config screen as if the picker had closed.
        returnResult(picker, config, pick.intent);
        // The new stop's destinations load in the background; only then does the dialog offering
        // them show.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Changing the stop dropped the kept destinations, so the summary now counts 0.
        assertTrue(texts(settings.getAdapter().getView(2, null, settings)).contains(s(R.string.widget_filtered_message, "0")));
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void stickyRestartWithoutAnIntentStillUpdatesTheWidgets() {
        int id = configured(DeparturesWidgetSmall.class);
        // Done before the services start, so their pass finds a configured widget to draw.
        DeparturesWidget.startUpdating(context, id);
        // Android restarts a killed START_STICKY service with a null intent.
        DeparturesWidgetUpdateService auto = Robolectric.buildService(DeparturesWidgetUpdateService.class).create().get();
        // Called directly with a null intent: the automatic service keeps running and asks to be
        // restarted.
        assertEquals(Service.START_STICKY, auto.onStartCommand(null, 0, 1));
        assertFalse(shadowOf(auto).isStoppedBySelf());
        // The manual service also answers START_STICKY but stops itself after its pass, even with
        // a null intent.
        DeparturesWidgetManualUpdateService manual = Robolectric.buildService(DeparturesWidgetManualUpdateService.class).create().get();
        assertEquals(Service.START_STICKY, manual.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(manual).isStoppedBySelf());
        // The restarted pass fetches departures in the background, so the test waits for the list
        // to show.
        TestServer.waitFor(() -> host.getViewFor(id).findViewById(R.id.widget_listview).getVisibility() == View.VISIBLE);
    }

    // ------------------------------------------------------------------------------------------
    // Shared with WidgetsTest: the launcher's side.

    /** The stand-in web service at 8:00 in the morning: every line runs, waits are in minutes. */
    static void startServerAt8() {
        // Offsets the system clock by the gap from now to today's 8:00 in ZONE; at 14:30 the
        // offset is minus 6.5 hours, so the server reads 8:00 plus the time passed since this
        // call.
        TestServer.use(RuntimeEnvironment.getApplication()).setClock(Clock.offset(Clock.system(ZONE), Duration.between(Clock.system(ZONE).instant(),
                LocalDate.now(ZONE).atTime(LocalTime.of(8, 0)).atZone(ZONE).toInstant())));
    }

    /**
     * getString with format arguments, as widget_filtered_message with a count.
     */
    static String s(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** A widget of that size whose stop (Gare Centrale) and kept destinations are saved. */
    static int configured(Class<? extends DeparturesWidget> size, Destination... kept) {
        Context context = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(size, R.layout.widget_departure_base_modern);
        // The config for the new id is given stop GCEN and the kept destinations, then saved; with
        // no destinations passed, the saved list is empty.
        DeparturesWidgetConfig config = DeparturesWidget.getConfig(context, id);
        config.setStop("GCEN", "Gare Centrale");
        // Wrapped in a new ArrayList since Arrays.asList alone is fixed-size.
        config.destinations = new ArrayList<>(Arrays.asList(kept));
        config.save();
        return id;
    }

    /** The intent the launcher opens the configure activity named in the widget info with. */
    static Intent configureIntent(int id) {
        // Names the configure activity directly; the id extra tells it which widget it sets up.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(RuntimeEnvironment.getApplication(), DeparturesWidgetConfigActivity.class.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    /** The user taps the widget's refresh button: one manual pass, then the service ends. */
    static void refresh(int id) {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The click starts the manual service by intent; the shadow only records it, so it is
        // built and run here with that intent.
        host.getViewFor(id).findViewById(R.id.widget_refresh_button).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DeparturesWidgetManualUpdateService.class.getName(), start.getComponent().getClassName());
        ServiceController<DeparturesWidgetManualUpdateService> service =
                Robolectric.buildService(DeparturesWidgetManualUpdateService.class, start).create().startCommand(0, 1);
        // The manual service must stop itself after one start command.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Waits until the pass ends with one of the two result views shown.
        TestServer.waitFor(() -> {
            View widget = host.getViewFor(id);
            return widget.findViewById(R.id.widget_listview).getVisibility() == View.VISIBLE
                    || widget.findViewById(R.id.widget_content).getVisibility() == View.VISIBLE;
        });
    }

    /**
     * The widget's list as the launcher shows it: the provider's RemoteViews applied in an
     * AppWidgetHostView (remote adapters only work there), its rows made by the app's
     * RemoteViewsService factory as collection items.
     */
    static ListView list(int id) {
        Context context = RuntimeEnvironment.getApplication();
        // The widget's RemoteViews applied inside a host view, where the remote list adapter can
        // be set up.
        View widget = DeparturesWidget.getWidgetView(context, AppWidgetManager.getInstance(context), id)
                .apply(context, new AppWidgetHostView(context));
        ListView list = widget.findViewById(R.id.widget_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The remote adapter carries the factory service's intent, used here to run the factory in
        // the test process.
        Intent service = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(DeparturesProviderService.class, service)
                .create().get().onGetViewFactory(service);
        // onCreate then onDataSetChanged, in that order, so the rows exist before they are
        // counted.
        rows.onCreate();
        rows.onDataSetChanged();
        // A plain adapter replaces the remote one so rows are inflated at once from the factory.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return rows.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = rows.getViewAt(position);
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(parent.getContext(), parent);
            }
        });
        // Measuring and laying out at 480 × 1600 px makes the list create its child views, which
        // the tests then read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    static void returnResult(Activity from, Activity to, Intent request) {
        // Delivers the picker's result code and intent to the config screen under the original
        // request.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Unlike TestServer.texts, returns a list of trimmed non-empty texts, so tests can pick a text
     * by position.
     */
    static List<String> texts(View view) {
        List<String> all = new ArrayList<>();
        collect(view, all);
        return all;
    }

    private static void collect(View view, List<String> all) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped, so positions count only shown texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            all.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), all);
            }
        }
    }
}
