/*
 * Swipe-to-refresh listener that forwards each refresh gesture to its owner's refresh method.
 */
package talnolor

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class SwipeRefreshListener(@JvmField val owner: RefreshScreen) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        owner.refresh()
    }
}
