package talnolor

import androidx.lifecycle.Observer
import de.talnolor.maps.events.GeoEvent

/**
 * An observer listening to map events and forwarding them to the MapScreenFragment using
 * its handleGeoEvent(...) function.
 */
internal class GeoEventListener(private val owner: MapScreenFragment) : Observer<Any?> {
    override fun onChanged(geoEvent: Any?) {
        // Only GeoEvent values may be posted here; null or any other type throws.
        owner.handleGeoEvent(geoEvent as GeoEvent)
    }
}
