package talnolor

import kotlin.reflect.KMutableProperty0

/**
 * Property reference to [StationBoardRequest._reqStationBoard].
 */
internal class StationBoardRequestProperty(request: StationBoardRequest) :
    KMutableProperty0<Boolean> by request::_reqStationBoard
