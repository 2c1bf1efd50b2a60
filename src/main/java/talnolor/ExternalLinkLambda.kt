/*
 * Calls the handler with the link when invoked, and does nothing if the link is null.
 */
package talnolor

import de.talnolor.tariff.ExternalLink

class ExternalLinkLambda(val link: ExternalLink?, val linkHandler: Function1<ExternalLink, Unit>) : Function0<Unit> {

    override operator fun invoke() {
            if (link != null) {
                linkHandler(link)
            }
    }
}
