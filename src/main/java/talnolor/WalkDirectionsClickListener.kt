/*
 * On a click it records a tracking event, stops the flyout provider's follow-position handler and
 * sends a fixed string to accessibility services.
 */
package talnolor

import android.content.Context
import android.view.View
import de.talnolor.android.R
import de.talnolor.maps.flyout.WalkDirectionsFlyoutProvider
import de.talnolor.tracking.Webbug

/**
 * OnClickListener that stops following the current position and announces this for accessibility.
 */
class WalkDirectionsClickListener(
    private val flyoutProvider: WalkDirectionsFlyoutProvider,
    private val anchorView: View,
    private val context: Context
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Webbug.trackEvent("mapflyout-quickwalk-followmode-disabled")
        flyoutProvider.followCurrentPositionHandler.stop()
        val text = context.getText(
            R.string.haf_quick_walk_follow_ended_content_description
        )
        // The clicked view v is ignored, and the announcement always comes from anchorView.
        anchorView.announceForAccessibility(text)
    }
}
