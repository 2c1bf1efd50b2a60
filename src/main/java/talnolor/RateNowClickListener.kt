package talnolor

import android.content.DialogInterface
import de.talnolor.utils.AppUtils

class RateNowClickListener(private val context: BaseActivity, private val task: RatingReminderTask) : DialogInterface.OnClickListener {
    /**
     * Called when the user clicks rate now in the rating dialog.
     *
     * @param dialog The dialog.
     * @param i The clicked button.
     */
    override fun onClick(dialog: DialogInterface?, i: Int) {
        // Opens the store listing for this app's own package.
        val appPackageName = context.packageName
        AppUtils.openPlayStoreForApp(context, appPackageName, true)
        // The reminder is turned off just as when the user declines.
        task.updateReminder(false, null)
    }
}
