/*
 * Wraps a collector so that each emission runs through j20.b with the stored context and with the
 * value tz8.b computed once from that context at construction.
 */
package talnolor

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

class UndispatchedCollector<T>(
    private val collector: FlowCollector<T>,
    private val context: CoroutineContext,
) : FlowCollector<T> {

  private val value: Object = tz8.b(context)

  // Created once and reused for every emission
  private val emitRef: suspend (T) -> Unit = { collector.emit(it) }

  override suspend fun emit(value: T) {
    j20.b(context, value, this.value, emitRef)
  }
}
