/*
 * Sets the keyframes that fade the top-bar filter button in to 400 milliseconds.
 */
package talnolor

import androidx.compose.animation.core.KeyframesSpec

object FadeInTransitionSpec : (KeyframesSpec.KeyframesSpecConfig<Float>) -> Unit {
    override fun invoke(invoke: KeyframesSpec.KeyframesSpecConfig<Float>) {
        invoke.durationMillis = 400
    }
}
