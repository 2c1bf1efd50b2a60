/*
 * Marks the map as closed, then removes any still-pending posts of itself from the handler.
 */
package de.talnolor.ui.planner.screen

import android.os.Handler

class ResetFlagRunnable(private val screen: ConnectionDetailsScreen, private val handler: Handler) : Runnable {
    override fun run() {
        screen.isMapOpen = false
        handler.removeCallbacks(this)
    }
}
