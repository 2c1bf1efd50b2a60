/*
 * Accessibility delegate that shows a map view group to screen readers as one described, focusable
 * element until an accessibility click is performed on it. The constructor applies this collapsed
 * state. The first click action undoes it and sets clickDisabled. After that, the click action is
 * no longer advertised and is passed to the default handling.
 */
package talnolor

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.iterator
import de.talnolor.android.R
import java.lang.ref.WeakReference

class MapAccessibilityDelegate constructor(group: ViewGroup) : View.AccessibilityDelegate() {

    /**
     * Held weakly so the delegate does not keep the view group alive; each use skips the step if
     * the view is gone.
     */
    private val viewRef = WeakReference<View>(group)
    private var clickDisabled = false

    init {
        viewRef.get()?.let {
            applyAccessibility(it, true)
        }
    }

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        (if (clickDisabled) null else info)?.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK)
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        // Only the first click is consumed here; once the flag is set, later clicks fall through
        // to super.
        if (action == AccessibilityNodeInfo.ACTION_CLICK && !clickDisabled) {
            viewRef.get()?.let {
                applyAccessibility(it, false)
            }
            clickDisabled = true
            return true
        }
        return super.performAccessibilityAction(host, action, args);
    }

    companion object {

        fun applyAccessibility(view: View, enabled: Boolean) {
            view.contentDescription = if (enabled) view.context.resources.getString(R.string.haf_map_content_description) else null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                view.isScreenReaderFocusable = enabled
            else
                view.isFocusable = enabled
            (if (enabled) view else null)?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES

            (view as? ViewGroup)?.let {
                for (child in it) {
                    // Hiding descendants makes the group read as a single node, and AUTO lets its
                    // children be reached again.
                    child.importantForAccessibility = if (enabled) View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS else View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                }
            }
        }
    }
}
