/*
 * Turns search, refresh, paging and connection-update requests into Action objects written to one
 * state flow, and exposes their UI states as a flow. flatMapLatest runs each new action's execute
 * and drops the previous one's collection, so the latest request wins. An action emits a loading
 * state that carries the old data, runs its block through a ControlledRunner and caches the
 * result, which later collections re-emit. requestParams keeps the caller's raw parameters and
 * lastParams keeps them with baseKey applied; paging and refresh work from lastParams and from
 * data of a finished action.
 */
package talnolor

import de.talnolor.app.MainConfig
import de.talnolor.data.history.HistoryUpdate
import de.talnolor.utils.concurrency.ControlledRunner
import de.talnolor.utils.livedata.Event
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

open class RawConnectionRepository(
    private var dataSource: DataSource,
    private val baseKey: String? = null,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ConnectionRepository<ConnectionHolder> {

    private val state = MutableStateFlow<Action>(IdleAction.IDLE)
    private val requestParams = MutableStateFlow<ActiveConnectionHolder?>(null)
    /**
     * Same flow object as requestParams, so clearing it through this name in clear also resets the
     * raw parameters.
     */
    private val lastRequestParams = requestParams
    private val states = state.flatMapLatest { action ->
        flow {
            action.execute(this)
        }
    }

    var lastParams: ActiveConnectionHolder? = null

    override fun refresh() {
        // Re-applies baseKey to the raw parameters and reloads only when the current action has
        // finished; while one is still loading its state is null and nothing happens.
        lastParams = requestParams.value?.withBaseKey(baseKey)
        val currentState = state.value.state
        val params = lastParams
        if (currentState != null && params != null) {
            state.value = RequestAction(dataSource, currentState.data) { loadConnections(it, params) }
        }
    }

    final override fun getStates(): Flow<ConnectionUiState<ConnectionHolder>> = states

    final override fun search(requestParams: ActiveConnectionHolder) {
        // A request that matchesParams, called with 192, finds equal to either the raw or the last
        // keyed parameters starts no new load.
        if (requestParams.matchesParams(this.requestParams.value, 192)
            || requestParams.matchesParams(lastParams, 192)
        ) {
            return
        }
        this.requestParams.value = requestParams
        val params = requestParams.withBaseKey(baseKey)
        val action = RequestAction(dataSource) { loadConnections(it, params) }
        state.value = action
        lastParams = params
    }

    private fun ActiveConnectionHolder.withBaseKey(key: String?): ActiveConnectionHolder {
        // Copies only when the key differs, so an unchanged holder is returned as is.
        return if (this.baseKey != key) copy(baseKey = key) else this
    }

    private fun updateState(block: (oldData: ConnectionHolder) -> Action) {
        // Does nothing unless the current action holds a finished state with data.
        val data = state.value.state?.data ?: return
        state.value = block(data)
    }

    final override fun loadNext() {
        val activeConnectionHolder = lastParams ?: return
        val data = state.value.state?.data ?: return
        // Paging needs a finished result whose nextRequest is set; the scrolling pair (false,
        // true) here differs from loadPrevious's (true, false), so the loading state shows which
        // direction is loading.
        if (data.nextRequest == null) return
        updateState { oldData ->
            RequestAction(dataSource, oldData, Pair(false, true)) {
                it.loadNext(activeConnectionHolder, oldData)
            }
        }
    }

    final override fun loadPrevious() {
        val activeConnectionHolder = lastParams ?: return
        val data = state.value.state?.data ?: return
        if (data.previousRequest == null) return
        updateState { oldData ->
            RequestAction(dataSource, oldData, Pair(true, false)) {
                it.loadPrevious(activeConnectionHolder, oldData)
            }
        }
    }

    final override fun clear() {
        lastParams = null
        lastRequestParams.value = null
        state.value = IdleAction.IDLE
    }

    /**
     * The base implementation offers no paging source; subclasses may override it.
     */
    open fun pagingFlow(): ValueSource<ActiveConnectionHolder>? {
        return null
    }


    final override fun refreshConnection(connection: Connection) {
        updateState { oldData -> ConnectionUpdateAction(oldData, defaultDispatcher) { it.updateConnection(connection) } }
    }

    private open class Action(
        val dataSource: ConnectionHolder? = null,
        var state: ConnectionUiState<ConnectionHolder>? = null,
        val scrolling: Pair<Boolean, Boolean> = Pair(false, false),
        val block: suspend () -> ConnectionUiState<ConnectionHolder> = {
            requireNotNull(state)
        }
    ) {
        private val runner = ControlledRunner<ConnectionUiState<ConnectionHolder>>()

        // Ein vorhandener Zustand wird direkt ausgegeben, sonst erst der Ladezustand und dann das Ergebnis des Blocks.
        suspend fun execute(collector: FlowCollector<ConnectionUiState<ConnectionHolder>>) {
            // A preset state, as in IdleAction or in an action that already finished and is
            // collected again, is emitted without running block.
            val state = this@Action.state ?: kotlin.run {
                // While block runs, the loading state carries the previous data and the scrolling
                // pair.
                collector.emit(ConnectionUiState(inLoading = true, scrolling = scrolling, data = dataSource))
                runner.joinPreviousOrRun {
                    block().also {
                        // Caching the result lets refresh, updateState and later collectors see
                        // the finished state.
                        this@Action.state = it
                    }
                }
            }
            collector.emit(state)
        }
    }

    private class IdleAction : Action(state = ConnectionUiState()) {
        companion object {
            val IDLE: IdleAction = IdleAction()
        }
    }

    private class ConnectionUpdateAction(
        connectionHolder: ConnectionHolder,
        defaultDispatcher: CoroutineDispatcher,
        block: suspend (ConnectionHolder) -> ConnectionHolder
    ) : Action(connectionHolder, block = {
        val newData = withContext(defaultDispatcher) {
            // The holder update runs on defaultDispatcher, and its result is reported as COMPLETE.
            block(connectionHolder)
        }
        ConnectionUiState(
            data = newData,
            status = ConnectionUiState.Status.COMPLETE
        )
    }
    )

    /**
     * Maps the Result from the data source to a COMPLETE state; on failure the old data is kept
     * and the exception is wrapped in an Event.
     */
    private class RequestAction(
        dataSource: DataSource,
        oldData: ConnectionHolder? = null,
        isScrolling: Pair<Boolean, Boolean> = Pair(false, false),
        block: suspend (DataSource) -> Result<ConnectionHolder>
    ) : Action(oldData, scrolling = isScrolling, block = {
        block(dataSource).fold(onSuccess = { newData ->
            ConnectionUiState(
                data = newData,
                status = ConnectionUiState.Status.COMPLETE
            )
        }, onFailure = { exception ->
            ConnectionUiState(
                data = oldData,
                error = Event(exception),
                status = ConnectionUiState.Status.COMPLETE
            )
        })
    })

    private suspend fun loadConnections(
        dataSource: DataSource,
        params: ActiveConnectionHolder,
    ): Result<ConnectionHolder> {
        val result = dataSource.load(params)
        result.getOrNull()?.let { data ->
            when {
                // History rewriting runs only when the config flag is set (its default is false)
                // and the parameters have both startLocation and journey.
                MainConfig.instance.getBoolean("HISTORY_UPDATE_IN_SEARCH", false)
                        && params.startLocation != null
                        && params.journey != null -> {
                    HistoryUpdate.applyRevitalizedConnectionRequestParams(
                        data.request,
                        this@RawConnectionRepository.requestParams.value, null
                    )
                }

                else -> null
            }?.let {
                // A non-null rewritten request replaces the raw parameters that search and refresh
                // read later; it starts no load, because requestParams is not collected here, and
                // the load result is returned unchanged either way.
                this@RawConnectionRepository.requestParams.value = it
            }
        }
        return result
    }
}
