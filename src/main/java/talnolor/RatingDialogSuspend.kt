package talnolor

import androidx.appcompat.app.AlertDialog
import de.talnolor.android.R
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A helper class to show a rating dialog.
 *
 * @param activity The activity to show the dialog in.
 * @param task The task that is informed about the user's choice.
 */
class RatingDialogSuspend(
        private val activity: BaseActivity,
        private val task: RatingReminderTask) {

    /**
     * Shows the dialog and suspends until it is dismissed; cancellation dismisses the dialog.
     */
    suspend fun invokeSuspend() = suspendCancellableCoroutine<Unit> { cancellableContinuation ->
        val builder = AlertDialog.Builder(activity)
        // The title and the message both take the app name as their format argument.
        val title = activity.getString(R.string.haf_rate_app_title, activity.getString(R.string.haf_app_name))
        val message = activity.getString(R.string.haf_rate_app_message, activity.getString(R.string.haf_app_name))
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setNegativeButton(R.string.haf_rate_app_no, NoClickListener(task))
        builder.setNeutralButton(R.string.haf_rate_app_remind, RemindLaterClickListener(task))
        builder.setPositiveButton(R.string.haf_rate_app_yes, RateNowClickListener(activity, task))
        // AlertDialog buttons dismiss the dialog after their listener runs, so every choice ends
        // up resuming the coroutine here.
        builder.setOnDismissListener(DialogDismissListener(cancellableContinuation));
        val dialog = builder.show()
        // Registered after show so the handler holds the shown dialog. On cancellation it
        // dismisses the dialog, which also fires the dismiss listener.
        cancellableContinuation.invokeOnCancellation(DialogDismissHandler(dialog))
    }
}
