package talnolor

import android.content.DialogInterface

/**
 * ReminderOptionsListener is the custom OnClick Handler for the dialog-buttons
 * which stores the state of the enabled checkboxes and calls the ReminderOptions callback.
 */
class ReminderOptionsListener(
    val options: ReminderOptions,
    val pushEnabled: Boolean,
    val reminderEnabled: Boolean
) : DialogInterface.OnClickListener {

    /**
     * Only options that are both offered and have a checkbox are read and stored. Any other option
     * is reported as false.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        var pushEnabled = false
        var reminderEnabled = false
        val cPush = options.pushOption
        val reminderManager = options.storage

        if (cPush != null && this.pushEnabled) {
            pushEnabled = cPush.isChecked
            reminderManager.put("NavigateOptionPush", pushEnabled.toString())
        }
        val cReminder = options.reminderOption
        if (cReminder != null && this.reminderEnabled) {
            reminderEnabled = cReminder.isChecked
            reminderManager.put("NavigateOptionReminder", reminderEnabled.toString())
        }
        val callback = options.callback
        // The callback runs even when nothing was stored.
        callback?.onOptionsSet(pushEnabled, reminderEnabled)
    }
}
