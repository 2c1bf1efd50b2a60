package talnolor

import android.content.DialogInterface

class RemindLaterClickListener(private val task: RatingReminderTask) : DialogInterface.OnClickListener {
    /**
     * Called when the user clicks remind later in the rating dialog.
     *
     * @param dialog The dialog.
     * @param i The clicked button.
     */
    override fun onClick(dialog: DialogInterface?, i: Int) {
        // Falls back to 0 days when the key is missing, null or not an integer. The date then
        // stays at CalendarDate(0).
        var remindDays = 0
        val nextDate = CalendarDate(0)
        val config = Preferences.current
        if (config.contains("SHOW_RATING_REMINDER_DAYS_LATER")) {
            config.getString("SHOW_RATING_REMINDER_DAYS_LATER")?.let {
                try {
                    remindDays = Integer.parseInt(it)
                } catch (ignored: Exception) {
                }
            }
        }
        // For example, "7" moves the date 7 days later. A negative number parses too and moves it
        // earlier.
        val nextRatingAppDate = nextDate.dateTime.plusDays(remindDays.toLong())
        nextDate.dateTime = nextRatingAppDate
        task.updateReminder(true, nextDate)
    }
}
