/*
 * Lets any code that takes a () -> Unit callback trigger the dispatcher's back handling.
 */
package talnolor

import androidx.activity.OnBackPressedDispatcher

/**
 * Forwards each invocation to [dispatcher].onBackPressed().
 */
class BackPressHandler(val dispatcher: OnBackPressedDispatcher) : () -> Unit {
    override fun invoke() {
        dispatcher.onBackPressed()
    }
}
