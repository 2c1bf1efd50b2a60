/*
 * Moves a shared float value one frame at a time. The frame callbacks are given this instance, so
 * they read and update value, velocity and lastFrameTimeNanos through it.
 */
package talnolor

import kotlin.coroutines.coroutineContext
import kotlin.math.abs

/**
 * Runs spring frames until [value] drops below the threshold, then settles
 * whatever is left with one final frame.
 */
class SpringAnimator {

    companion object {
        val zeroVelocity = FloatVector(0f)

        val spring = AnimationSpecs.spring(0f, null, 7).vectorize(VectorConverters.floatConverter(Float.Companion))
    }

    var running = false
    var value = 0f
    var lastFrameTimeNanos = Long.MIN_VALUE
    var velocity: FloatVector = zeroVelocity

    suspend fun animate(onEnd: () -> Unit, onFrame: (Float) -> Unit) {
        // A second call while one is still running throws IllegalStateException.
        check(!running)
        // The scale defaults to 1 when the context has no DurationScale.
        val scale = coroutineContext[DurationScale.Companion.key]?.scaleFactor() ?: 1f
        running = true
        try {
            do {
                if (abs(value) < 0.01f) {
                    break
                }
                FrameClock.awaitFrame(SpringFrame(this, scale, onFrame))
                onEnd()
            } while (scale != 0f)
            // settle the remaining value
            if (abs(value) != 0f) {
                FrameClock.awaitFrame(SettleFrame(this, onFrame))
                onEnd()
            }
        } finally {
            // These resets run even on cancellation or failure, so the next call starts with no
            // frame time, zero velocity and running set to false.
            lastFrameTimeNanos = Long.MIN_VALUE
            velocity = zeroVelocity
            running = false
        }
    }
}
