/*
 * Maps a view to its parent when that parent is a View, else null.
 */
package talnolor

import android.view.View

class ParentViewFunction : (View) -> View? {

    override operator fun invoke(view: View): View? = (view.parent as? View)

    public companion object {

        public val instance: ParentViewFunction = ParentViewFunction()
    }
}
