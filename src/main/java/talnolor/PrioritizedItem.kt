/*
 * Items compare only by priority, and subclasses cannot change that ordering.
 */
package talnolor

open class PrioritizedItem(val priority: Priority) : Comparable<PrioritizedItem> {
    final override fun compareTo(other: PrioritizedItem): Int {
        return priority.compareTo(other.priority)
    }
}
