package talnolor

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusTargetNode
import androidx.compose.ui.layout.BeyondBoundsLayout
import androidx.compose.ui.layout.ModifierLocalBeyondBoundsLayout
import androidx.compose.ui.node.Nodes
import androidx.compose.ui.node.nearestAncestor

/**
 * Runs [block] in the beyond bounds layout available to this focus target and returns its result,
 * or null if there is no such layout or the nearest ancestor focus target shares it.
 *
 * @param direction The [FocusDirection] in which focus search is performed.
 */
internal fun <T> FocusTargetNode.searchBeyondBounds(
    direction: FocusDirection,
    block: BeyondBoundsLayout.BeyondBoundsScope.() -> T?
): T? {
    // Skip the search if an ancestor focus target uses the same beyond bounds layout.
    nearestAncestor(Nodes.FocusTarget)?.let {
        // The ancestor's value is read in the ancestor's own scope and compared with this node's
        // value.
        if (with(it) { ModifierLocalBeyondBoundsLayout.current } == ModifierLocalBeyondBoundsLayout.current) return null
    }

    // Returns null when no beyond bounds layout is provided.
    return ModifierLocalBeyondBoundsLayout.current?.layout(
        when (direction) {
            FocusDirection.Up -> BeyondBoundsLayout.LayoutDirection.Above
            FocusDirection.Down -> BeyondBoundsLayout.LayoutDirection.Below
            FocusDirection.Left -> BeyondBoundsLayout.LayoutDirection.Left
            FocusDirection.Right -> BeyondBoundsLayout.LayoutDirection.Right
            // Next and Previous map to the layout's After and Before.
            FocusDirection.Next -> BeyondBoundsLayout.LayoutDirection.After
            FocusDirection.Previous -> BeyondBoundsLayout.LayoutDirection.Before
            else -> error("Unsupported direction for beyond bounds layout")
        },
        block
    )
}
