package talnolor

import android.content.DialogInterface
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class DialogDismissListener(private val cont: CancellableContinuation<Unit>) : DialogInterface.OnDismissListener {
    /**
     * Called when the dialog is dismissed; resumes the waiting coroutine.
     *
     * @param dialog The dialog.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        // Runs on every dismissal, whether from a button or from cancellation, and resumes
        // invokeSuspend.
        cont.resume(Unit)
    }
}
