/*
 * Checks the SMS ticket screens: the list opened from the main menu, a ticket's details, the SMS
 * intent its buy button starts, the sales conditions and the cases where a screen closes. Each
 * test first sets the shadow TelephonyManager's SIM through sim(), which decides the currency
 * shown and whether the list opens at all. The test then builds each screen from the intent the
 * previous one started and waits through TestServer.waitFor for the grid to fill. One test gives
 * the ticket query its own answer, to cover tickets lacking a price or an image.
 */
package ch.tpg.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.GridLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ch.tpg.android.sms.SMSConditionsActivity;
import ch.tpg.android.sms.SMSTicketActivity;
import ch.tpg.android.sms.SMSTicketDetailsActivity;

import static ch.tpg.android.MoreAndSettingsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS tickets from the main menu: the valid ticket types, their details and the SMS. */
@RunWith(RobolectricTestRunner.class)
public class SmsTicketsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.use(context);
        Parameters.setPrivacyDisplayed(context, true);
    }

    @Test
    public void ticketTileListsTodaysTicketsAndBuyOpensTheSmsApp() {
        // The SIM is set before any screen is built.
        sim("22801");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridLayout tiles = main.findViewById(R.id.main_grid);
        // The sixth tile of the main grid opens the ticket list.
        tiles.getChildAt(5).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SMSTicketActivity.class.getName(), intent.getComponent().getClassName());

        SMSTicketActivity list = Robolectric.buildActivity(SMSTicketActivity.class, intent).setup().get();
        GridView grid = list.getGridView();
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // The festival ticket of 2023 is no longer on sale: three of the four types are shown.
        assertEquals(List.of("Short-hop ticket", "One-hour ticket", "Day pass"), titles(grid));

        // Opens the details of the first cell, the short-hop ticket.
        intent = clickTicket(list, 0);
        SMSTicketDetailsActivity details = Robolectric.buildActivity(SMSTicketDetailsActivity.class, intent).setup().get();
        assertEquals("Short-hop ticket", text(details, R.id.title));
        assertEquals("2.30 CHF", text(details, R.id.price));
        // The preview shows the body the SMS will carry: the same CP that sms_body holds below.
        assertEquals("CP", text(details, R.id.sms_preview));

        details.findViewById(R.id.buyButton).performClick();
        Intent sms = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // ACTION_SENDTO with an smsto: URI hands the message to an SMS app rather than sending it
        // directly.
        assertEquals("smsto:788", sms.getDataString());
        assertEquals("CP", sms.getStringExtra("sms_body"));

        // menu() fills a RoboMenu through onCreateOptionsMenu, so this checks that the info item
        // is actually offered.
        assertNotNull(menu(list).findItem(R.id.info));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.info));
        intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SMSConditionsActivity.class.getName(), intent.getComponent().getClassName());
        SMSConditionsActivity conditions = Robolectric.buildActivity(SMSConditionsActivity.class, intent).setup().get();
        assertEquals(context.getString(R.string.more_selling_conditions), conditions.getTitle().toString());
        // The conditions page is loaded into the WebView as data; the test only checks that the
        // load is not empty.
        assertTrue(shadowOf(conditions.getWebView()).getLastLoadData().data.length() > 0);
    }

    @Test
    public void frenchSimPaysInEurosDefaultTextAndAirplaneModeStopsTheSms() {
        // This test uses 20801 as a French SIM, so prices are then given in euros.
        sim("20801");
        // Built without an intent, unlike the first test, which went through the menu.
        SMSTicketActivity list = Robolectric.buildActivity(SMSTicketActivity.class).setup().get();
        GridView grid = list.getGridView();
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // The third cell's price is in euros, the same as on its details screen below.
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("9.50 EUR", ((TextView) cell.findViewById(R.id.price)).getText().toString());

        SMSTicketDetailsActivity details = Robolectric.buildActivity(SMSTicketDetailsActivity.class,
                clickTicket(list, 2)).setup().get();
        assertEquals("9.50 EUR", text(details, R.id.price));
        // No SMS text in the data: the body is made from the ticket's id.
        assertEquals("tpg3", text(details, R.id.sms_preview));

        // Airplane mode is switched on only after the details screen is up; the buy click then
        // starts no activity and shows a dialog with the airplane-mode SMS message.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        details.findViewById(R.id.buyButton).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(context.getString(R.string.error_network_airplane_message_sms)));
    }

    @Test
    public void ticketWithoutPriceOrImageShowsTheUnknownPrice() {
        // Gives GetTousTickets.json an answer with two types: id 7 with no prix and no image, and
        // id 8 with a prix of 3.0.
        TpgApplication.IVTR.getHistory().addQuery("GetTousTickets.json", "{\"typesTickets\":{\"timestamp\":\"t\","
                + "\"typesTickets\":[{\"id\":7,\"titleEn\":\"Night ticket\"},{\"id\":8,\"titleEn\":\"Lake ticket\",\"prix\":3.0}]}}");
        sim("22801");
        GridView grid = Robolectric.buildActivity(SMSTicketActivity.class).setup().get().getGridView();
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        View night = grid.getAdapter().getView(0, null, grid);
        // A ticket without a price shows the unknown-price text and hides its image view.
        assertEquals("Prix inconnu", ((TextView) night.findViewById(R.id.price)).getText().toString());
        assertEquals(View.GONE, night.findViewById(R.id.image).getVisibility());
        // In France the lake ticket has a Swiss price only.
        sim("20801");
        GridView french = Robolectric.buildActivity(SMSTicketActivity.class).setup().get().getGridView();
        TestServer.waitFor(() -> french.getAdapter() != null && french.getAdapter().getCount() == 2);
        // The second cell, the lake ticket, shows the unknown price again under the French SIM.
        assertEquals("Prix inconnu", ((TextView) french.getAdapter().getView(1, null, french).findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void withoutASupportedSimOrAKnownTicketTheScreensClose() {
        // An operator outside the supported ones: the list is already finishing when setup
        // returns.
        sim("31026");
        assertTrue(Robolectric.buildActivity(SMSTicketActivity.class).setup().get().isFinishing());
        // Ticket id 99 is not in the data, so the details screen finishes as well.
        Intent unknown = new Intent(context, SMSTicketDetailsActivity.class)
                .putExtra(SMSTicketDetailsActivity.INTENT_KEY_SMS_TICKET_ID, 99);
        assertTrue(Robolectric.buildActivity(SMSTicketDetailsActivity.class, unknown).setup().get().isFinishing());
    }

    /**
     * Makes the shadow telephony report an SMS-capable device with a ready SIM. All three values
     * are set on each call, so a later call only switches the operator.
     */
    private void sim(String operator) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setIsSmsCapable(true);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator(operator);
    }

    private static Intent clickTicket(SMSTicketActivity list, int position) {
        GridView grid = list.getGridView();
        // The clicked cell's view is passed in, and its position doubles as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SMSTicketDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) cell.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * The result of onCreateOptionsMenu is ignored; the menu is returned as it was filled.
     */
    private static android.view.Menu menu(android.app.Activity activity) {
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
