/*
 * Overrides b to return the work spec's constraints.b flag and c to invert the Boolean it
 * receives, so true becomes false.
 */
package talnolor

import androidx.work.impl.model.WorkSpec

class UnmeteredConstraint(tracker: qy0<Boolean>) : ny0<Boolean>(tracker) {
    override fun b(workSpec: WorkSpec): Boolean = workSpec.constraints.b

    override fun c(value: Boolean) = !value
}
