/*
 * Lists the user's saved itinerary places, sorted by type then name, and lets the user pick, edit
 * or add one. A tap returns the saved item's location through ItineraireSelectLocationActivity. A
 * long press, or a location chosen on the add screen, goes to ItineraireEditFavoriteHelper with
 * this activity as the change delegate. onSavedItemChanged then rebuilds the list from
 * ItineraireDataManager so the change shows.
 */
package ch.tpg.android.itineraire.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import ch.tpg.android.R;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.itineraire.ItineraireDataManager;
import ch.tpg.android.itineraire.ItineraireSavedItemChangeDelegate;
import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.itineraire.data.ItineraireSavedItem;
import ch.tpg.android.itineraire.selectLocation.ItineraireLocationAdapter;
import ch.tpg.android.itineraire.selectLocation.ItineraireSelectLocationActivity;
import ch.tpg.android.templateactivities.GenericListActivity;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItineraireFavoritesActivity extends GenericListActivity implements ItineraireSavedItemChangeDelegate {

    private static int REQUEST_CODE_ADD_FAVORITE = 49;

    private ItineraireLocationAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView;
        listView = getListView();
        adapter = new ItineraireLocationAdapter(this, listView, null, false, true);
        listView.setAdapter(adapter);

        // The adapter must exist before updateList fills it.
        updateList();

        AnalyticsManager.reportScreen(this, "RI_Favoris");
    }

    @Override
    public List<Integer> getMenuXmls() {
        List<Integer> xmls = super.getMenuXmls();
        // Inserted at index 0 so the add menu comes before the menus supplied by the superclass.
        xmls.add(0, R.menu.add);
        return xmls;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Falls through to super even after handling add, so the superclass still sees every
        // selection.
        if (id == R.id.add) {
            showAddFavorite();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.DIRECTIONS_FORM_LABEL_FAVORITES);
    }

    @Override
    public void onListItemClicked(int position) {
        DataOrMessage dataOrMessage = adapter.getItem(position);
        if (dataOrMessage != null) {

            // Only saved items react to a tap; other row objects are ignored.
            if (dataOrMessage instanceof ItineraireSavedItem) {
                ItineraireSavedItem savedItem = (ItineraireSavedItem) dataOrMessage;
                ItineraireSelectLocationActivity.finishWithSelectedLocation(this, savedItem.getLocation());
            }

        }
    }

    @Override
    public boolean onListItemLongClicked(int position) {
        DataOrMessage dataOrMessage = adapter.getItem(position);
        // Plain strings are skipped; for any other row, returning true consumes the long press.
        if (dataOrMessage != null && ((Object) dataOrMessage) instanceof String == false) {

            Object item = dataOrMessage;

            ItineraireEditFavoriteHelper.editFavorite(this, item, this);

            return true;
        }
        return false;
    }

    private void updateList() {
        ArrayList<DataOrMessage> items = new ArrayList<>();

        ArrayList<ItineraireSavedItem> all = new ArrayList<>();
        // Copied into a local list so sorting does not reorder the list returned by getSavedItems.
        all.addAll(ItineraireDataManager.getSavedItems(this));

        //sort
        Collections.sort(all, new Comparator<ItineraireSavedItem>() {
            @Override
            public int compare(ItineraireSavedItem savedItem, ItineraireSavedItem savedItem2) {
                if (savedItem.getItemType() == savedItem2.getItemType()) {
                    Collator c = Collator.getInstance();
                    c.setStrength(Collator.PRIMARY);
                    if (savedItem.getName() == null) {
                        if (savedItem2.getName() == null) {
                            return c.compare(savedItem.getAddress(), savedItem2.getAddress());
                        } else {
                            return c.compare(savedItem.getAddress(), savedItem2.getName());
                        }
                    }

                    if (savedItem2.getName() == null) {
                        return c.compare(savedItem.getName(), savedItem2.getAddress());
                    } else {
                        return c.compare(savedItem.getName(), savedItem2.getName());
                    }
                }
                // Subtraction gives the sign the comparator needs: types 0 and 1 give -1, so type
                // 0 comes first.
                return savedItem.getItemType() - savedItem2.getItemType();
            }
        });
        items.addAll(all);

        adapter.update(items);
    }

    private void showAddFavorite() {
        String alertMessage = getString(R.string.DIRECTIONS_FAVORITE_ADD);
        Intent intent = ItineraireSelectLocationActivity.getIntentSelectLocation(this, alertMessage, true);
        startActivityForResult(intent, REQUEST_CODE_ADD_FAVORITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The selected location arrives as a JSON string under "SELECTED_LOCATION"; a parse
        // failure leaves location null, and then nothing happens.
        if (resultCode == RESULT_OK) {
            String jsonString = data.getStringExtra("SELECTED_LOCATION");
            ItineraireLocation location = null;
            try {
                location = new ItineraireLocation(new JSONObject(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (location == null) {
                return;
            }

            // Goes through the same helper as a long press, which chooses between the naming alert
            // and the edit dialog by the item's saved state.
            ItineraireEditFavoriteHelper.editFavorite(this, location, this);
        }
    }

    @Override
    public void onSavedItemChanged(ItineraireSavedItem itineraireSavedItem) {
        updateList();
    }
}
