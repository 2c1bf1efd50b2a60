/*
 * Click handler that opens a WebViewFragment through the owner's navigation controller. It passes
 * the URL and the button's label as title and asks for a result under a fixed request code.
 */
package talnolor

import android.os.Bundle
import android.view.View
import android.widget.Button

public class WebViewClickListener(
    private val url: String,
    private val titleView: Button,
    private val owner: SupportButtonFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        val navController = owner.findNavController()

        val args = Bundle().apply {
            putString("de.talnolor.framework.WebViewScreen.URL", url)
            // The label is read at click time, so a change to the button text after construction
            // is still picked up.
            putString("de.talnolor.framework.WebViewScreen.TITLE", titleView.text.toString())
        }

        val webViewFragment = WebViewFragment().apply { arguments = args }

        navController.navigateForResult(webViewFragment, WEB_VIEW_REQUEST_CODE)
    }

    private companion object {
        /**
         * Request code that identifies this web-view screen's result to the caller.
         */
        private const val WEB_VIEW_REQUEST_CODE: Int = 7
    }
}
