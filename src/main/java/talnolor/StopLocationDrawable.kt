/*
 * Map marker for a stop location. It supplies the stop icon, a bold label typeface and a loading
 * flag mapped from the marker's source, and it reports itself as a stop.
 */
package talnolor

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.lifecycle.LiveData

open class StopLocationDrawable(context: Context, location: Location) : LocationMarker(context, location) {
    val visible: Boolean = true
    val icon: LiveMapData<Drawable> = LiveMapData(ColorResolver.Drawables.getLocationIcon(context, de.talnolor.common.R.drawable.haf_loc_stop))
    val loading: LocationLiveData = LiveDataTransforms.map(source, LoadingTransform(this))
    final override fun loadingData(): LiveData<Boolean> = loading
    override fun iconData(): LiveData<Drawable> = icon
    final override fun labelTypeface(): Typeface {
        val typeface = Typeface.DEFAULT_BOLD
        return typeface
    }
    final override fun isStop(): Boolean = true

}
