/*
 * Runnable that gives the wrapped view accessibility focus when it runs, so the request can be
 * posted for later.
 */
package talnolor

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class AccessibilityFocusRunnable(private val view: View) : Runnable {
        override fun run() {
            view.performAccessibilityAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS, null)
            // Focus is requested first, so the focused event reports the new state.
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }
