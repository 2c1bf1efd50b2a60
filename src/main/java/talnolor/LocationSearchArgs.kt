/*
 * Extension that puts a location search configuration into a new Bundle, together with a
 * LocationResult built from the request key and payload. The Bundle becomes the screen's
 * arguments.
 */
package talnolor

import android.os.Bundle
import java.io.Serializable

object LocationSearchArgs {

    @JvmStatic
    fun LocationSearchScreen.putSearchArguments(
        config: LocationSearchConfiguration,
        requestKey: String,
        serializable: Serializable?
    ) {
        val args = Bundle()
        args.putSerializable(
            /* key = */ "LocationSearch.LocationResult",
            /* value = */ LocationResult(
                    requestKey, serializable, 0
                )
        )
        args.putSerializable(
            /* key = */ "LocationSearchScreen.LocationSearchConfiguration",
            /* value = */ config
        )
        // Assigning a new bundle replaces any arguments the screen held before.
        this.arguments = args
    }

}
