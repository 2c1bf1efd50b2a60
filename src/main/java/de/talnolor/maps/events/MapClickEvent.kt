/*
 * A tap on the map at a grid position, flagged when it was a long press.
 */
package de.talnolor.maps.events

import talnolor.GridPosition

class MapClickEvent @JvmOverloads constructor(geoPoint: GridPosition, val isLong: Boolean = false) : GeoEvent(geoPoint)
