/*
 * Fetches a fresh location for a favorite and stores a copy carrying it in the shared reference,
 * or null when the fetch fails or yields null; it returns whether a copy was stored.
 */
package talnolor

import android.content.Context
import de.talnolor.data.history.SmartLocation
import kotlin.jvm.internal.Ref

class LocationCheckTask(
    val favorite: Ref.ObjectRef<SmartLocation?>,
    val smartLocation: SmartLocation,
    private val context: Context
) {
    suspend operator fun invoke(): Boolean {
        favorite.element = when (val locationResult =
            LocationFetcher.fetch(smartLocation.location, context, true).getOrNull()) {
            null -> null
            else -> {
                smartLocation.copy(location = locationResult)
            }
        }
        return favorite.element != null
    }
}
