/*
 * Builds the serializer for HCILocGraphType, pairing values() in declaration order with the serial
 * names given, and no annotations per entry; both arrays must match that order and count.
 */
package talnolor

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createAnnotatedEnumSerializer

@OptIn(InternalSerializationApi::class)
object LocGraphTypeDescriptor : () -> KSerializer<HCILocGraphType> {
    override fun invoke() = createAnnotatedEnumSerializer(
        "de.talnolor.hci.model.HCILocGraphType",
        HCILocGraphType.values(),
        arrayOf(
            "RT_CORRIDOR",
            "RT_GRAPH",
        ),
        arrayOf(
            null,
            null,
        ),
    )
}
