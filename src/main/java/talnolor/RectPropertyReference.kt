/*
 * Mutable property reference that reads and writes the _rect field of a ServiceResultStructGraph
 * receiver. Both accessors cast the receiver, so any other receiver type throws
 * ClassCastException.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class RectPropertyReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, ServiceResultStructGraph::class.java, "_rect", "get_rect()Lde/talnolor/hci/model/HCIGeoRect;", 0) {

    public override operator fun get() : Any? {
        return (receiver as ServiceResultStructGraph)._rect
    }

    public override operator fun set(value: Any?) {
        (receiver as ServiceResultStructGraph)._rect = value as HCIGeoRect?
    }
}
