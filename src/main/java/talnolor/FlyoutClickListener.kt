/*
 * Routes a view click by kind. Kind 0 casts the owner to ConnectionHistoryFlyoutProvider and calls
 * onPickDestinationClicked. Any other kind casts it to FlyoutViewModel and hands the clicked view,
 * which must be non-null, to its click handler.
 */
package talnolor

import android.view.View

import de.talnolor.maps.flyout.ConnectionHistoryFlyoutProvider

private class FlyoutClickListener(val owner: h25, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val provider = owner as ConnectionHistoryFlyoutProvider
                provider.onPickDestinationClicked.invoke()
            }

            else -> {
                val viewModel = owner as FlyoutViewModel
                viewModel.clickHandler().handle(view!!)
            }
        }
    }
}
