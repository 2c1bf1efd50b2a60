/*
 * Suspends until every given Deferred completes and returns their results as a list. It registers
 * one completion node per deferred on a cancellable continuation, and all nodes share one disposer
 * that releases those registrations.
 */
package talnolor

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.suspendCancellableCoroutine

internal object AwaitAll {
    @JvmStatic
    suspend fun <T> awaitAll(collection: Collection<Deferred<T>>): List<T> {
        // An empty input returns at once without suspending.
        if (collection.isEmpty()) return emptyList()
        val deferreds = collection.toTypedArray()
        val state = AwaitAllState(deferreds)
        return suspendCancellableCoroutine { cont ->
            // Start every deferred and attach a completion node to it
            val nodes = Array(deferreds.size) { index ->
                val deferred = deferreds[index]
                deferred.start()
                state.Node(cont).also { node -> node.handle = deferred.invokeOnCompletion(node) }
            }
            val disposer = state.DisposeHandlers(nodes)
            for (node in nodes) {
                node.disposer = disposer
            }
            // The continuation may already be completed once registration ends, so handlers are
            // released immediately. Otherwise they are released only if the wait is cancelled.
            if (cont.isCompleted) {
                disposer.disposeAll()
            } else {
                cont.invokeOnCancellation(disposer)
            }
        }
    }
}
