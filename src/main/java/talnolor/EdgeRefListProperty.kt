/*
 * Gives reflective get and set access to the _edgeRefL list of a ServiceResultStructGraph
 * receiver, casting the stored receiver on every call.
 */
package talnolor

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class EdgeRefListProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    ServiceResultStructGraph::class.java,
    "_edgeRefL",
    "get_edgeRefL()Ljava/util/List;",
    0
) {
    override fun get(): Any? {
        return (receiver as ServiceResultStructGraph)._edgeRefL
    }

    override fun set(value: Any?) {
        (receiver as ServiceResultStructGraph)._edgeRefL = value as List<EdgeRef>
    }
}
