/*
 * Iterates the slots of one group after its start slot, and fails if the store's version has
 * changed.
 */
package talnolor

import java.util.ConcurrentModificationException

class TableIterable(
    val startIndex: Int,
    val modCount: Int,
    val table: SlotStore
) : Iterable<Any> {

    override fun iterator(): Iterator<Any> {
        // The version is checked only when the iterator is created.
        if (table.version != modCount) throw ConcurrentModificationException()
        val tableIndex = startIndex + 1
        return SlotRangeIterator(tableIndex, startIndex + SlotStoreUtils.groupSize(table.groups, startIndex), table)
    }
}
