/*
 * Serializable parameters for requesting journeys inside a GeoRect bounding box, with optional
 * product, position-mode, journey, connection, station and UIC filters. Because interval and
 * intervalStep have no defaults, callers must pass them or use the secondary constructor.
 */
package talnolor

import de.talnolor.data.GeoRect
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.data.request.journey.JourneyBoundingBoxRequestParams")
data class JourneyBoundingBoxRequestParams(
    val boundingBox: GeoRect,
    val maxJourneys: Int = 0,
    val interval: Int,
    val intervalStep: Int,
    val products: MapMask? = null,
    val zugPosMode: ZugPosMode? = null,
    val journeyFilter: Journey? = null,
    val connectionFilter: Connection? = null,
    val stationIdFilter: String? = null,
    val uicFilter: String? = null
) {
    /**
     * Fills maxJourneys with 256, interval with 30000 and intervalStep with 5000, and passes every
     * filter through unchanged.
     */
    constructor(
        boundingBox: GeoRect,
        products: MapMask?,
        zugPosMode: ZugPosMode?,
        journeyFilter: Journey?,
        connectionFilter: Connection?,
        stationIdFilter: String?,
        uicFilter: String?
    ) : this(
        boundingBox,
        256,
        30000,
        5000,
        products,
        zugPosMode,
        journeyFilter,
        connectionFilter,
        stationIdFilter,
        uicFilter
    )
}
