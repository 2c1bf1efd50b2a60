package talnolor

import kotlin.coroutines.CoroutineContext

/**
 * A coroutine context element without behaviour that serves as its own key.
 */
object NoOpContext : CoroutineContext.Element, CoroutineContext.Key<NoOpContext> {
    /**
     * Returning itself as key makes context[NoOpContext] find this element.
     */
    override val key: CoroutineContext.Key<*>
        get() = this
}
