/*
 * Holds the map's feature groups, walk-circle toggle and current mode.
 */
package talnolor

import de.talnolor.maps.pojo.MapMode

data class MobilityMapState(
    val featureGroups: List<FeatureGroup>,
    val walkCirclesEnabled: Boolean,
    val currentMode: MapMode,
) {
    /**
     * Returns null when no feature, searched in group order, has the source type TRAFFIC.
     */
    fun findTrafficGroup(): MapFeature? {
        return featureGroups.flatMap { it.features }.firstOrNull { it.source?.type == "TRAFFIC" }
    }
}
