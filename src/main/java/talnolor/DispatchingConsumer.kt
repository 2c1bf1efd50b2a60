/*
 * Routes a result by kind: 0 hands a push token to a PushTokenViewModel, and any other kind treats
 * the result as a permission map for a NotificationPermissionFragment. Follow-up work runs as a
 * coroutine in the relevant lifecycle scope.
 */
package talnolor

import de.talnolor.utils.PermissionUtils
import kotlinx.coroutines.launch

class DispatchingConsumer(private val kind: Int, private val target: Any) : ResultCallback<Any?> {

    override fun onResult(value: Any?) {
        when (kind) {
            0 -> {
                val viewModel = target as PushTokenViewModel
                val token = value as String?
                if (token != null) {
                    LifecycleScopes.lifecycleScope(viewModel.owner).launch {
                        viewModel.onPushTokenReceived(token)
                    }
                }
            }
            else -> {
                val fragment = target as NotificationPermissionFragment
                val permissions = value as Map<String?, Boolean?>
                if (PermissionUtils.hasNotificationPermission(permissions)) {
                    // The id is read before launching, so the coroutine uses the value held when
                    // the result arrived.
                    val pendingId = fragment.pendingId
                    LifecycleScopes.lifecycleScope(fragment).launch {
                        fragment.onPermissionsReceived(pendingId)
                    }
                } else {
                    // Without notification permission, a hint is shown on the fragment's view
                    // instead.
                    NotificationHints.showPermissionDenied(fragment.view)
                }
            }
        }
    }
}
