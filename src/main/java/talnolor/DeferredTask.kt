/*
 * Runs one of two deferred UI jobs chosen by kind: moving accessibility focus to a map view's
 * focus view, or showing a cancelable GPS wait dialog for a position resolver. target is cast to
 * the type that kind implies, so a mismatched pair throws ClassCastException when run.
 */
package talnolor

import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import de.talnolor.common.R
import de.talnolor.maps.view.DefaultMapContent
import de.talnolor.utils.AppUtils
import de.talnolor.utils.CurrentPositionResolver

class DeferredTask(
    val kind: Int,
    val target: Any
) : Runnable {
    override fun run() {
        // Kind 0 selects the map-focus job; every other value, not only 1, selects the resolver
        // job.
        when (kind) {
            0 -> (target as DefaultMapContent).run {
                focusView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
                focusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
            }
            else -> (target as CurrentPositionResolver).run {
                // No dialog appears once a position is resolved or when showWaitDialog is false.
                if (positionResolved || !showWaitDialog) {
                    return
                }
                val runnable = ResolverUiRunnable(this)
                AppUtils.runOnUiThread(runnable)
                val dialog = WaitDialog(context)
                dialog.setTitle(R.string.haf_gps_wait_title)
                dialog.setMessageText(context.getText(R.string.haf_gps_wait_message))
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setOnCancelListener(WaitDialogCancelListener(this, dialog))
                dialog.show()
                waitDialog = dialog
            }
        }
    }

}
