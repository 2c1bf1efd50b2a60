/*
 * Pairs a coroutine scope reference and an order value with a replaceable, nullable state-flow
 * reference.
 */
package talnolor

class ScopedFlowHolder(
    val scope: CoroutineScopeRef,
    val order: Int,
    var valueFlow: MutableStateFlowRef<Any?>?
)
