package de.talnolor.maps.events

import de.talnolor.maps.LocationParams
import talnolor.GridPosition
import talnolor.Location

/**
 * A [GeoEvent], whose [geoPoint] is tied to a specific [Location].
 *
 * @property location the [Location] for the data of which the [geoPoint] has been retrieved from.
 * @property locationParams the [LocationParams], which the [location] corresponds to.
 */
class LocationGeoEvent(val location: Location, val locationParams: LocationParams) : GeoEvent(location.position ?: GridPosition(0, 0))
