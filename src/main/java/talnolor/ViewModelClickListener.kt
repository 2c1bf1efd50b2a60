/*
 * Each click dispatches the view model's action as read at click time.
 */
package talnolor

import android.view.View

class ViewModelClickListener(val viewModel: ActionViewModel) : View.OnClickListener {
    override fun onClick(view: View) {
        ActionDispatcher.dispatch(viewModel.action)
    }
}
