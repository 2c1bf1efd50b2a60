package de.talnolor.ticketing.web

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import talnolor.g25

/**
 * A small helper class that registers itself at the lifecycle of the given [TicketWebScreen].
 */
abstract class TicketLifecycleObserver(context: FragmentActivity, private val screen: TicketWebScreen) : g25 {

    protected val activity: Activity = context

    /**
     * Nothing registers on construction; callers must pair this call with unregisterObserver
     * themselves.
     */
    open fun registerObserver() {
        screen.lifecycle.a(this)
    }

    open fun unregisterObserver() {
        screen.lifecycle.c(this)
    }

}
