/*
 * Runs a pending connection reload at most once per request. When the screen's flag is set, it
 * clears the flag and launches reloadConnection in the screen's lifecycle scope.
 */
package talnolor

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class ReloadTriggerListener(val owner: ReloadableScreen) : (ActiveConnectionHolder?) -> Unit {

    public override fun invoke(holder: ActiveConnectionHolder?) {
        val connectionHolder = holder!!
        val owner = owner
        if (!owner.isReloadPending) return
        owner.isReloadPending = false
        owner.lifecycleScope.launch { owner.reloadConnection(connectionHolder) }
    }
}
