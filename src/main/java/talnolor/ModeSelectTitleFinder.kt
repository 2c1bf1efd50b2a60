/*
 * Looks up the mode-select title TextView inside the given view each time it is invoked. It
 * returns null when the view holds no such id.
 */
package talnolor

import android.view.View
import android.widget.TextView
import de.talnolor.android.R

internal class ModeSelectTitleFinder(
    private val view: View
) : () -> TextView? {
    override fun invoke(): TextView? =
        view.findViewById(R.id.text_map_overlay_mode_select_title)
}
