/*
 * Shows a dialog for naming a saved itinerary item, with the item's current name filled in and the
 * keyboard open. Both buttons mark the item as favorite; Save first stores the typed text as its
 * name, even when empty, while Discard keeps the old name. After either button, the optional
 * delegate is told about the change and the keyboard is hidden.
 */
package ch.tpg.android.itineraire;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ch.tpg.android.R;
import ch.tpg.android.itineraire.data.ItineraireSavedItem;
import ch.tpg.android.templateactivities.TpgDialogBuilder;
import ch.tpg.android.utils.Logger;

public class ItineraireSavedItemNameAlert {
    public static void show(final Context context, final ItineraireSavedItem savedRoute, final ItineraireSavedItemChangeDelegate delegate) {
        // With no item there is nothing to name, so no dialog is shown.
        if (savedRoute == null) {
            Logger.warn("ItineraireSavedRouteNameAlert savedRoute NULL!");
            return;
        }

        TpgDialogBuilder alertDialogBuilder = new TpgDialogBuilder(context);
        alertDialogBuilder.setTitle(R.string.DIRECTIONS_FAVORITE_NAME);

        // Add name text field
        final EditText nameText = new EditText(context);
        nameText.setTextColor(context.getResources().getColor(R.color.text_grey));
        nameText.setText(savedRoute.getName());
        // The first letter of each word is capitalized as the user types.
        nameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        nameText.requestFocus(); //opens automatically

        // Puts the cursor after the prefilled name, so typing adds to it.
        nameText.setSelection(nameText.getText().length());

        alertDialogBuilder.setView(nameText);

        alertDialogBuilder.setPositiveButton(context.getString(R.string.KEY_SAVE), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = nameText.getText().toString();

                //Use name, even if empty
                savedRoute.setName(name);
                saveRoute(context, savedRoute, delegate, nameText);
            }
        });

        alertDialogBuilder.setNegativeButton(context.getString(R.string.KEY_DISCARD), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //Keep the current name
                saveRoute(context, savedRoute, delegate, nameText);
            }
        });

        AlertDialog dialog = alertDialogBuilder.create();
        // Clearing these window flags and asking for the keyboard to be always visible makes the
        // soft keyboard open together with the dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        //Only show while the activity is not finishing
        if (context instanceof Activity) {
            if (!((Activity)context).isFinishing())
                dialog.show();
        }
        else {
            dialog.show();
        }

    }

    /**
     * Marks the item as favorite and tells the delegate, if any. It then hides the keyboard using
     * the text field's window token.
     */
    private static void saveRoute(Context context, ItineraireSavedItem savedRoute, ItineraireSavedItemChangeDelegate delegate, EditText nameText){
        savedRoute.setFavorite(context, true);

        if (delegate != null){
            delegate.onSavedItemChanged(savedRoute);
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null){
            imm.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
        }
    }
}
