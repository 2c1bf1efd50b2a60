/*
 * Click listener that chooses its action by kind and casts target to the matching type. Kind 0
 * triggers the map view model's click event, kind 1 sets up the notification permission, and any
 * other value clears the screen's text view. A target of the wrong type for its kind fails with a
 * cast exception.
 */
package talnolor

import android.content.Context
import android.os.Build
import android.view.View
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.map.viewmodel.ViewModelEvents

class ViewClickHandler(@JvmField val kind: kotlin.Int, @JvmField val target: Any?) : View.OnClickListener {

    override fun onClick(v: View?) {
        when(kind) {
            0 -> {
                val viewModel: MapViewModel = target as MapViewModel
                ViewModelEvents.trigger(viewModel.clickEvent)
            }
            1 -> {
                val fragment: NotificationSetupFragment = target as NotificationSetupFragment
                val context: Context = fragment.requireContext()
                // Below API 33 with notifications disabled, the notification settings open
                // instead, because POST_NOTIFICATIONS is a runtime permission only from API 33.
                if (Build.VERSION.SDK_INT < 33 &&
                        !NotificationManagerHelper.Api24.areNotificationsEnabled(NotificationManagerHelper(context).notificationManager)) {
                    NotificationSettings.open(fragment.requireContext())
                } else {
                    // The result handler is attached to the fragment before the permission request
                    // is launched.
                    PermissionResultHandler(
                        fragment.permissionLauncher,
                        NotificationPermission(fragment.requireContext()),
                        null,
                        null
                    ).attach(fragment)
                    fragment.permissionLauncher.request(arrayOf("android.permission.POST_NOTIFICATIONS"), null)
                }
            }
            else -> {
                val fragment: ClearableTextScreen = target as ClearableTextScreen
                fragment.textView?.text = null
            }
        }
    }

}
