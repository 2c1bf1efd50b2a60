/*
 * Performs haptic feedback on the wrapped View whenever the trigger is invoked.
 */
package talnolor

import android.view.View

class HapticFeedbackProvider(val view: View) : HapticTrigger {
    override fun performHaptic() {
        view.performHapticFeedback(9)
    }
}
