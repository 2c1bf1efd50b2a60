/*
 * On click, opens MapOptionsScreen through the fragment's navigator when the map content has a
 * callback; with no callback the click does nothing.
 */
package talnolor

import android.view.View
import de.talnolor.maps.view.DefaultMapContent

class MapContentClickListener(private val mapContent: DefaultMapContent) : View.OnClickListener {
    override fun onClick(it: View) {
        val callback = mapContent.contentCallback
        if (callback != null) {
            val dfrag = (callback as MapScreenContentCallback).screen as MapScreenFragment
            (dfrag.navigation.value as MapScreenNavigator).showScreen(MapOptionsScreen(), null, 0)
        }
    }
}
