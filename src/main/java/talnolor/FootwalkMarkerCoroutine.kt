/*
 * Moves the footwalk marker on the map. It first removes the location held in the shared
 * ObjectRef. Then, if a position is given, it adds a dummy bubble location there and stores that
 * location back in the ref.
 */
package talnolor

import de.talnolor.maps.LocationParamsType
import kotlin.jvm.internal.Ref

class FootwalkMarkerCoroutine(
    private val screen: MapScreenFragment,
    private val footwalkMarker: Ref.ObjectRef<Location>,
    private val footwalkSection: GridPosition?,
) {
    fun invokeSuspend() {
        screen.viewModel.removeFromMap(footwalkMarker.element)
        val footwalkSection = footwalkSection
        if (footwalkSection != null) {
            val loc =
                Location(
                    "CURRENT_FOOTWALK_SECTION_DUMMY_LOCATION",
                    LocationKind.DUMMY,
                    footwalkSection,
                    facility = Facility("prod_marker"),
                )
            screen.viewModel.addLocationToMap(loc, MapConfigParams(locationParamsType = LocationParamsType.BUBBLE))
            // Keeping the new marker in the ref lets the next call remove it; with a null
            // position, the ref still holds the removed location.
            footwalkMarker.element = loc
        }
    }
}
