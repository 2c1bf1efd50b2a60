/*
 * Reads every value from source and, for each, launches a coroutine that animates toward the
 * target unless the animation already holds it, then passes animation.d() to the current end
 * listener.
 */
package talnolor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.animateValueAsStateCollector(
    source: d20<Any?>,
    animation: vd<Any?, Any?>,
    start: z78<tf<Any?>>,
    endListener: z78<(Any?) -> Unit>,
) {
  val iterator = source.iterator()
  while (iterator.a()) {
    val newValue: Any? = iterator.next()
    // Prefers whatever source.x() returns; an r20.b result counts as absent, so the value just
    // read is used.
    val targetValue: Any? = source.x().let { if (it is r20.b) null else it } ?: newValue
    launch {
      if (targetValue == animation.e.getValue()) {
        return@launch
      }
      val spec: tf<Any?> = start.getValue()
      animation.b(targetValue, spec)
      endListener.getValue()
          ?.invoke(animation.d())
    }
  }
}
