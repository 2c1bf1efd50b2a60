/*
 * Line view model for a journey that draws its line with a gap when the journey is cancelled.
 */
package talnolor

import de.talnolor.ui.view.perl.PerlView
import de.talnolor.utils.StyledLineResourceProvider

public class JourneyLineViewModel(val journey: Journey, resourceProvider: StyledLineResourceProvider):LineViewModel(resourceProvider) {

    override fun updateState() {
        super.updateState()
        // Any status other than CANCEL gets no line style.
        setLineStyle(if (journey.status == JourneyStatus.CANCEL) PerlView.LineStyle.GAP else PerlView.LineStyle.NONE)
    }

    override val layoutType: Int
        get() = 3

}
