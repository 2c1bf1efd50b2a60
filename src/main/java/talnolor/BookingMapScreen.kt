/*
 * A map fragment for booking that shows a header and footer, optional service area and search
 * overlays and an optional reconstructed connection, and reports back by fragment result. create()
 * packs two flags and the BookingMapParams, as a JSON parcel, into the arguments. onAttach reads
 * that parcel into mapParams, which the later steps all read. initMap inflates the header and
 * footer stubs and wires the back button to sendResult, and observeViewModel adds layers and
 * overlays and loads the connection in the view's lifecycle scope.
 */
package talnolor

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import de.talnolor.android.R
import de.talnolor.app.notice.NoticeView
import de.talnolor.app.permission.LocationPermissionChecker
import de.talnolor.map.viewmodel.LiveDataUtils
import de.talnolor.maps.data.MapConfiguration
import de.talnolor.positioning.LocationServiceFactory
import de.talnolor.utils.Dimension
import de.talnolor.utils.JsonParcel
import de.talnolor.utils.ViewUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class BookingMapScreen : MapScreenFragment() {

    /**
     * Calls requireContext on first access, which throws if the fragment is not attached at that
     * moment.
     */
    val locationServiceLazy = lazy { LocationServiceFactory.getLocationService(requireContext()) }

    init {
        isOverlayEnabled = true
    }

    override fun initMap(mapConfiguration: MapConfiguration) {
        super.initMap(mapConfiguration)
        inflateStub(
            R.id.stub_map_header,
            R.layout.haf_screen_booking_map_header,
            R.string.haf_layouttag_map_header
        ) { head ->
            head.findViewById<TextView>(R.id.text_service_area_info)?.let { serviceAreaInfoText ->
                ViewUtils.setTextAndVisibility(serviceAreaInfoText, mapParams.serviceAreaInfo)
            }

            head.findViewById<NoticeView>(R.id.location_access_notice)?.let { noticeView ->
                noticeView.background = null

                // The notice is shown only in finish-trip mode without fine location permission;
                // otherwise it stays hidden.
                val shouldShowLocationAccessNotice = isFinishTripMode() &&
                        !LocationPermissionChecker(requireContext()).isFineLocationGranted()
                noticeView.isVisible = shouldShowLocationAccessNotice

                noticeView.setNotice(
                    NoticeItem(
                        message = R.string.haf_xbook_message_no_location_access,
                        icon = R.drawable.haf_him_gen_info,
                        linkText = R.string.haf_settings,
                        isLinkButton = true,
                        showInNoticeList = true,
                        linkHandler = OpenSettingsAction(this),
                        dismissHandler = null
                    )
                )

                (noticeView.findViewById<View>(de.talnolor.style.R.id.view_notice_list_item).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
            }
        }
        inflateStub(
            R.id.stub_map_footer,
            R.layout.haf_screen_booking_map_footer,
            R.string.haf_layouttag_map_footer
        ) { footer ->
            footer.findViewById<Button>(R.id.button_back).apply {
                // Text stored under the key named by mapParams.backButtonTextKey wins; without it
                // the label is OK in finish-trip mode and Back otherwise.
                text = arguments?.getString(mapParams.backButtonTextKey) ?: requireContext().getString(
                    if (isFinishTripMode()) R.string.haf_ok else R.string.haf_back
                )
                setOnClickListener {
                    // Back sends a result without coordinates.
                    sendResult(null)
                }
            }

            registerMapReadyListener(MapReadyListener(this))

            // A laid-out footer with no pending layout already has its final height, so it can
            // serve as the bottom offset now; otherwise that step is left to FooterLayoutListener.
            if (ViewCompat.isLaidOut(footer) && !footer.isLayoutRequested) {
                viewModel.setBottomOffset(Dimension.FromPx(footer.height))
            } else {
                footer.addOnLayoutChangeListener(FooterLayoutListener(this, footer))
            }
            // Gives the flyout, if any, the footer's elevation as its translation Z.
            flyout?.translationZ = footer.elevation
        }
    }

    override fun observeViewModel(mapConfiguration: MapConfiguration) {
        super.observeViewModel(mapConfiguration)

        // This flag is stored by create(); a missing key reads as false.
        if (requireArguments().getBoolean("BookingMapScreen.show_service_area")) {
            ServiceAreaLayer(requireContext(), mapParams.serviceArea)
                .addTo(viewModel)
        }

        mapParams.searchQuery?.let { request ->
            mapRenderer.addOverlay(SearchQueryRequest(viewModel).apply {
                // The query is set before load so that loading uses this request.
                query = request
                load(requireContext())
            })
        }

        // Runs in the view lifecycle scope, so the load is cancelled together with the view.
        mapParams.reconstructionKey?.let { reconstructionKey ->
            viewLifecycleOwner.lifecycleScope.launch {
                // Any failure while loading, other than cancellation, is treated as "no connection"
                // and shows the reconstruction error.
                val connection = try {
                    loadConnection(requireContext(), ActiveConnectionHolder.fromString(reconstructionKey))
                } catch (e: CancellationException) {
                    // Rethrown so that cancellation stops the coroutine instead of showing the
                    // reconstruction error.
                    throw e
                } catch (e: Throwable) {
                    null
                }
                if (connection == null) {
                    viewModel.showMessage(R.string.haf_booking_map_reconstruction_error)
                } else {
                    // With map data the map zooms to the connection; without it, the zoom target
                    // is cleared to null.
                    val connectionMapData = viewModel.addToMapAsync(connection).await()
                    if (connectionMapData != null) viewModel.zoom(connectionMapData, true)
                    else LiveDataUtils.update(viewModel.zoomTarget, null)
                }
            }
        }
    }

    /**
     * Missing arguments or a missing key count as false.
     */
    fun isFinishTripMode(): Boolean = arguments?.getBoolean("BookingMapScreen.finish_trip_mode") == true

    fun inflateStub(
        @IdRes stubId: Int,
        @LayoutRes layoutId: Int,
        @StringRes tag: Int,
        block: (View) -> kotlin.Unit
    ) {
        // Needs the fragment view; a ViewStub leaves the hierarchy once inflated, so each stub id
        // works only once.
        val stub = requireView().findViewById<ViewStub>(stubId)
        stub.layoutResource = layoutId

        val inflatedView = stub.inflate()
        block.invoke(inflatedView)
        // The tag is set after block runs, so block sees the view without it.
        inflatedView.tag = getString(tag)
    }

    lateinit var mapParams: BookingMapParams

    fun sendResult(mq: MapResult?) {
        val result = Bundle()
        // Without a MapResult the bundle stays empty, so receivers tell the two cases apart by the
        // coordinates key.
        if (mq != null) {
            result.putParcelable(
                "BookingMapScreen.result_coordinates",
                JsonParcel(JsonParcel.Payload.FromSerializableX(mq, MapResult.serializer()))
            )
        }
        parentFragmentManager.g0(result, "BookingMapScreen.fragment_result")
    }

    companion object {
        fun create(
            finishTripMode: Boolean,
            showServiceArea: Boolean,
            mapParams: BookingMapParams
        ): BookingMapScreen {
            val screen = BookingMapScreen()
            val args = bundleOf(
                "BookingMapScreen.show_service_area" to showServiceArea,
                "BookingMapScreen.finish_trip_mode" to finishTripMode
            )
            args.putParcelable(
                "BookingMapScreen.booking_params",
                JsonParcel(JsonParcel.Payload.FromSerializableX(mapParams, BookingMapParams.serializer()))
            )
            // Merged last, so a base argument with the same key would replace a value set above.
            args.putAll(MapScreenFragment.createArguments("booking"))
            screen.arguments = args
            return screen
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An in-memory payload is cast and a JSON payload is decoded; no parcel or null JSON
        // leaves params null.
        val params = requireArguments().getParcelable<JsonParcel>("BookingMapScreen.booking_params")?.let { parcel ->
            when (val content = parcel.content) {
                is JsonParcel.Payload.FromSerializableX<*> -> content.data as BookingMapParams?
                is JsonParcel.Payload.FromBundle -> content.json?.let {
                    Json.decodeFromString(BookingMapParams.serializer(), it)
                }
            }
        }
        // Throws IllegalStateException if no params could be read.
        mapParams = checkNotNull(params) { "BookingMapParams not found!" }
        addProviderValues("SPF", mapOf("serviceContext" to mapParams.serviceContext))
    }
}
