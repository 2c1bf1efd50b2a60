/*
 * Reacts to the stages of a connection-alert push setup. On start it fills the progress dialog's
 * message and shows the dialog. On success or error it dismisses the dialog and reports the
 * result. Success also refreshes the screen's push state and records a tracking event.
 */
package de.talnolor.ui.planner.screen

import com.google.android.material.snackbar.Snackbar
import de.talnolor.android.R
import de.talnolor.data.ConnectionPushAbo
import de.talnolor.data.Subscription
import de.talnolor.utils.TrackingUtils
import de.talnolor.utils.showToast
import talnolor.PushProgressDialog
import talnolor.PushSetupCallback

class PushSetupListener(
    private val dialog: PushProgressDialog,
    private val screen: ConnectionDetailsScreen,
    subscription: ConnectionPushAbo?
) : PushSetupCallback {
    /**
     * Stored as the wider Subscription type, which is the type the tracking call receives on
     * success.
     */
    private val subscription: Subscription? = subscription

    override fun onSuccess() {
        val view = screen.content
        // The duration -1 is Snackbar's short length, and the text comes from the content view's
        // resources.
        Snackbar.make(view, view.resources.getText(R.string.haf_push_setup_success), -1).k()
        dialog.dismiss()
        screen.refreshPushState()
        TrackingUtils.trackPushEvent(1, this.subscription)
    }

    override fun onError(errormessage: CharSequence) {
        dialog.dismiss()
        // The error text from the setup is shown as a toast after the dialog is closed.
        screen.context.showToast(errormessage)
    }

    override fun onStarted() {
        val notAvailableString = screen.requireContext().getString(R.string.haf_pushdialog_set_connection_alert)
        dialog.setMessageText(notAvailableString)
        dialog.show()
    }
}
