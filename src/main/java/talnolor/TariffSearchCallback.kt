/*
 * Handles the outcome of a tariff search request. Errors become a long toast, and results open a
 * TariffListScreen through the dismissable. The context and fragment are held weakly, so either
 * may be gone when a callback arrives, and showError then shows nothing. forceClearStack must be
 * set before openTariffList runs, because it is copied into the screen's arguments there.
 */
package talnolor

import android.content.Context
import android.os.Bundle
import android.widget.Toast

import de.talnolor.tariff.TariffListScreen
import de.talnolor.utils.ErrorMessageFormatter
import de.talnolor.utils.UiUtils

import java.lang.ref.WeakReference

class TariffSearchCallback(context: Context, val dismissable: Dismissable, val modal: Boolean, fragment: BaseFragment) : TariffSearchRequest.Callback {

    val contextRef = WeakReference(context) // Referenz auf den Context
    val fragmentRef = WeakReference(fragment) // Referenz auf Fragment

    /**
     * Defaults to false. Only the five-argument constructor sets it, after the primary constructor
     * has run.
     */
    var forceClearStack: Boolean = false

    constructor(context: Context, dismissable: Dismissable, modal: Boolean, fragment: BaseFragment, forceClearStack: Boolean) : this(
        context,
        dismissable,
        modal,
        fragment
    ) {
        this.forceClearStack = forceClearStack
    }

    override fun showError(error: RequestError) {
        // If the context has been collected, the method returns without a toast.
        val context = contextRef.get() ?: return
        val fragment = fragmentRef.get()
        // A collected or invisible fragment also suppresses the toast.
        if (fragment?.isVisible == true) {
            UiUtils.showToast(
                context,
                ErrorMessageFormatter.formatErrorForOutput(context, error, null),
                Toast.LENGTH_LONG
            )
        }
    }

    override fun openTariffList(tariffSearchRequestParams: TariffSearchRequestParams) {
        // The bundle takes the search params plus modal and forceClearStack as they are at call
        // time.
        val bundle = Bundle().apply {
            putParcelable("de.talnolor.tariff.TariffListScreen.EXTRA_TRF_SEARCH_PARAMS", tariffSearchRequestParams)
            putBoolean("de.talnolor.tariff.TariffListScreen.EXTRA_MODAL", modal)
            putBoolean("de.talnolor.tariff.TariffListScreen.EXTRA_FORCE_CLEAR_STACK", forceClearStack)
        }
        dismissable.showScreen(
            TariffListScreen().apply {
                arguments = bundle
            },
            null,
            if (modal || forceClearStack) 12 else 7
        )
    }
}
