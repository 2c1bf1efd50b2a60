/*
 * Passes each emitted value, cast to a nullable connection, to the screen's map-highlight update;
 * null is passed through.
 */
package de.talnolor.ui.planner.screen

import talnolor.Connection
import talnolor.ValueCollector

class SubscriptionFlowCollector<T>(
    private val screen: ConnectionDetailsScreen
) : ValueCollector<T> {
    override suspend fun emit(value: T) {
        ConnectionDetailsScreen.updateMapHighlight(value as Connection?, screen)
    }
}
