/*
 * Filter predicate that accepts every selectable item by returning true.
 */
package talnolor

object AlwaysTrueFilter : (SelectableItem) -> Boolean {
    override fun invoke(item: SelectableItem) = true
}
