/*
 * Shows the edit choices for a saved itinerary place. The item is first converted to an
 * ItineraireSavedItem, and an unsaved one goes straight to the naming alert. A saved one gets a
 * two-entry dialog: the first entry opens the naming alert (rename or make favourite) and the
 * second removes the item. changeDelegate is passed along to both the alert and
 * ItineraireDataManager.removeSavedItem.
 */
package ch.tpg.android.itineraire.favorites;

import android.app.Activity;
import android.content.DialogInterface;

import ch.tpg.android.R;
import ch.tpg.android.itineraire.ItineraireDataManager;
import ch.tpg.android.itineraire.ItineraireSavedItemChangeDelegate;
import ch.tpg.android.itineraire.ItineraireSavedItemNameAlert;
import ch.tpg.android.itineraire.data.ItineraireSavedItem;
import ch.tpg.android.templateactivities.TpgDialogBuilder;
import ch.tpg.android.utils.Logger;

public class ItineraireEditFavoriteHelper {

    public static void editFavorite(final Activity activity, Object item, final ItineraireSavedItemChangeDelegate changeDelegate) {
        final ItineraireSavedItem savedItem = ItineraireSavedItem.createFrom(activity, item);
        // A null conversion is logged and nothing is shown.
        if (savedItem == null) {
            Logger.warn("converted item to edit null!");
            return;
        }
        if (!savedItem.isSaved()) {
            ItineraireSavedItemNameAlert.show(activity, savedItem, changeDelegate);
            return;
        }
        // Both lists keep the same order, so the click handler only has to tell index 0 from the
        // rest.
        final CharSequence[] items;
        if (savedItem.isFavorite()) {
            items = new CharSequence[]{activity.getString(R.string.KEY_RENAME),
                    activity.getString(R.string.KEY_DELETE)};
        } else {
            items = new CharSequence[]{activity.getString(R.string.KEY_MAKE_FAVORIT),
                    activity.getString(R.string.KEY_DELETE)};
        }

        TpgDialogBuilder builder = new TpgDialogBuilder(activity);
        builder.setTitle(activity.getString(R.string.DIRECTIONS_FAVORITE_MODIFY));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    ItineraireSavedItemNameAlert.show(activity, savedItem, changeDelegate);
                } else {
                    // Delete
                    ItineraireDataManager.removeSavedItem(activity, savedItem, changeDelegate);
                }
            }
        });

        // A dialog cannot be attached to an activity that is finishing, so in that case nothing
        // appears.
        if (!activity.isFinishing()) {
            builder.show();
        }
    }
}
