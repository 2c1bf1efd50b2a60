/*
 * Shows a modal error dialog built from string resources: an error caption, a version-mismatch
 * message and one OK button whose null listener just dismisses it. Because run() creates and shows
 * the dialog, it must execute on the activity's UI thread.
 */
package de.talnolor.android;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;

public final class VersionMismatchDialog implements Runnable {
    public final Activity activity;

    public VersionMismatchDialog(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.haf_error_caption))
                .setMessage(activity.getString(R.string.haf_universal_link_version_mismatch))
                .setPositiveButton(activity.getString(R.string.haf_ok), null)
                .create()
                .show();
    }
}
