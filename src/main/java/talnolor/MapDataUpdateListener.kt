/*
 * On each animation frame, replaces the map view model's entry whose key origin is this connection
 * with one whose mapData has been passed through MapDataAnimationStep.
 */
package talnolor

import android.animation.ValueAnimator
import de.talnolor.map.viewmodel.MapViewModel

class MapDataUpdateListener(val mapViewModel: MapViewModel, val connection: Connection) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val update = MapDataAnimationStep(animator)

        // Compare-and-set retry loop: if another writer changes the state between the read and the
        // write, the new value is rebuilt from the fresh snapshot, so neither update is lost. With
        // no matching entry, the unchanged value is written back.
        while (true) {
            val state = mapViewModel.mapDataEntries
            val oldValue = state.value
            var value = oldValue
            val item = value.firstOrNull { it.key.origin == connection }
            if (item != null) {
                value = value - item
                val mapData = update(item.mapData)
                value += MapDataEntry(item.key, mapData)
            }
            if (state.compareAndSet(oldValue, value)) {
                break
            }
        }
    }
}
