/*
 * Wraps a caught exception with a title, a message and an optional settings Intent, and turns them
 * into an alert dialog for the user. The three constructors set the title and message in one of
 * three ways: from the cause's message, from given strings, or from string resource ids read
 * through the stored Context. If a settings Intent is set before a dialog is built, the dialog
 * gets a neutral button whose listener starts that Intent. When no activity can handle the Intent,
 * the user sees a toast instead.
 */
package ch.tpg.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import ch.tpg.android.R;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.templateactivities.TpgDialogBuilder;

/**
 * This class will be used to display error messages to the user everywhere in the app.
 * Standard messages can be created and simply displayed as an AlertDialog by other activities, etc.
 */
public class TpgException extends Exception {

    /**
     * Optional; when it is non-null, both dialog builders add a neutral settings button that
     * starts it.
     */
    private Intent settingIntent;
    private Context context;
    private String errorTitle;
    private String errorMessage;

    public TpgException(Context context, Exception e) {
        super(e);
        // With a null cause, both title and message become the literal "TpgException". Otherwise
        // both take the cause's message, which itself may be null.
        this.errorTitle = e == null ? "TpgException" : e.getMessage();
        this.errorMessage = e == null ? "TpgException" : e.getMessage();
        this.context = context;
    }

    public TpgException(Context context, String title, String message, Exception e) {
        super(e);
        this.errorTitle = title;
        this.errorMessage = message;
        this.context = context;
    }

    public TpgException(Context context, int titleStringId, int messageStringId, Exception e) {
        super(e);
        // The context must be stored before the id setters run, since they resolve the ids through
        // getContext().
        this.context = context;
        setErrorTitle(titleStringId);
        setErrorMessage(messageStringId);
    }




    //----------------------------------------------------------------------------------------------
    //
    // Getter/Setter
    //
    //----------------------------------------------------------------------------------------------


    public Intent getSettingIntent() {
        return settingIntent;
    }

    public void setSettingIntent(Intent settingIntent) {
        this.settingIntent = settingIntent;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public void setErrorTitle(int errorTitle) {
        // Needs a non-null stored Context to resolve the resource id.
        this.errorTitle = getContext().getString(errorTitle);
    }

    public void setErrorMessage(int errorMessage) {
        this.errorMessage = getContext().getString(errorMessage);
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Context getContext() {
        return context;
    }




    //----------------------------------------------------------------------------------------------
    //
    // Display Alert Dialog & related methods
    //
    //----------------------------------------------------------------------------------------------

    public DialogInterface.OnClickListener getSettingButtonListener() {
        // With no settings Intent this returns null; the dialog builders never pass that on,
        // because they check the same field first.
        return settingIntent == null ? null : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Uses the stored Context, not the one passed to getAlertDialog. If no
                    // activity handles the Intent, the failure is reported to analytics and the
                    // user sees a short toast instead.
                    getContext().startActivity(settingIntent);
                } catch (ActivityNotFoundException anfe) {
                    AnalyticsManager.reportEvent(
                            getContext(),
                            "IntentActivityError",
                            new String[]{anfe.toString()});
                    Toast.makeText(
                            getContext(),
                            R.string.error_action_unsupported,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * The dialog is cancelable and has a cancel button whose null listener only closes it; the
     * context argument is used only to build the dialog.
     */
    public AlertDialog getAlertDialog(Context context) {
        TpgDialogBuilder ab = new TpgDialogBuilder(context);

        ab.setCancelable(true);
        ab.setIcon(android.R.drawable.ic_dialog_alert);
        ab.setTitle(errorTitle);
        ab.setMessage(errorMessage);
        ab.setNegativeButton(R.string.error_button_cancel, null);

        if (settingIntent != null) {
            ab.setNeutralButton(R.string.error_network_connection_settings, getSettingButtonListener());
        }

        return ab.create();
    }


    /**
     * Same setup as getAlertDialog, but it returns the builder without creating the dialog, so the
     * caller can still change buttons or options before calling create().
     */
    public TpgDialogBuilder getAlertDialogBuilder(Context context) {
        TpgDialogBuilder ab = new TpgDialogBuilder(context);

        ab.setCancelable(true);
        ab.setIcon(android.R.drawable.ic_dialog_alert);
        ab.setTitle(errorTitle);
        ab.setMessage(errorMessage);
        ab.setNegativeButton(R.string.error_button_cancel, null);

        if (settingIntent != null) {
            ab.setNeutralButton(R.string.error_network_connection_settings, getSettingButtonListener());
        }

        return ab;
    }
}
