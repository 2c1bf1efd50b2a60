package talnolor

import androidx.lifecycle.LiveDataScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards every collected value to the given LiveDataScope.
 */
class LiveDataCollector<T>(private val scope: LiveDataScope<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // LiveDataScope.emit suspends until the value is set on the LiveData.
        scope.emit(value)
    }
}
