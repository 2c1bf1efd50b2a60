package talnolor

import de.talnolor.map.screen.ComposeFlyout

/**
 * Implements the function type, so it can be passed wherever an (Int) -> Unit is expected.
 */
class FlyoutListener(private val flyout: ComposeFlyout) : (Int) -> kotlin.Unit {
    /**
     * Passes the value on to every callback held by the flyout.
     */
    override fun invoke(value: Int) {
        for (view in flyout.pendingViews) {
            view(value)
        }
    }
}
