/*
 * One LiveData observer class serving two unrelated targets, chosen by kind. Kind 0 passes a
 * drawer holder's entry list on to its weakly held listeners. Any other kind opens the
 * mobility-map options screen from a route-details fragment. The kind decides how the target and
 * the emitted value are cast, so a kind paired with the wrong target fails with a
 * ClassCastException at the first cast.
 */
package talnolor

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import de.talnolor.app.menu.adapter.DrawerEntryHolder
import de.talnolor.tracking.Webbug
import de.talnolor.utils.JsonParcel
import kotlinx.serialization.KSerializer
import java.lang.ref.WeakReference

class MultiObserver(
    val kind: Int,
    val target: Any,
    ) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                val holder = target as DrawerEntryHolder
                // The emitted list only triggers the update; each listener receives
                // holder.getEntries(), not this value.
                val entries = o as List<*>?
                val iterator: Iterator<WeakReference<DrawerEntryHolder.EntryListObserver>> = holder.observers.iterator()
                // A cleared weak reference means its listener has been garbage-collected, so that
                // entry is removed from holder.observers; live listeners are notified.
                while (iterator.hasNext()) {
                    val ref: WeakReference<DrawerEntryHolder.EntryListObserver> = iterator.next()
                    val observer: DrawerEntryHolder.EntryListObserver? = ref.get()
                    if (observer != null) {
                        observer.onEntryListChanged(holder.getEntries())
                    } else holder.observers.remove(ref)
                }
            }
            else -> {
                val nn = target as  RouteDetailsFragment
                // The emitted value is only a trigger; all data comes from the fragment's state.
                val nd = o as Unit
                // The tracking event is sent before any state is read.
                Webbug.trackEvent("mobilitymap-options-pressed")
                // resultKey must hold a non-null String or this cast throws; the string becomes
                // the result key handed to the options fragment.
                val pt360Request: String = nn.resultKey.value as String
                val config = nn.configuration
                val walkCircleConfig = config.walkCircles
                val viewModel = nn.viewModel
                // mapState is read again for each field; when it is null, tracking becomes false,
                // position and closest stops become null, and addresses become an empty list.
                val status = viewModel.mapState.value as MapSettingsState?
                val isTrackingPosition = status?.isTrackingPosition ?: false
                val myPositionEntry = viewModel.mapState.value as MapSettingsState?
                val myPosition: MapPosition? = myPositionEntry?.myPosition
                val givenAddresses = viewModel.mapState.value as MapSettingsState?
                val addresses: List<MapPosition> = givenAddresses
                    ?.let { it.addressConfig }
                    ?.let { it.addressTexts }
                    ?.mapNotNull(LocationParser::parse)
                    ?: emptyList()
                val itemPadding = viewModel.itemPadding.value as Float?
                val pt360WalkTime = viewModel.walkTime.value as Int?
                val closestStopEntry = viewModel.mapState.value as MapSettingsState?
                val closestStop = closestStopEntry?.closestStops
                // stopsState supplies both the stop list and the info-services flag; both are null
                // when that state is null.
                val stopsList = viewModel.stopsState.value as StopsState?
                val stops = stopsList?.stops
                val infoServices = viewModel.stopsState.value as StopsState?
                val infoServicesMeta: Boolean? = infoServices?.showInfoServices
                val settings = MobilityMapSettings(
                    isTrackingPosition, myPosition, addresses, itemPadding, pt360WalkTime,
                    closestStop, stops, infoServicesMeta
                )
                // The options fragment gets three arguments: the result key, plus the walk-circle
                // config and the collected settings, each wrapped in a JSON parcel through its
                // kotlinx serializer.
                val fragment: Fragment = MobilityMapOptionsFragment()
                val bundle = Bundle()
                bundle.putString(
                    "de.talnolor.arguments.FRAGMENT_RESULT_KEY",
                    pt360Request
                )
                val serializer: KSerializer<WalkCircleConfig> = WalkCircleConfig.serializer()
                val payload = JsonParcel.Payload.FromSerializableX(
                    walkCircleConfig, serializer
                )
                bundle.putParcelable(
                    "de.talnolor.arguments.WALKCIRCLECONF",
                    JsonParcel(payload)
                )
                val serializer2: KSerializer<MobilityMapSettings> = MobilityMapSettings.serializer()
                val payload2 = JsonParcel.Payload.FromSerializableX(
                    settings, serializer2
                )
                bundle.putParcelable(
                    "de.talnolor.arguments.SETTINGS",
                    JsonParcel(payload2)
                )
                // The arguments are attached before the fragment is passed to navigation, so they
                // are in place when it is shown.
                fragment.arguments = bundle
                NavControllerProvider.of(nn).showFragment(fragment, null, 7)
            }
        }
    }

}
