package talnolor

import android.content.DialogInterface

/**
 * Declining turns the reminder off and leaves no next date.
 */
class NoClickListener(private val task: RatingReminderTask) : DialogInterface.OnClickListener {
    /**
     * Called when the user clicks no in the rating dialog.
     *
     * @param dialog The dialog.
     * @param i The clicked button.
     */
    override fun onClick(dialog: DialogInterface?, i: Int) {
        task.updateReminder(false, null)
    }
}
