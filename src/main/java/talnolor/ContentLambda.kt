/*
 * Holds the slots and settings for one content layout and, when invoked inside composition,
 * forwards them to ContentLayout.
 */
package talnolor

import androidx.compose.runtime.Composable

class ContentLambda(
    val enabled: Boolean,
    val style: Int,
    val leadingContent: @Composable () -> Unit,
    val itemContent: @Composable (ContentPadding) -> Unit,
    val trailingContent: @Composable () -> Unit,
    val bottomContent: @Composable () -> Unit,
    val slotContent: @Composable (SnackbarHandler) -> Unit,
    val theme: ContentTheme
) {
    @Composable
    operator fun invoke() {
        ContentLayout(
            enabled,
            style,
            leadingContent,
            itemContent,
            { slotContent(theme.snackbarHandler) },
            trailingContent,
            bottomContent
        )
    }
}
