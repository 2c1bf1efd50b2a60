/*
 * When invoked, looks up the map overlay mode preview ImageView inside the given view and returns
 * null if no such view is found.
 */
package talnolor

import android.view.View
import android.widget.ImageView

class ImageViewFinder(private val view: View) : Function0<ImageView?> {
    override fun invoke(): ImageView? {
        return view.findViewById<ImageView?>(de.talnolor.android.R.id.image_map_overlay_mode_select_preview)
    }
}
