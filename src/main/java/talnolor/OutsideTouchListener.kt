/*
 * Touch listener for a Dialog2 that uses the dialog's isTouchInside test against two anchor views.
 * Touches inside either anchor are consumed, and all other events fall through to performClick.
 */
package talnolor

import android.view.MotionEvent
import android.view.View

class OutsideTouchListener(
    private val dialog: Dialog2,
    private val anchorView: View,
    private val secondaryAnchorView: View
) : View.OnTouchListener {

    // Dismisses the dialog on a touch down outside both anchor views.
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (dialog.isTouchInside(
                    anchorView,
                    event
                ) || dialog.isTouchInside(secondaryAnchorView, event)
            ) {
                // Returning true consumes the down event, so performClick is skipped and the
                // dialog stays open.
                return true
            }

            dialog.dismiss()
        }

        // Reached for every non-down event and for outside down events after dismissal. The click
        // result becomes the return value.
        return view.performClick()
    }
}
