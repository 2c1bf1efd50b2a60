/*
 * Base fragment whose view is a ComposeView that draws a screen inside AppTheme. Subclasses supply
 * Content and may override NavigationBarTop and snackbarMessages. One remembered SnackbarHandler
 * is shared between the collector of those messages and the SnackbarHost that shows them. The app
 * bar is hidden when the screen is shown.
 */
package talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

abstract class ComposeScreenFragment : BaseFragment() {

    @JvmField
    val navigationBarTopState = NavigationBarTopState()

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val composeView = ComposeView(requireContext())
        // Ties the composition to the view tree's lifecycle, so it is disposed when the fragment's
        // view is destroyed, not when the fragment itself is.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            // remember keeps one handler across recompositions, so the collector and the host
            // always use the same instance.
            val snackbarHandler = remember {
                SnackbarHandler()
            }
            AppTheme {
                ScreenContent(snackbarHandler)
            }
        }
        return composeView
    }

    override fun hidesAppBarOnShow(): Boolean {
        return true
    }

    @Composable
    open fun NavigationBarTop(navigationBarTopState: NavigationBarTopState) {
    }

    /**
     * The default null means the effect collects nothing and no snackbar is ever shown.
     */
    open fun snackbarMessages(): Flow<SnackbarMessage>? {
        return null
    }

    @Composable
    abstract fun Content(topPadding: Float, bottomPadding: Float)

    // Runs the lifecycle-bound effect of the screen and shows its top bar, its content below
    // the bar, and its snackbar host
    @Composable
    private fun ScreenContent(snackbarHandler: SnackbarHandler) {
        val lifecycle = LocalLifecycleOwner.current.lifecycle
        // The effect starts once per composition. repeatOnLifecycle cancels collection below
        // STARTED and starts it again on each return to STARTED, calling snackbarMessages() again
        // each time.
        LaunchedEffect(Unit) {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                snackbarMessages()?.collect { snackbarHandler.show(it) }
            }
        }
        Column {
            NavigationBarTop(navigationBarTopState)
            // Both paddings are always passed as zero.
            Content(0f, 0f)
        }
        // Placed outside the Column, so it is not stacked below the content.
        SnackbarHost(snackbarHandler = snackbarHandler)
    }
}
