/*
 * Walks a ViewGroup's children by index, rereading childCount on each hasNext so that calls to
 * remove() keep the walk consistent.
 */
package talnolor

import android.view.View
import android.view.ViewGroup

class ChildViewIterator(
    private val group: ViewGroup,
) : MutableIterator<View> {
    private var index = 0
    override fun hasNext(): Boolean {
        return index < group.childCount
    }

    override fun next(): View {
        return group.getChildAt(index++) ?: throw IndexOutOfBoundsException()
    }

    override fun remove() {
        // Decrements first so the child returned by the latest next() is removed and the following
        // child is not skipped.
        group.removeViewAt(--index)
    }
}
