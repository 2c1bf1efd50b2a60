/*
 * Suspends until the flow completes, collecting and discarding every emitted value.
 */
package talnolor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

suspend fun Flow<*>.collectLaunchIn() {
  collect()
}
