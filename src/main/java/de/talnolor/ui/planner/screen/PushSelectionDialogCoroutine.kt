/*
 * Fetches the push subscription for the shown connection, builds the alarm menu items from it, and
 * shows their titles in a dialog. Selections go to a listener that gets the same item list, and a
 * cancel goes to a listener bound to the screen.
 */
package de.talnolor.ui.planner.screen

import androidx.appcompat.app.AlertDialog
import de.talnolor.android.R
import de.talnolor.data.Subscription
import de.talnolor.data.push.PushRepository
import talnolor.PushDialogCancelListener
import talnolor.PushSelectionClickListener

suspend fun ConnectionDetailsScreen.pushSelectionDialogCoroutine() {
    val connection = requireConnection()
    val subscription: Subscription = PushRepository.querySubscription { repository ->
        repository.getSubscription(connection, this@pushSelectionDialogCoroutine)
    }

    val items: List<ConnectionDetailsScreen.ConnectionAlarmItem> =
        ConnectionDetailsScreen.buildPushMenuItems(this, subscription)

    AlertDialog.Builder(requireContext()).apply {
        setTitle(R.string.haf_pushdialog_title)
        // Titles are mapped in list order and the listener receives that same list, so a clicked
        // position lines up with its item.
        setItems(items.map {
            it.title
        }.toTypedArray(), PushSelectionClickListener(items))
        setOnCancelListener(PushDialogCancelListener(this@pushSelectionDialogCoroutine))
    }.create().show()
}
