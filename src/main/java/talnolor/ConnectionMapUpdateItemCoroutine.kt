/*
 * Resolves the icon of a ConnectionSection with resolveSectionIcon and returns a copy carrying it;
 * other connection parts are returned unchanged.
 */
package talnolor

import de.talnolor.ui.planner.screen.ConnectionDetailsScreen

class ConnectionMapUpdateItemCoroutine(private val item: ConnectionPart, private val screen: ConnectionDetailsScreen) {

    suspend fun invokeSuspend(): ConnectionPart {
        val item = item
        return if (item is ConnectionSection) {
            val icon = item.icon
            val treeIcon = resolveSectionIcon(icon, screen.requireContext()).getOrNull()
            // A failed resolution falls back to SectionIcon(0).
            item.copy(icon = treeIcon ?: SectionIcon(0))
        } else {
            item
        }
    }
}
