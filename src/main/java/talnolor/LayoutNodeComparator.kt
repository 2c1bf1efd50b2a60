/*
 * Orders nodes by field s from highest to lowest and breaks ties by ascending hash code. One
 * shared instance is exposed.
 */
package talnolor

import androidx.compose.ui.node.e
import java.util.Comparator

class LayoutNodeComparator: Comparator<e> {

    override fun compare(a: e, b: e): Int {
        // Comparing b with a, rather than a with b, reverses the natural order of s.
        val zComparison = b.s.compareTo(a.s)

        return if (zComparison != 0) {
            zComparison
        } else {
            a.hashCode().compareTo(b.hashCode())
        }
    }

    companion object {
        @JvmField
        val instance = LayoutNodeComparator()
    }

}
