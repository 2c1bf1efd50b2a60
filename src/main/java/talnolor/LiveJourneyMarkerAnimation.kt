/*
 * Suspending step that adds a map marker for a live journey, animates it and gives it a z-index
 * from the task's shared slot list.
 */
package talnolor

import androidx.fragment.app.Fragment
import de.talnolor.maps.NearbyJourneyParams
import de.talnolor.maps.component.MapComponent
import de.talnolor.maps.marker.MapMarker

class LiveJourneyMarkerAnimation(
    @JvmField val task: AnimateLiveJourneysTask,
    @JvmField val params: NearbyJourneyParams,
    @JvmField val journey: LiveJourney
) {

    suspend fun invokeSuspend() {
        // Stops early when the live map is inactive, or when the map fragment is missing or not
        // added.
        if (!LiveMapChecks.isActive(task.state, task.settings, task.bounds)) {
            return
        }
        val mapComponent: MapComponent = task.mapComponent
        val fragment: Fragment? = mapComponent.mapFragment
        if (fragment == null || !fragment.isAdded) {
            return
        }
        val mapMarker: MapMarker = mapComponent.addMarker(params) ?: return
        // Takes the first free slot, or appends a new one when all slots are taken. For example,
        // slots [true,false] give index 1 and a z-index of 2503.00390625.
        val indexOf = task.zIndexSlots.indexOf(false)
        val animationIndex = if (indexOf < 0) task.zIndexSlots.size else indexOf

        task.animateMarker(-1, journey, null, mapMarker)

        mapMarker.setZIndex(2503.0f + (animationIndex * 0.00390625f))

        if (animationIndex == task.zIndexSlots.size) {
            task.zIndexSlots.add(true)
        } else {
            task.zIndexSlots[animationIndex] = true
        }
        // The marker is stored by journey reference id only when that id exists.
        val id: String? = journey.details.reference?.id
        if (id != null) {
            task.markersById[id] = mapMarker
        }
    }

}
