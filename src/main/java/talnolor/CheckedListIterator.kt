/*
 * Iterates a ModCountList in both directions and throws ConcurrentModificationException when the
 * list's mod count differs from the value captured at construction or after the iterator's own
 * add, remove or set.
 */
package talnolor

import java.util.ConcurrentModificationException

/**
 * ListIterator über eine [ModCountList], der gleichzeitige Änderungen der Liste erkennt.
 */
class CheckedListIterator<T>(private val list: ModCountList<T>, startIndex: Int) :
    MutableListIterator<T> {
    /**
     * Holds the index of the element just before the cursor, so startIndex 0 gives -1, hasPrevious
     * false and nextIndex 0.
     */
    private var index = startIndex - 1

    /** Index of the element that remove and set act on. */
    private var lastRet = index
    private var expectedModCount: Int

    init {
        expectedModCount = this.list.modCount()
    }

    private fun checkForComodification() {
        if (list.modCount() != expectedModCount) {
            throw ConcurrentModificationException()
        }
    }

    override fun add(element: T) {
        checkForComodification()
        list.add(index + 1, element)
        index++
        lastRet = index
        expectedModCount = list.modCount()
    }

    override fun hasNext() = index < list.size - 1

    override fun hasPrevious() = index >= 0

    override fun next(): T {
        checkForComodification()

        @Suppress("NAME_SHADOWING") val index = index + 1
        ListUtils.checkElementIndex(index, list.size)
        return list.get(index).also {
            this.index = index
            lastRet = index
        }
    }

    override fun nextIndex() = index + 1

    override fun previous(): T {
        checkForComodification()
        // Returns the element at index and then moves the cursor left, so previous right after
        // next at 0 returns that same element and leaves index at -1.
        ListUtils.checkElementIndex(index, list.size)
        return list[index].also {
            lastRet = index
            index--
        }
    }

    override fun previousIndex() = index

    override fun remove() {
        checkForComodification()

        list.removeAt(lastRet)
        // Removing an element at or before the cursor shifts the later elements left, so the
        // cursor moves with them.
        if (lastRet <= index) index--
        lastRet = index
        expectedModCount = list.modCount()
    }

    override fun set(value: T) {
        checkForComodification()

        list.set(lastRet, value)
        expectedModCount = list.modCount()
    }
}
