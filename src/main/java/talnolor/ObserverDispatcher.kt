/*
 * One observer class that serves three kinds of target, chosen by kind at construction; target and
 * value are cast to the types that kind expects, so a mismatch throws ClassCastException.
 */
package talnolor

import androidx.lifecycle.Observer
import de.talnolor.data.history.SmartLocationCandidate
import de.talnolor.ui.planner.screen.ConnectionRequestScreen

class ObserverDispatcher(
    private val kind: Int,
    private val target: Any,
) : Observer<Any?> {

  override fun onChanged(value: Any?) {
    when (kind) {
      0 -> {
        val onAirplaneModeChanged = target as zc6
        // A null value counts as false, so only a positive Int, such as 3, passes true to b.
        val it = value as Int?
        onAirplaneModeChanged.b((it != null) && (it > 0))
      }
      1 -> {
        val recentLocationListener = target as ConnectionRequestScreen
        val it = value as SmartLocationCandidate
        // Builds a callback from the screen's activity, request actions, connection request and
        // view lifecycle owner, then passes it the candidate's location with true.
        LocationCallbackFactory.instance
            .create(
                recentLocationListener.requireActivity(),
                recentLocationListener.requestActions,
                recentLocationListener.requestActions.connectionRequest,
                recentLocationListener.viewLifecycleOwner
            )
            .invoke(
                it.location,
                true
            )
      }
      else -> {
        // Every other kind treats the value as Unit and navigates back from the target screen.
        val timeoutCheckTimer = target as DismissibleScreen
        val it = value as Unit
        ScreenNavigationProvider.from(timeoutCheckTimer)
            .goBack()
      }
    }
  }
}
