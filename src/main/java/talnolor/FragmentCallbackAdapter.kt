/*
 * Adapts one target object to three callback interfaces: a split-rule predicate, a
 * permission-result callback and a back-press handler. Each method casts target to a different
 * type, so a given instance only works for the callback matching its target. The permission
 * callback saves a reminder, tracks it, shows a snackbar and navigates back, but only once
 * notification permission is granted.
 */
package talnolor

import android.app.Application
import android.util.Pair
import android.view.View
import androidx.window.embedding.EmbeddingAdapter
import androidx.window.embedding.SplitPairRule
import androidx.window.extensions.core.util.function.Predicate
import com.google.android.material.snackbar.Snackbar
import de.talnolor.android.R
import de.talnolor.data.rss.RssManager
import de.talnolor.notification.registration.PushRegistrationHandler
import de.talnolor.utils.PermissionUtils
import de.talnolor.utils.TrackingUtils

class FragmentCallbackAdapter(val target: Any) : Predicate<Any?>, ResultCallback<Any?>,
    BackPressHandler {
    /**
     * Both casts throw ClassCastException when target is not a SplitPairRule or the argument is
     * not an android.util.Pair.
     */
    override fun test(param: Any?): Boolean {
        return EmbeddingAdapter.b(
            target as SplitPairRule,
            param as Pair<*, *>
        )
    }

    override fun accept(result: Any?) {
        val fragment = target as ReminderFragment
        @Suppress("UNCHECKED_CAST")
        val permissions = result as Map<String, Boolean>
        if (PermissionUtils.hasNotificationPermission(permissions)) {
            val viewModel = fragment.viewModel
            // This stays null unless an alert is saved, and a null here suppresses the snackbar
            // below.
            var isNewReminder: Boolean? = null
            if (viewModel.pushEnabled.value == true) {
                val alert = viewModel.buildAlert()
                if (alert != null) {
                    if (alert.type == ConnectionAlert.Type.ACTIVE_CONNECTION_ALERT) {
                        // An active connection alert is stored as a plain reminder.
                        alert.type = ConnectionAlert.Type.CONNECTION_REMINDER
                    }
                    val alertManager = ConnectionAlertManager.getInstance(viewModel.getApplication<Application>())
                    val application: Application = viewModel.getApplication()
                    LiveMapData(ArrayList<Any>())
                    RssManager.instance.store.refresh()
                    FlowConversions.toLiveData(RssManager.instance.store.observeEntries(), 0L, 3)
                    val registration = PushRegistrationStore.getRegistration(
                        PushRegistrationHandler.getInstance().getUserId(application)
                    )
                    // The last flag is true only when a registration exists and is not pending; a
                    // missing registration gives false.
                    alertManager.saveAlert(alert, true, registration != null && !registration.pending)
                    // Event code 1 is sent for a new reminder, and 2 when the flag is false or
                    // null.
                    TrackingUtils.trackReminderEvent(
                        if (viewModel.isNewReminder.value != true) 2 else 1,
                        ConnectionAlert.Type.CONNECTION_REMINDER
                    )
                    // The flag is read before it is reset, so the snackbar text reflects the state
                    // at save time.
                    isNewReminder = viewModel.isNewReminder.value
                    viewModel.isNewReminder.postValue(false)
                }
            }
            if (isNewReminder != null) {
                val view = fragment.requireActivity().findViewById<View>(R.id.content_frame)
                val textRes = if (isNewReminder) R.string.haf_push_setup_success else R.string.haf_push_edit_success
                Snackbar.make(view, view.resources.getText(textRes), -1).k()
            }
            // Navigation back happens after any granted result, even when nothing was saved.
            ScreenNavigation.of(fragment).goBack()
        } else {
            PermissionHints.showDenied(fragment.view)
        }
    }

    override fun handleBackPressed(param: BackEvent) {
        val activity = target as TalnolorActivity
        // An enabled event goes to the activity's own back handling, otherwise to the default
        // dispatch.
        if (param.isEnabled()) TalnolorActivity.handleBackPress(activity) else activity.dispatchOnBackPressed()
    }
}
