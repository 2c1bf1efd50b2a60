/*
 * Shows an alert in the fragment's activity with the status title, the message passed through
 * TalnolorTextUtils.fromHtml, and an OK button; a null title or converted message becomes an empty
 * string.
 */
package talnolor

import de.talnolor.utils.TalnolorTextUtils
import de.talnolor.utils.Text
import de.talnolor.utils.concurrency.alert

class AddInfoAlertCoroutine(private val fragment: SupportButtonFragment, private val info: StatusTitle) {

    suspend fun invokeSuspend() {
        alert(fragment.requireActivity(), Text.FromString(info.title ?: ""), Text.FromString(TalnolorTextUtils.fromHtml(info.message) ?: ""), null, Text.FromResource(de.talnolor.android.R.string.haf_ok))
    }
}
