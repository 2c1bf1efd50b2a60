/*
 * Collects a flow, passing each value into a LiveData scope.
 */
package talnolor

import androidx.lifecycle.LiveDataScope
import kotlinx.coroutines.flow.Flow

suspend fun <T> flowLiveDataCoroutine(scope: LiveDataScope<T>, flow: Flow<T>) {
    flow.collect(LiveDataCollector(scope))
}
