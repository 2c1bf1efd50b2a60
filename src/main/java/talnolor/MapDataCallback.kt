/*
 * Returns incoming map data unchanged after either posting a map update for the connection or
 * zooming the screen's map view model to that data.
 */
package talnolor

import de.talnolor.app.MainConfig
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.maps.data.MapData
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen

class MapDataCallback constructor(
    private val connectionData: Connection,
    private val screen: ConnectionDetailsScreen
) : Function1<MapData, MapData> {

    override fun invoke(connData: MapData): MapData {
        // The deferred update needs an attached screen; a detached screen or navigation mode 1
        // falls back to zooming right away.
        if (screen.context != null && MainConfig.INSTANCE.navigationMode != 1) {
            val update = ConnectionMapUpdate(
                screen,
                connectionData,
                connData
            )
            screen.backPressCallback.post(update)
        } else {
            val mapViewModel: MapViewModel = screen.mapViewModel
            mapViewModel.zoom(connData, true)
        }
        return connData
    }
}
