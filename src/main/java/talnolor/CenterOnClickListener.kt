/*
 * Click handler that resets the route details fragment's map state through MapViewModelHelper, but
 * only when the constructor flag is set.
 */
package talnolor

import android.view.View
import de.talnolor.map.viewmodel.MapViewModelHelper

public class CenterOnClickListener(val owner: RouteDetailsFragment, val centerOnClick: Boolean) : View.OnClickListener {

    public override fun onClick(view: View?) {
        val owner = owner
        if (centerOnClick) MapViewModelHelper.reset(owner.viewModel.mapState)
    }

}
