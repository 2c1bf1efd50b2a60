/*
 * Lazy sequence of at most count elements from the wrapped sequence; count must be non-negative.
 */
package talnolor

class TakeSequence<T>(val sequence: Sequence<T>, val count: Int) : Sequence<T>, TakeableSequence<T> {

    init {
        require(this.count >= 0) {
            "count must be non-negative, but was $count."
        }
    }

    override fun take(n: Int): Sequence<T> {
        // A limit at or above count cannot lengthen the sequence, so this same sequence is
        // returned.
        return if (n >= count) this else TakeSequence(sequence, n)
    }

    public override fun iterator() : Iterator<T> = object : Iterator<T> {

        // Each iterator has its own counter and source iterator.
        private var left = count
        private val iterator = sequence.iterator()

        override fun hasNext(): Boolean {
            return left > 0 && iterator.hasNext()
        }

        override fun next(): T {
            if (left == 0) {
                throw NoSuchElementException()
            }
            left--
            return iterator.next()
        }
    }
}
