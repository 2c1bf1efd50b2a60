/*
 * Picks the planner screen for a connection request. With USE_UNIFIED_PLANNER on, it builds a
 * combined request/result screen and nests the overview arguments under ARG_OVERVIEW_SCREEN_ARGS;
 * otherwise it builds a plain ConnectionOverviewScreen.
 */
package de.talnolor.ui.planner.screen

import androidx.core.os.bundleOf
import talnolor.ActiveConnectionHolder
import talnolor.BaseFragment
import talnolor.Preferences

object ConnectionScreenFactory {
    fun create(requestParams: ActiveConnectionHolder, saveActivateConnection: Boolean): BaseFragment {
        return if (Preferences.instance.getBoolean("USE_UNIFIED_PLANNER", false)) {
            CombinedRequestResultScreen().apply {
                // Both branches pass the same request, save flag, null and final true; only the
                // third and fifth flags differ, true here and false in the plain branch.
                val overviewScreenArgs = ConnectionOverviewScreen.createArguments(
                    requestParams, saveActivateConnection, true, null, true, true
                )
                arguments = bundleOf(CombinedRequestResultScreen.ARG_OVERVIEW_SCREEN_ARGS to overviewScreenArgs)
            }
        } else {
            val args = ConnectionOverviewScreen.createArguments(
                requestParams, saveActivateConnection, false, null, false, true
            )
            ConnectionOverviewScreen().apply {
                arguments = args
            }
        }
    }
}
