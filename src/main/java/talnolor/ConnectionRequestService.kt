/*
 * Sends search and refresh events to registered ConnectionRequestListeners and starts the data
 * source search. Each public call launches a coroutine on GlobalScope and switches to the main
 * dispatcher to notify listeners through a SearchAction broadcaster. For searches, it then hands
 * the data source call to the ControlledRunner. Listener iteration is synchronized on the service
 * instance.
 */
package talnolor

import de.talnolor.utils.concurrency.ControlledRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConnectionRequestService(
    private val dataSource: ConnectionDataSource,
    private val request: RequestParams?
) : ListenerRegistry<ConnectionRequestListener>() {

    private val runner = ControlledRunner<Result<Any?>>()
    private var pendingJob: PendingRequest? = null

    /**
     * Sends no action notification. Listeners only receive notifyConnection, with a null holder
     * and the given connection, on the main thread.
     */
    fun dispatchUpdate(c: Connection, options: RequestOptions?) {
        GlobalScope.launch {
            runSearchRequest(RefreshSingleAction()) {
                it.notifyConnection(null, c)
            }
        }
    }

    fun search() {
        // Throws IllegalStateException when the service was built without request params, before
        // any coroutine starts.
        checkNotNull(request)
        search(SearchAction(ConnectionRequestListener.Action.SEARCH)) {
            it.search(request)
        }
    }

    private fun search(
        action: SearchAction,
        block: suspend (ConnectionDataSource) -> Result<Any?>
    ) {
        GlobalScope.launch {
            runSearchRequest(action) {
                it.notifyAction(it.action)
            }
            // Runs only after the SEARCH notification has finished on the main thread. The
            // returned Result is not used here.
            runner.cancelPreviousThenRun { block(dataSource) }
        }
    }

    private suspend fun runSearchRequest(
        action: SearchAction,
        block: (SearchAction) -> Unit
    ) {
        // Suspends the caller until the block completes on the main thread, so notifications come
        // before any work that follows.
        withContext(Dispatchers.Main) {
            block(action)
        }
    }

    open inner class SearchAction(val action: ConnectionRequestListener.Action) : ListenerBroadcaster()

    // Forwards each callback to all registered listeners
    open inner class ListenerBroadcaster : Notifier(), ConnectionRequestListener {
        final override fun notifyConnection(holder: ConnectionHolder?, connection: Connection) {
            // Each forwarding method locks the outer service rather than this broadcaster, so all
            // broadcasters share one lock.
            synchronized(this@ConnectionRequestService) {
                listeners.forEach {
                    it.notifyConnection(holder, connection)
                }
            }
        }

        final override fun notifyAction(action: ConnectionRequestListener.Action) {
            synchronized(this@ConnectionRequestService) {
                listeners.forEach {
                    it.notifyAction(action)
                }
            }
        }

        final override fun notifyActionWithHolder(action: ConnectionRequestListener.Action, connectionHolder: ConnectionHolder) {
            synchronized(this@ConnectionRequestService) {
                listeners.forEach {
                    it.notifyActionWithHolder(action, connectionHolder)
                }
            }
        }

        final override fun notifyRefresh(action: ConnectionRequestListener.Action) {
            synchronized(this@ConnectionRequestService) {
                listeners.forEach {
                    it.notifyRefresh(action)
                }
            }
        }
    }

    inner class RefreshSingleAction : SearchAction(ConnectionRequestListener.Action.REFRESH_SINGLE)
}
