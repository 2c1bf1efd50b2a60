/*
 * Robolectric tests of the app's entry screen. Each test builds MainActivity, or a bare Activity,
 * in a simulated device and drives it with clicks and menu items. It then checks which activity
 * the shadow records as started next, what the main grid holds and which dialogs appear. Stored
 * parameters in the shared application context decide whether MainActivity opens PrivacyActivity
 * first, so several tests mark consent as shown before building it. Telephony, connectivity and
 * global settings are changed through their shadows to reach the SIM, offline and airplane-mode
 * branches, and the scheduled-message test swaps the static message table by reflection.
 */
package ch.tpg.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.GridLayout;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ch.tpg.android.favorites.FavoritesListActivity;
import ch.tpg.android.itineraire.ItineraireSearchActivity;
import ch.tpg.android.others.MoreActivity;
import ch.tpg.android.others.privacy.PrivacyActivity;
import ch.tpg.android.proximity.ProximityActivity;
import ch.tpg.android.scheduledMessages.ScheduledMessage;
import ch.tpg.android.scheduledMessages.ScheduledMessages;
import ch.tpg.android.sms.SMSTicketActivity;
import ch.tpg.android.stopslist.StopsListActivity;
import ch.tpg.android.trafficinfo.TrafficInfoActivity;

import static ch.tpg.android.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start, the main menu, the network error and the dated messages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application context under Robolectric; every Parameters read and write in these tests goes
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The consent flag is never set here, so setup() makes MainActivity start PrivacyActivity.
     * After validating with only analytics ticked, a pause and resume starts nothing more and the
     * grid is filled, so the prompt appears just once.
     */
    @Test
    public void firstStartAsksPrivacyOnceThenShowsTheMenu() {
        // Checks that Robolectric instantiated TpgApplication as the application, so the test runs
        // the app's own startup.
        assertTrue(context instanceof TpgApplication);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedActivity takes the oldest recorded start intent, so this is the first
        // activity MainActivity launched.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());

        // Building from the recorded intent gives the privacy screen whatever extras MainActivity
        // put in it.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        ListView options = privacy.findViewById(R.id.privacy_listview);
        // Four consent rows, in the order the privacy test in MoreAndSettingsTest lists them: ALL,
        // ADS_PERSO, ADS_NON_PERSO, ANALYTICS.
        assertEquals(4, options.getAdapter().getCount());
        // The user ticks "analytics" (row 3).
        android.view.View analytics = options.getAdapter().getView(3, null, options);
        ((android.widget.CheckBox) analytics.findViewById(R.id.privacy_option_cell_checkbox)).performClick();
        // Validating saves the ticked rows and finishes the screen: analytics on, and ads off
        // because no ad row was ticked.
        privacy.onOptionsItemSelected(new RoboMenuItem(R.id.validate));
        assertTrue(privacy.isFinishing());
        assertTrue(Parameters.isAnalyticsOn(context));
        assertFalse(Parameters.isAdOn(context));

        main.pause().resume();
        // The first intent was already taken, so null means resuming after consent launched
        // nothing, not even the privacy screen.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        GridLayout grid = main.get().findViewById(R.id.main_grid);
        assertTrue(grid.getChildCount() > 0);
    }

    /**
     * Clicks every tile in grid order and records its title and the intent it started.
     */
    @Test
    public void tilesInOrderStartTheirScreensAndMenuOpensSettings() {
        // Marks consent as already given so MainActivity goes straight to the grid instead of the
        // privacy screen.
        Parameters.setPrivacyDisplayed(context, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridLayout grid = main.findViewById(R.id.main_grid);

        List<String> titles = new ArrayList<>();
        List<String> started = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            MainGridItem tile = (MainGridItem) grid.getChildAt(i);
            titles.add(tile.getTitleView().getText().toString());
            tile.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // A tile that opens a web page starts an intent with a data URL and no component, so
            // the URL is recorded in place of a class name.
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
        // No SIM: no ticket tile, so "More" would stand alone on its row and takes the full width.
        assertEquals(List.of(s(R.string.main_title_horaires), s(R.string.main_title_favorites),
                s(R.string.main_title_proximite), s(R.string.main_title_itineraire),
                s(R.string.main_title_webshop), s(R.string.main_title_infotrafic),
                s(R.string.main_title_autres)), titles);
        // The webshop tile is the URL case, so its entry is the webshop_url string; every other
        // entry is an activity class name.
        assertEquals(List.of(StopsListActivity.class.getName(), FavoritesListActivity.class.getName(),
                ProximityActivity.class.getName(), ItineraireSearchActivity.class.getName(),
                s(R.string.webshop_url), TrafficInfoActivity.class.getName(),
                MoreActivity.class.getName()), started);
        // With seven tiles, More is the last child at index 6 and spans its row; compare the
        // eight-tile case in the SMS test.
        GridLayout.LayoutParams more = (GridLayout.LayoutParams) grid.getChildAt(6).getLayoutParams();
        assertEquals(GridLayout.LayoutParams.MATCH_PARENT, more.width);

        // The options menu's setup item opens ParametersActivityNew.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.setup));
        assertEquals(ParametersActivityNew.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The ticket tile needs the shadow telephony to report an SMS-capable device, a ready SIM and
     * an operator code that isAbleToBuyTicket accepts.
     */
    @Test
    public void smsTileOnlyWithASupportedSim() {
        Parameters.setPrivacyDisplayed(context, true);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setIsSmsCapable(true);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // isAbleToBuyTicket accepts this operator code. The code set below is rejected, so the
        // check depends on the operator and not only on having a SIM.
        shadowOf(telephony).setSimOperator("22801");
        assertTrue(SMSTicketActivity.isAbleToBuyTicket(context));

        GridLayout grid = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_grid);
        // With the ticket tile the grid has eight children: the ticket tile sits at index 5 and
        // More moves to index 7.
        assertEquals(8, grid.getChildCount());
        assertEquals(s(R.string.main_title_sms), ((MainGridItem) grid.getChildAt(5)).getTitleView().getText().toString());
        // With eight tiles "More" shares its row and keeps its icon.
        assertEquals(GridLayout.LayoutParams.WRAP_CONTENT, grid.getChildAt(7).getLayoutParams().width);

        // Only the static check is asserted after the change; the grid built above is not rebuilt.
        shadowOf(telephony).setSimOperator("31026");
        assertFalse(SMSTicketActivity.isAbleToBuyTicket(context));
    }

    /**
     * Offline, MainActivity's setup shows an error dialog. texts() gathers every TextView string
     * in the dialog's window, so the message matches whatever the layout.
     */
    @Test
    public void noNetworkShowsTheNetworkErrorDialog() {
        Parameters.setPrivacyDisplayed(context, true);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(s(R.string.error_network_connection_message)));
    }

    @Test
    public void airplaneModeIsTheNetworkProblem() {
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // detectNetworkProblem returns, rather than throws, an AirplaneModeException while the
        // global setting is 1. It returns null once the setting is back to 0.
        assertTrue(ch.tpg.android.utils.NetworkUtils.detectNetworkProblem(context)
                instanceof ch.tpg.android.utils.NetworkUtils.AirplaneModeException);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        assertNull(ch.tpg.android.utils.NetworkUtils.detectNetworkProblem(context));
    }

    @Test
    public void scheduledMessageShowsOncePerDayInsideItsDates() {
        // A bare Activity only hosts the dialogs show() opens; it is given the app theme for them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // Uses the same yyyy-MM-dd pattern as the message dates, so a message that starts and ends
        // today covers the current day.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date());
        // Replaces the private static messages array by reflection, so the test controls which
        // messages exist: one whose range has passed and one valid only today.
        ReflectionHelpers.setStaticField(ScheduledMessages.class, "messages", new ScheduledMessage[]{
                new ScheduledMessage("2000-01-01", "2000-01-31", "past", R.string.quicksearch_info_message,
                        ScheduledMessage.ScheduledMessageType.ONCE_PER_DAY),
                new ScheduledMessage(today, today, "today", R.string.message_new_network_info,
                        ScheduledMessage.ScheduledMessageType.ONCE_PER_DAY)});

        ScheduledMessages.show(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(texts(first.getWindow().getDecorView()).contains(s(R.string.message_new_network_info)));
        // Only one dialog was shown, so the message whose dates have passed was skipped.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        ScheduledMessages.show(activity);
        // A second call on the same day adds no dialog, so the first showing recorded that today's
        // message was displayed.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Expected texts come from the app's own string resources, not literals.
     */
    private String s(int id) {
        return context.getString(id);
    }
}
