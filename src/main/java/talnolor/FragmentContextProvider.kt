/*
 * Supplies a Context by casting the held object to EmergencyMenuFragment and calling
 * requireContext on each read.
 */
package talnolor

import android.content.Context
import de.talnolor.app.menu.actions.ShowEmergencyMenuAction

class FragmentContextProvider(private val fragment: Any) : ShowEmergencyMenuAction.ContextProvider,
    ContextHolder.Source {
    override val context: Context
        get() = (fragment as EmergencyMenuFragment).requireContext()
}
