/*
 * Finishes linked set builders and creates sets from varargs.
 */
package talnolor

import android.content.Context
import java.util.Collections

object SetBuilders {
    var context: Context? = null
    var flag: Boolean? = null

    /**
     * Marks the backing read-only. An empty builder is dropped in favour of the shared EMPTY
     * instance.
     */
    fun finishBuilder(builder: LinkedSetBuilder): LinkedSetBuilder {
        val backing = builder.backing
        backing.checkIsMutable()
        backing.isReadOnly = true
        if (backing.length > 0) {
            return builder
        } else {
            return LinkedSetBuilder.EMPTY
        }
    }

    fun <T> setOfElements(vararg elements: T): Set<T> {
        // The presized LinkedHashSet keeps first-seen order and drops repeats, so the elements 1,
        // 2, 1 give [1, 2].
        return elements.toCollection(LinkedHashSet(CollectionSizes.mapCapacity(elements.size)))
    }

    fun <T> singletonSet(element: T): Set<T> = Collections.singleton(element)

    fun <T> setOfNonEmpty(vararg elements: T): Set<T> = elements.toSet()
}
