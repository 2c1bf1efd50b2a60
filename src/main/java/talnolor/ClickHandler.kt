/*
 * Passes a click to the adapter's listener, if one is set, with the bound view model.
 */
package talnolor

import android.view.View

class ClickHandler(private val owner: KidsNavigateAdapter, private val viewModel: NavigateViewModel) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.listener?.onNavigate(viewModel)
    }
}
