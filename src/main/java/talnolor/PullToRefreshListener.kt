/*
 * Forwards each swipe-to-refresh gesture to the refresh call of the fragment's view model.
 */
package talnolor

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class PullToRefreshListener(val fragment: SwipeRefreshFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.viewModel().refresh()
    }
}
