/*
 * Click handler that shows a toast naming the clicked test label's id.
 */
package talnolor

import android.content.Context

class TestLabelClickAction(
    val labelId: Int,
    val context: Context
) : () -> Unit {
    override fun invoke() {
        ToastHelper.showToast(context, "TestLabel $labelId clicked!")
    }
}
