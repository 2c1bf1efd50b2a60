/*
 * Event carrying the grid position reported for a dragged map marker.
 */
package de.talnolor.maps.events

import talnolor.GridPosition

class MarkerDragEvent(geoPoint: GridPosition) : GeoEvent(geoPoint)
