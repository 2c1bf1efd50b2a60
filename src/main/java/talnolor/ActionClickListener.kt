/*
 * Handles a view click according to version. For 0, it walks from an EmergencyContactItem through
 * its click handler and adapter listener to an activity, then tries to send that activity's
 * message by SMS to the contact's phone number. A dialog is shown when sending fails. Any other
 * version dismisses an EmergencyBottomSheet.
 */
package talnolor

import android.view.View
import androidx.appcompat.app.AlertDialog
import de.talnolor.android.R
import de.talnolor.utils.AppUtils

/** Click listener whose action is selected by [version]: 0 sends an SMS to an emergency contact, else the bottom sheet is dismissed. */
class ActionClickListener(
    val version: Int,
    val viewModel: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (version) {
            0 -> {
                // With version 0, viewModel must be an EmergencyContactItem or this cast throws.
                val emergencyTel = viewModel as EmergencyContactItem
                val binding = emergencyTel.listener
                // A null listener, or a null adapter listener below, makes the click do nothing.
                if (binding != null) {
                    val number = emergencyTel.contact.getPhoneNumber()
                    val factory = (binding as EmergencyContactItemClickHandler).adapter.listener
                    if (factory != null) {
                        val bindingHolderVM = (factory as EmergencyContactsListener).activity
                        // A null message is sent as an empty string, and the dialog appears only
                        // when sendSMS returns false.
                        if (!AppUtils.sendSMS(
                                bindingHolderVM,
                                bindingHolderVM.viewModel.message.value?.toString() ?: "",
                                number
                            )
                        ) {
                            val title = R.string.haf_emergency_no_sms_app
                            AlertDialog.Builder(bindingHolderVM)
                                .e(R.string.haf_emergency_not_possible)
                                .b(title)
                                .d(R.string.haf_ok, null)
                                .g()
                        }
                    }
                }
            }
            else -> {
                // Any nonzero version expects an EmergencyBottomSheet here.
                val c = viewModel as EmergencyBottomSheet
                c.dismiss()
            }
        }
    }
}
