/*
 * A TreeSet ordered by an ItemComparator, which is cast unchecked to the element's comparator
 * type.
 */
package talnolor

import java.util.Comparator
import java.util.TreeSet

@Suppress("UNCHECKED_CAST")
internal class ComparatorTreeSet<E>(comparator: ItemComparator) : TreeSet<E>(comparator as Comparator<in E>)
