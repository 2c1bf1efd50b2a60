/*
 * Chooses which action buttons to show under a connection's details and draws them through
 * ActionButtonsContent with fixed padding. A usable external link becomes the primary button, and
 * start-navigation becomes the secondary button only when tariffs are supported. Without a link,
 * start-navigation is the only button and is primary. When there is neither a link nor tariff
 * support, nothing is drawn.
 */
package talnolor

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.talnolor.android.R
import de.talnolor.tariff.ExternalLink
import de.talnolor.utils.getIcon

@Composable
fun ActionButtons(
    connection: Connection?,
    externalLink: ExternalLink?,
    onExternalLinkClicked: (externalLink: ExternalLink?) -> Unit,
    onStartNavigationClicked: (connection: Connection?) -> Unit,
    withTariffs: Boolean = TariffSupport.current() != null,
) {
    val hasExternalLink = externalLink.isNotNullOrEmpty()
    // Both conditions false means no buttons at all: for example, withTariffs false with a null or
    // empty link skips the whole block.
    if (withTariffs || hasExternalLink) {
        val primary: PrimaryActionButton?
        val secondary: SecondaryActionButton?
        if (hasExternalLink) {
            primary = PrimaryActionButton(
                externalLink?.getIcon(LocalContext.current),
                externalLink?.text,
                onClick = { onExternalLinkClicked(externalLink) }
            )
            // With tariffs off, the link button stands alone and no navigation entry is offered.
            secondary = if (withTariffs) {
                SecondaryActionButton(
                    iconRes = painterResource(R.drawable.nxt_navigate),
                    text = stringResource(
                        R.string.nxt_connection_details_button_start_navigation
                    ),
                    onClick = {
                        onStartNavigationClicked(connection)
                    }
                )
            } else {
                null
            }
        } else {
            // Tariffs must be on to get here, because the outer check already failed the link
            // case.
            primary = PrimaryActionButton(
                text = stringResource(R.string.nxt_connection_details_button_start_navigation),
                iconRes = painterResource(R.drawable.nxt_navigate),
                onClick = {
                    onStartNavigationClicked(connection)
                }
            )
            secondary = null
        }
        ActionButtonsContent(
            padding = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            primary = primary,
            secondary = secondary,
        )
    }
}
