/*
 * Stores an emitted value in the shared reference, then throws to stop collection.
 */
package talnolor

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ValueCollector(val result: Ref.ObjectRef<Any?>) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        result.element = value
        throw AbortFlowException(this)
    }
}
