/*
 * Click listener whose mode picks the action: mode 0 opens a dialog for a date through
 * ComposeDialogHelper, and any other mode opens a connection's external link from the connection
 * overview screen. target and payload are cast according to the mode, so a pair that does not
 * match the mode throws ClassCastException when the view is clicked.
 */
package talnolor

import android.view.View
import de.talnolor.ui.planner.screen.ConnectionOverviewScreen
import de.talnolor.ui.view.ConnectionView

class ActionClickListener2(private val mode: Int, private val target: Any, private val payload: Any?) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val fragment = target as ComposeDialogFragment
                val date = payload as LocalDate2
                val context = fragment.requireContext()
                val callback = ComposeDialogCallback(fragment)
                ComposeDialogHelper(context, date, callback).show()
            }
            else -> {
                val connectionView = target as ConnectionView
                val tariffContentFragment = payload as TariffContentCallback?
                if (tariffContentFragment != null) {
                    val tariffInfo = connectionView.externalLink
                    if (tariffInfo != null) {
                        // The screen is reached by casting the same payload again, this time to
                        // TariffContentListener.
                        val wrapper = (tariffContentFragment as TariffContentListener).screen as ConnectionOverviewScreen
                        ExternalLinkHandler.open(
                            wrapper.requireActivity(),
                            tariffInfo,
                            FragmentScopes.of(wrapper),
                            "tripplanner-overview-tariffcontent-pressed"
                        )
                    }
                }
            }
        }
    }
}
