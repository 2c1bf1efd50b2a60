/*
 * Perl-view model for a connection section that draws both line halves in the section's own style
 * and shows no marker; getLayoutType returns a fixed 6.
 */
package talnolor

import de.talnolor.ui.view.perl.PerlView
import de.talnolor.utils.StyledLineResourceProvider

class IncompleteConnectionAccessor(val section: ConnectionPart, val resourceProvider: StyledLineResourceProvider) : PerlViewModel() {

    override fun updateLineStyle() {
        val lineStyle = section.getStyledLine().lineStyle
        upperLineStyle.setValue(lineStyle)
        lowerLineStyle.setValue(lineStyle)
        // One colour from the resource provider fills both line backgrounds and the marker
        // background.
        val lineBackgroundColor = resourceProvider.getLineBackgroundColor()
        upperLineBackgroundColor.setValue(lineBackgroundColor)
        lowerLineBackgroundColor.setValue(lineBackgroundColor)
        markerBackgroundColor.setValue(lineBackgroundColor)
        setMarkerType(PerlView.MarkerType.NONE)
    }

    override fun getLayoutType(): Int = 6
}
