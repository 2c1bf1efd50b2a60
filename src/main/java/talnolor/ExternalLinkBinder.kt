/*
 * Function object that, for each external link it receives, gives the button a new
 * TariffLinkClickListener built from the screen and that link.
 */
package talnolor

import android.widget.Button
import de.talnolor.tariff.ExternalLink
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen

class ExternalLinkBinder(val button : Button, val screen : ConnectionDetailsScreen) : (ExternalLink) -> Unit {

    override fun invoke(link : ExternalLink) {
        // Each call replaces any earlier listener, so the button keeps only the latest link.
        button.setOnClickListener(TariffLinkClickListener(screen, link))
    }
}
