/*
 * Dialog fragment that shows Compose content inside AppTheme on a ComposeView, in place of an
 * inflated layout.
 */
package talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import de.talnolor.style.AppTheme

class ComposeFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because DialogFragment reads it later, when it creates the
        // dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(nk9.a.a)
            setContent {
                AppTheme {
                    // The content receives the hosting ComposeView itself.
                    ComposeFragmentContent(this@apply)
                }
            }
        }
    }
}
