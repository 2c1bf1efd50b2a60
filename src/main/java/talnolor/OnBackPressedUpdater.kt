/*
 * Function reference that calls updateEnabledCallbacks on the OnBackPressedDispatcher given as
 * receiver each time it is invoked.
 */
package talnolor

import androidx.activity.OnBackPressedDispatcher
import kotlin.jvm.internal.FunctionReferenceImpl

class OnBackPressedUpdater(receiver: Any?) :
        FunctionReferenceImpl(0, receiver, OnBackPressedDispatcher::class.java, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0),
        Function0<Unit> {
    override fun invoke() {
        (receiver as OnBackPressedDispatcher).updateEnabledCallbacks()
    }
}
