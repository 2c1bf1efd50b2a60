/*
 * Routes a click to one of three actions chosen by kind: 0 dismisses a closable screen's
 * controller and navigates back, 1 runs a stored lambda, and any other value opens request header
 * options with false. The payload must match its kind, or the cast throws ClassCastException.
 */
package talnolor

import android.view.View
import de.talnolor.ui.planner.view.ConnectionRequestHeaderView

internal class ClickDispatcher(private val kind: Int, private val payload: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val screen = payload as ClosableScreen
                screen.controller.dismiss()
                ScreenNavigator.forScreen(screen).navigateBack()
            }

            1 -> {
                val toggle = payload as () -> Unit
                toggle.invoke()
            }

            else -> {
                val actions = payload as RequestHeaderActions
                val layoutVariant = ConnectionRequestHeaderView.layoutVariant
                actions.openOptions(false)
            }
        }
    }
}
