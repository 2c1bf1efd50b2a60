/*
 * Defines a component that draws the OverviewScreen top bar from settings read out of composition
 * locals: title, variant, background, and flags for a start icon, two end icons and extra content.
 * Content reads every setting inside one restart group. It turns each enabled icon flag into a
 * painter, a label and a click handler that shows a toast, and passes all of it to OverviewScreen
 * together with the caller's search text and callback. The restart scope recorded at the end lets
 * the runtime call Content again with the same search arguments.
 */
package talnolor

import android.content.Context
import android.widget.Toast

import androidx.compose.ui.platform.LocalContext

import de.talnolor.android.nxtcomponents.R

object NavigationBarTopComponent : ComponentBase() {
    const val COMPONENT_NAME = "NavigationBarTop"
    /**
     * Without a provided value this falls back to a one-element list holding
     * OverviewVariant.DEFAULT.
     */
    val variantsKey: CompositionLocalKey<OverviewVariant> =
        listKey("Variants", CollectionUtil.singletonList(OverviewVariant.DEFAULT))
    val titleKey: CompositionLocalKey<String> = stringKey("Title")
    val backgroundKey: CompositionLocalKey<Boolean> = booleanKey("Background")
    val startIconKey: CompositionLocalKey<Boolean> = booleanKey("StartIcon")
    val endIcon1Key: CompositionLocalKey<Boolean> = booleanKey("EndIcon1")
    val endIcon2Key: CompositionLocalKey<Boolean> = booleanKey("EndIcon2")
    /**
     * It is read inverted: true hides the extra content slot.
     */
    val noExtraContentKey: CompositionLocalKey<Boolean> = booleanKey("NoExtraContent")

    override fun getComponentName(): String = COMPONENT_NAME

    fun Content(
        inputSearchString: String,
        onSearchValueChanged: (String) -> Unit,
        composer: UiComposer,
        changed: Int
    ) {
        val restartComposer = composer.startRestartGroup(-1195804999)
        val context = restartComposer.consume(LocalContext) as Context
        val startIcon = startIconKey.current(restartComposer)
        val endIcon1 = endIcon1Key.current(restartComposer)
        val endIcon2 = endIcon2Key.current(restartComposer)
        val showExtraContent = !noExtraContentKey.current(restartComposer)
        val variant = variantsKey.current(restartComposer)
        val title = titleKey.current(restartComposer)
        val background = backgroundKey.current(restartComposer)
        // Each painter lookup sits in its own replaceable group with a fixed key. The group is
        // opened and closed whether or not the icon is enabled, so the group structure is the same
        // for both flag values.
        restartComposer.startReplaceableGroup(-1407885954)
        val startIconPainter =
            if (startIcon) PainterResources.painterResource(R.drawable.nxt_info, restartComposer) else null
        restartComposer.end(false)
        // A disabled icon gives null for its painter, its text and its click handler alike.
        val startIconText = if (startIcon) "StartIconText" else null
        // Duration 0 is Toast.LENGTH_SHORT.
        val onStartIconClick: (() -> Unit)? =
            if (startIcon) ({ Toast.makeText(context, "StartIconClick", 0).show() }) else null
        restartComposer.startReplaceableGroup(-1407885613)
        val endIcon1Painter =
            if (endIcon1) PainterResources.painterResource(R.drawable.nxt_reset, restartComposer) else null
        restartComposer.end(false)
        val endIcon1Text = if (endIcon1) "EndIcon1Text" else null
        val onEndIcon1Click: (() -> Unit)? =
            if (endIcon1) ({ Toast.makeText(context, "EndIcon1Click", 0).show() }) else null
        restartComposer.startReplaceableGroup(-1407885290)
        val endIcon2Painter =
            if (endIcon2) PainterResources.painterResource(R.drawable.nxt_account, restartComposer) else null
        restartComposer.end(false)
        val endIcon2Text = if (endIcon2) "EndIcon2Text" else null
        val onEndIcon2Click: (() -> Unit)? =
            if (endIcon2) ({ Toast.makeText(context, "EndIcon2Click", 0).show() }) else null
        // When noExtraContent is true this is null, so OverviewScreen gets no extra content.
        val extraContent = if (showExtraContent) NavigationBarTopLambdas.extraContent else null
        // Shifting by 15 moves the caller's bits at masks 0xE and 0x70 to 0x70000 and 0x380000.
        // Only those two ranges are forwarded, at the positions of the inputSearchString and
        // onSearchValueChanged arguments in OverviewScreen's second change-flag argument.
        val shiftedChanged = changed shl 15
        OverviewScreen(
            variant, null, title, startIconPainter, endIcon1Painter, endIcon2Painter,
            startIconText, endIcon1Text, endIcon2Text, onStartIconClick, onEndIcon1Click, onEndIcon2Click,
            background, null, extraContent, inputSearchString, onSearchValueChanged, restartComposer, 299008,
            (0x70000 and shiftedChanged) or (shiftedChanged and 0x380000), 8194
        )
        val scope = restartComposer.endRestartGroup()
        // When endRestartGroup returns null, no rerun block is stored. The rerun passes changed
        // with its lowest bit set.
        if (scope != null) {
            // Recomposition runs this content again with the same arguments.
            scope.updateBlock = { nextComposer: UiComposer, _: Int ->
                Content(inputSearchString, onSearchValueChanged, nextComposer, ChangedFlags.update(changed or 1))
            }
        }
    }
}
