/*
 * Observer callback for the entitlement button. It shows the button with a click listener carrying
 * the emitted label, or hides it when the label is null or empty. A null button is ignored.
 */
package talnolor

import android.view.View
import android.widget.Button

internal class ButtonBinder(
    private val button: Button?,
    private val fragment: SupportButtonFragment,
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        val label = p1 as String?
        button?.let {
            if (label == null || label.isEmpty()) it.visibility =
                View.GONE
            else {
                it.visibility = View.VISIBLE
                it.setOnClickListener(
                    EntitlementClickListener(
                        fragment,
                        label
                    )
                )
            }
        }
    }
}
