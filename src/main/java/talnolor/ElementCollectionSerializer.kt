/*
 * Serializes a collection as a structure of indexed elements, all encoded and decoded through the
 * one elementSerializer. Writing takes the size and iterator from the subclass. Reading decodes
 * each index separately and hands the element to insertElement, which places it in the subclass's
 * builder.
 */
package talnolor

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder

internal abstract class ElementCollectionSerializer<Element, Collection, Builder>(
    val elementSerializer: KSerializer<Element>
) : BaseCollectionSerializer<Element, Collection, Builder>() {

    abstract fun insertElement(index: Int, builder: Builder, element: Element)

    override fun readElement(
        decoder: CompositeDecoder,
        index: Int,
        builder: Builder,
        checkIndex: Boolean
    ) {
        insertElement(index, builder, decoder.decodeSerializableElement(descriptor, index, elementSerializer, null))
    }

    override fun serialize(encoder: Encoder, value: Collection) {
        val size = collectionSize(value)
        val collectionDescriptor = descriptor
        encoder.beginStructure(collectionDescriptor).apply {
            val iterator = collectionIterator(value)
            // Exactly size items are pulled from the iterator, so collectionSize must agree with
            // what the iterator yields, or next() fails.
            repeat(size) { index -> encodeSerializableElement(descriptor, index, elementSerializer, iterator.next()) }
            endStructure(collectionDescriptor)
        }
    }
}
