/*
 * Asks for server-side client info evaluation for the screen's activity, passing a denied
 * permission state.
 */
package de.talnolor.ui.planner.screen

import de.talnolor.utils.ClientInfoUtils
import talnolor.PermissionStatus

suspend fun ConnectionOverviewScreen.evaluateClientInfoCoroutine() {
    ClientInfoUtils.evaluateServersideClientInfo(requireActivity(), PermissionStatus.State.DENIED);
}
