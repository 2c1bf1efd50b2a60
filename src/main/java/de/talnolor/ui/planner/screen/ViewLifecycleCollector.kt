/*
 * Runs a suspending block on a details screen each time the receiver fragment's view lifecycle
 * reaches a given state.
 */
package de.talnolor.ui.planner.screen

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * repeatOnLifecycle cancels the block when the view drops below the state, restarts it on return
 * and suspends until the lifecycle is destroyed.
 */
internal suspend fun Fragment.ViewLifecycleCollector(lifecycleState: Lifecycle.State, screen: ConnectionDetailsScreen, block: suspend ConnectionDetailsScreen.() -> Unit) {
    viewLifecycleOwner.repeatOnLifecycle(lifecycleState) { screen.block() }
}
