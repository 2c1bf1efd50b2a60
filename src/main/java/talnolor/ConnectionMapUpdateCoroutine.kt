/*
 * Rebuilds the selected connection with every section passed through
 * ConnectionMapUpdateItemCoroutine, then publishes the copy to the screen's
 * selectedConnectionState.
 */
package talnolor

import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class ConnectionMapUpdateCoroutine(private val connection: Connection, private val screen: ConnectionDetailsScreen) {

    suspend fun invokeSuspend(scope: CoroutineScope) {
        val stateFlow = screen.selectedConnectionState
        val con = connection
        // Starts one async job per section in the given scope and awaits all of them in the
        // original order; if any job fails, awaitAll throws and the state stays unchanged.
        val sections = connection.sections.map { part ->
            scope.async { ConnectionMapUpdateItemCoroutine(part, screen).invokeSuspend() }
        }.awaitAll()
        stateFlow.value = con.copy(sections = sections)
    }
}
