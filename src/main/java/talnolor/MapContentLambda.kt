/*
 * Builds a Scaffold whose snackbar host and body come from lambda classes made from the given
 * theme and snackbar handler.
 */
package talnolor

import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable

class MapContentLambda(
    private val theme: ComposeScreenFragment,
    private val mapState: SnackbarHandler
) {
    @Composable
    operator fun invoke() {
        Scaffold(
            snackbarHost = { SnackbarHostLambda(theme, mapState)(it) },
            content = { ScaffoldContentLambda(theme)(it) }
        )
    }

}
