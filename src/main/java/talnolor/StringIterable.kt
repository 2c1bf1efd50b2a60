/*
 * Exposes a serial descriptor as an Iterable of strings and hands out a fresh ElementNameIterator
 * over it on each iterator() call.
 */
package talnolor

import kotlinx.serialization.descriptors.SerialDescriptor

class StringIterable(private val source: SerialDescriptor) : Iterable<String> {
    override fun iterator(): Iterator<String> {
        return ElementNameIterator(source)
    }
}
