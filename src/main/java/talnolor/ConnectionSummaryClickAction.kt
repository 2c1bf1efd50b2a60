/*
 * Click callback that shows a fixed toast message through the stored context.
 */
package talnolor

import android.content.Context

class ConnectionSummaryClickAction(@JvmField val context: Context) : Function0<Unit> {
    override fun invoke() {
        Toasts.showToast(context, "ConnectionSummary clicked!")
    }
}
