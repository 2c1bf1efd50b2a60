/*
 * Lists the SMS tickets a user can buy in a grid. isAbleToBuyTicket fills the static operator
 * tables and the current SIM operator code, and onCreate finishes the screen when that operator is
 * not supported. The loader fetches the tickets; onSuccess chooses the currency by whether the SIM
 * operator is French, stores every ticket in a static map keyed by id, and passes the list to the
 * adapter, which drops tickets that are no longer valid. Clicking a ticket opens the details
 * screen with only its id.
 */
package ch.tpg.android.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.MenuItem;

import ch.tpg.android.R;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.templateactivities.LoadableGridActivity;
import ch.tpg.android.templateactivities.UpdatableAdapter;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.NetworkUtils;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.SMSTicketsLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SMSTicketActivity extends LoadableGridActivity<SMSTicket> {

    /**
     * Static state shared by all instances: onSuccess reads currentOperator and frenchOperators,
     * so isAbleToBuyTicket must run before tickets arrive.
     */
    private static int currentOperator;
    /**
     * Lookup table for getTicket; it stays null until the first ticket is added and is not cleared
     * here, so tickets from earlier loads remain.
     */
    private static HashMap<Integer, SMSTicket> tickets;
    private static int[] swissOperators = new int[3];
    private static int[] frenchOperators = new int[10];

    private AbstractArrayListLoaderCallbacks<SMSTicket> smsTicketsCallbacks = new AbstractArrayListLoaderCallbacks<SMSTicket>() {
        @Override
        public Loader<DatedArrayList<SMSTicket>> buildLoader(int id, Bundle args) {

            return new SMSTicketsLoader(SMSTicketActivity.this);
        }

        @Override
        public void onSuccess(DatedArrayList<SMSTicket> loadedTickets) {

            // A null result counts as an empty list, so the adapter is still updated and the
            // loading indicator hidden.
            ArrayList<SMSTicket> ticketList = loadedTickets;
            if (ticketList == null) {
                ticketList = new ArrayList<SMSTicket>();
            }

            // Set operator
            String operatorCountryIso = "CH";
            // The loop does not stop at a match: any French code equal to the SIM operator sets
            // the country to FR, otherwise CH stays.
            for (int frenchOp : frenchOperators) {
                if (frenchOp == currentOperator) {
                    operatorCountryIso = "FR";
                }
            }

            // Set the good currency for tickets and cache
            for (SMSTicket ticket : ticketList) {
                ticket.setCurrency(operatorCountryIso);
                addTicket(ticket);
            }

            getAdapter().update(ticketList);
            hideLoading();
        }
    };

    public static SMSTicket getTicket(int id) {
        if (tickets == null) {
            return null;
        }

        return tickets.get(id);
    }

    private static void addTicket(SMSTicket ticket) {
        if (ticket == null) {
            return;
        }

        if (tickets == null) {
            tickets = new HashMap<>();
        }

        // A ticket whose id is already stored replaces the earlier one.
        tickets.put(ticket.getId(), ticket);
    }

    public static boolean isAbleToBuyTicket(Context appCtx) {

        if (!NetworkUtils.isSmsCapable(appCtx)) {
            return false;
        }

        // Codes of the supported Swiss operators, followed by the French ones
        final int[] swissOps = appCtx.getResources().getIntArray(R.array.sms_tickets_operators);
        // The resource array must hold at least 13 entries: indexes 0 to 2 fill swissOperators and
        // 3 to 12 fill frenchOperators; a shorter array throws ArrayIndexOutOfBoundsException.
        swissOperators[0] = swissOps[0];
        swissOperators[1] = swissOps[1];
        swissOperators[2] = swissOps[2];
        frenchOperators[0] = swissOps[3];
        frenchOperators[1] = swissOps[4];
        frenchOperators[2] = swissOps[5];
        frenchOperators[3] = swissOps[6];
        frenchOperators[4] = swissOps[7];
        frenchOperators[5] = swissOps[8];
        frenchOperators[6] = swissOps[9];
        frenchOperators[7] = swissOps[10];
        frenchOperators[8] = swissOps[11];
        frenchOperators[9] = swissOps[12];

        // Code of the current SIM operator
        currentOperator = NetworkUtils.getSimOperator(appCtx);

        // This loop runs over the whole resource array, not only the first three entries, so a
        // French operator code also returns true.
        for (int swissOp : swissOps) {
            if (swissOp == currentOperator) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (!isAbleToBuyTicket(this)) {
            // finish does not return from onCreate, so the grid setup and screen report below
            // still run before the activity closes.
            finish();
        }

        getGridView().setBackgroundColor(getResources().getColor(R.color.tpg_grey1));
        getGridView().setColumnWidth(getResources().getDimensionPixelSize(R.dimen.sms_grid_width));

        AnalyticsManager.reportScreen(this, "Tickets");
    }

    @Override
    public List<Integer> getMenuXmls() {

        final List<Integer> menuList = super.getMenuXmls();
        // Index 0 puts the info menu ahead of the menus from the base class.
        menuList.add(0, R.menu.info);
        return menuList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.info:

                startActivity(new Intent(this, SMSConditionsActivity.class));

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void loadData(boolean forceReload) {

        if (forceReload) {
            // restartLoader drops any earlier result and fetches again, while initLoader reuses
            // loader 0 and its last data when they exist.
            getSupportLoaderManager().restartLoader(0, null, smsTicketsCallbacks);
        } else {
            getSupportLoaderManager().initLoader(0, null, smsTicketsCallbacks);
        }
    }

    @Override
    public UpdatableAdapter<SMSTicket> createAdapter() {

        return new SMSTicketAdapter(this);
    }

    @Override
    public void onListItemClicked(int position) {

        SMSTicket item = getAdapter().getItem(position);
        Logger.debug("Clicking : " + position + " > " + item);

        if (item != null) {

            Intent intent = new Intent(this, SMSTicketDetailsActivity.class);
            // Only the id goes into the intent; getTicket can find the ticket in the static map
            // that onSuccess fills.
            intent.putExtra("INTENT_KEY_SMS_TICKET_ID", item.getId());
            startActivity(intent);
        }
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.more_sms);
    }
}
