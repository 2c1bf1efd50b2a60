/*
 * Composable body over a CanvasLvl2Scope that either skips recomposition or emits FragmentCanvas
 * content wrapping a FragmentContentLambda for the held fragment manager.
 */
package talnolor

import androidx.compose.runtime.Composer
import androidx.fragment.app.FragmentManager
import kotlin.jvm.internal.Lambda

class ComposableFragmentContent(private val fragmentManager: FragmentManager) : Lambda<Unit>(3), Function3<CanvasLvl2Scope, Composer, Int, Unit> {
    override fun invoke(scope: CanvasLvl2Scope, composer: Composer, changed: Int) {
        var changed = changed
        // The bits under mask 14 hold the scope's change state; when they are 0 the composer is
        // asked, recording 4 for changed or 2 for unchanged.
        if ((changed and 14) == 0) {
            changed = changed or if (composer.changed(scope)) 4 else 2
        }
        // The group is skipped only when the masked flags equal 18 and the composer allows
        // skipping.
        if ((changed and 91) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            FragmentCanvas.content(scope, ComposableLambdas.create(composer, -1013789705, FragmentContentLambda(fragmentManager)), composer, changed and 14 or 48)
        }
    }
}
