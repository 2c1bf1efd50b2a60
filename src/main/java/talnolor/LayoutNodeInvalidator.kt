package talnolor

import androidx.compose.ui.node.e

/**
 * Stateless singleton, so one shared instance can be passed wherever an (e) -> Unit is expected.
 */
object LayoutNodeInvalidator : (e) -> Unit {
    override fun invoke(layoutNode: e) {
        if (layoutNode.I()) {
            layoutNode.W()
        }
    }
}
