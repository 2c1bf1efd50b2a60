/*
 * Clears the screen's map-open flag and removes any remaining pending posts of this task from the
 * handler.
 */
package de.talnolor.ui.planner.screen

import android.os.Handler

class ResetFlagTask(private val screen: ConnectionDetailsScreen, private val handler: Handler) : Runnable {
    override fun run() {
        screen.isMapOpen = false
        handler.removeCallbacks(this)
    }
}
