/*
 * Works out two flags for a connection's details screen: whether a push subscription can be
 * offered and whether the reminder action is shown. It then hands both flags, the callback and the
 * connection to a SaveConnectionRunnable run on the UI thread.
 */
package talnolor

import de.talnolor.data.push.PushRepository
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.AppUtils

class ConnectionDetailsRunnable(
    private val connection: Connection,
    private val screen: ConnectionDetailsScreen,
    private val callback: ConnectionDetailsScreen.SaveClickListener,
) : Runnable {
    override fun run() {
        val isPushEnabled =
            if (Preferences.mainConfig.isPushEnabledFor(1)) {
                // True only when the connection is not yet subscribed and quickActions exists and
                // is not disabled; a null quickActions gives false.
                !PushRepository.getInstance().isSubscribed(connection) && screen.quickActions?.isDisabled == false
            } else {
                false
            }

        val showRemindersAction =
            if (Preferences.mainConfig.isDetailsRemindersEnabled()) {
                val reminderStore = ReminderStore.getInstance(screen.requireContext())
                // The reminder list is read while holding the store's monitor.
                val isReminderActive = synchronized(reminderStore) { reminderStore.reminders.contains(connection) }
                // Example: with an existing reminder, the flag is false. With no reminder, one
                // section and isJourney false, it is also false. With no reminder and two
                // sections, it is true.
                !(isReminderActive || connection.sectionCount() == 1 && !connection.getSection(0).isJourney())
            } else {
                false
            }

        val action = SaveConnectionRunnable(isPushEnabled, showRemindersAction, callback, connection)

        AppUtils.runOnUiThread(action)
    }
}
