/*
 * Shows a location options dialog, suspends until it resolves with a LocationOption, then acts on
 * that option. The binder, the cancel button listener and the dialog cancel listener all receive
 * the continuation. The DialogHolder receives the built dialog before the cancellation handler is
 * registered with it.
 */
package talnolor

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.b
import de.talnolor.android.R
import de.talnolor.data.history.History
import de.talnolor.tracking.Webbug
import kotlinx.coroutines.suspendCancellableCoroutine

class LocationActionPrompt(
    private val context: Context,
    private val isCurrentLocation: Boolean,
    private val listener: LocationResultListener,
    private val location: Location,
    private val viaIndex: Int?
) {

    /**
     * FROM sends request code 100 and TO sends 200. VIA sends 300 plus viaIndex, so viaIndex 2
     * gives 302. DELETE removes the location from History instead of calling the listener.
     */
    suspend fun show(): Unit = suspendCancellableCoroutine<LocationOption> { cont ->
        val viewId = R.layout.haf_dialog_location_options_connectionrequest

        val result = DialogHolder()
        val builder = b.a(context)
        val view = LayoutInflater.from(context).inflate(viewId, null)!!
        ConnectionRequestOptionsBinder(isCurrentLocation).invoke(cont, result, view)
        builder.f(view)
        builder.c(R.string.haf_cancel, CancelButtonListener(cont))
        builder.a.n = DialogCancelListener(cont)

        result.dialog = builder.g()
        cont.invokeOnCancellation(DismissOnCancel(result))
    }.let { result ->
        when (result) {
            LocationOption.FROM -> {
                Webbug.trackEvent("tripplanner-location-history-dialog-as-start-pressed")
                listener.onLocationResult(100, location)
            }
            LocationOption.VIA -> {
                // With a null viaIndex a VIA choice does nothing, not even tracking.
                viaIndex?.let {
                    Webbug.trackEvent("tripplanner-location-history-dialog-as-via-pressed")
                    listener.onLocationResult(it + 300, location)
                }
            }
            LocationOption.TO -> {
                Webbug.trackEvent("tripplanner-location-history-dialog-as-destination-pressed")
                listener.onLocationResult(200, location)
            }
            LocationOption.DELETE -> {
                Webbug.trackEvent("tripplanner-location-history-dialog-delete-pressed")
                History.delete(location)
            }
            else -> {
                // Any result not matched above is only tracked.
                Webbug.trackEvent("tripplanner-location-history-dialog-dialog-cancelled\n")
            }
        }
    }

}
