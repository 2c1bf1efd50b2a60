/*
 * Wraps an upstream flow and forwards its values through a GuardedCollector built from the given
 * predicate.
 */
package talnolor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class DistinctUntilChangedFlow(
    private val upstream: Flow<Any?>,
    private val predicate: (a: Any?, b: Any?) -> Boolean
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // A new flag is created for every collect call, so two collections never share it.
        val isSet = Ref.BooleanRef()
        upstream.collect(GuardedCollector(isSet, collector, predicate))
    }
}
