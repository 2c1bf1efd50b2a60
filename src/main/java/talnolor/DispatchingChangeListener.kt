/*
 * Reacts to an observed change on one of two fragments, chosen by the type code given at
 * construction. Type 0 collapses a map screen's flyout, and any other type shows a received
 * request error as a toast.
 */
package talnolor

import androidx.fragment.app.Fragment
import de.talnolor.utils.ErrorMessageFormatter
import de.talnolor.utils.UiUtils

class DispatchingChangeListener(
    private val target: BaseFragment,
    private val type: Int
) : ChangeObserver {
    override fun onChanged(data: Any?) {
        when (type) {
            0 -> {
                // Type 0 requires a MapScreenFragment target; otherwise this cast throws.
                val fragment = target as MapScreenFragment
                val flyout = fragment.flyout
                if (flyout != null) {
                    flyout.setExpanded(false)
                }
            }

            else -> {
                val fragment: Fragment = target as RequestErrorFragment
                // A null change is ignored, so no toast appears.
                val requestError = data as RequestError?
                if (requestError != null) {
                    UiUtils.showToast(
                        fragment.context,
                        ErrorMessageFormatter.formatErrorForOutput(
                            fragment.context,
                            requestError
                        )
                    )
                }
            }
        }
    }
}
