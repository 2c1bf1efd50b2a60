/*
 * Zero-argument callback that opens the filter dialog of its target fragment.
 */
package talnolor

class OverviewUpdateCallback(val target: ConnectionOverviewFragment) : Function0<Unit> {
    override fun invoke() {
        ConnectionOverviewFragment.showFilterDialog(this@OverviewUpdateCallback.target)
    }
}
