/*
 * Builds the argument bundle for a map screen. When the swipe preference is on, it adds keys that
 * hide the start/stop button, leave the details action from acting as back and set a view-model
 * scope. Both branches also mark the parent view model flag.
 */
package de.talnolor.ui.planner.screen

import talnolor.MapScreenFragment
import talnolor.NoArgFunction
import talnolor.Preferences

internal object MapArgsProvider : NoArgFunction {
    /**
     * The outer apply runs on whichever branch's bundle was created, so PARENT_VM is set to true
     * in both cases.
     */
    override fun invoke() = (
        if (Preferences.instance.getBoolean("DETAILS_MAP_SWIPE_ENABLED", false))
            MapScreenFragment.Args.createArguments(0, 1022, "default", null, false, false, false, false).apply {
                putBoolean("de.talnolor.navigation.map.ARG_HIDE_START_STOP_BUTTON", true)
                putBoolean("de.talnolor.navigation.map.ARG_DETAILS_ACTION_AS_BACK", false)
                putString("de.talnolor.map.ARG_VIEWMODEL_SCOPE", "NavigationMapScreenScope")
            }
        else
            MapScreenFragment.Args.createArguments(0, 1022, "default", null, false, false, false, false)
        ).apply { putBoolean("de.talnolor.arguments.PARENT_VM", true) }
}
