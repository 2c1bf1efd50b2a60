package talnolor

import androidx.appcompat.app.AlertDialog

/**
 * A helper class to dismiss the rating dialog when the task is canceled.
 *
 * @param dialog The dialog to dismiss.
 */
class DialogDismissHandler(private val dialog: AlertDialog) : (Throwable?) -> Unit {
    /**
     * Dismiss the dialog when the task is canceled.
     *
     * @param cause The cause of the cancellation.
     */
    override fun invoke(cause: Throwable?) {
        // Runs for any cancellation cause. The cause is not inspected.
        dialog.dismiss()
    }
}
