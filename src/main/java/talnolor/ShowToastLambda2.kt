/*
 * Shows the given text as a toast in the fragment's context; requireContext throws when the
 * fragment is not attached.
 */
package talnolor

import de.talnolor.utils.UiUtils

class ShowToastLambda2(val fragment: MessageFragment) : (CharSequence) -> Unit {
    override fun invoke(text: CharSequence) {
        UiUtils.showToast(fragment.requireContext(), text)
    }
}
