/*
 * Demo-screen widget that exposes editable parameters and renders a HomescreenWidget from their
 * current values. The parameters are the map variant, filter count, disabled text, disabled button
 * label and maximize flag. Each value is read when the content lambda is composed, so changing a
 * parameter re-renders the widget.
 */
package talnolor

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentManager

class MapWidgetDemo(val fragmentManager: FragmentManager) : DemoScreenWidget() {

    val variant = enumParameter("variant", MapVariant.DEFAULT)
    val mapFilterCount = intParameter("mapFilterCount", 0, 10)
    val disabledText = textParameter("disabledText")
    val disabledButtonLabel = textParameter("disabledButtonLabel")
    val hasMaximizeButton = booleanParameter("hasMaximizeButton")
    override val widgetName = "WidgetMap"

    init {
        addDescription("On DemoScreen the DEFAULT map context is used, because not every app has a HOMESCREEN context.")
    }

    /**
     * Builds one label per filter count: 0 makes the range 1..0 empty, so there are no labels,
     * while 3 gives TestLabel 1 to 3, each click action carrying its index. The disabled-button
     * and maximize handlers are passed only when a label is set or the flag is true; otherwise
     * they are null.
     */
    override val content: @Composable () -> Unit
        get() = {
            val context = LocalContext.current
            val index = mapFilterCount.current
            val labels = (1..index).map { MapLabel(null, "TestLabel $it", null, null, LabelClickAction(it, context)) }
            HomescreenWidget(
                variant = variant.current,
                fragmentManager = fragmentManager,
                mapContext = "default",
                labels = labels,
                disabledText = disabledText.current,
                disabledButtonLabel = disabledButtonLabel.current,
                onDisabledButtonClick = if (disabledButtonLabel.current != null) DisabledButtonClickAction(context) else null,
                onMaximizeClick = if (hasMaximizeButton.current) MaximizeClickAction(context) else null
            )
        }
}
