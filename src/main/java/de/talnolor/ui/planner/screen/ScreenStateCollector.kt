/*
 * Extension that suspends while collecting selectedConnectionState on a ConnectionDetailsScreen.
 */
package de.talnolor.ui.planner.screen

internal suspend fun ConnectionDetailsScreen.ScreenStateCollector() {
    selectedConnectionState.collect { state ->  }
}
