/*
 * Base booking screen: subclasses supply their content view, and this class wires a
 * SupportViewModel's LiveData to the status, support and entitlement views. Every bind or observe
 * method registers observers against viewLifecycleOwner, so it must be called once the view
 * exists. The support button field is read on each emission rather than captured once.
 * observeOrder keeps the order in step in both directions between bookingData and the view model.
 */
package talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import de.talnolor.app.StatusView
import de.talnolor.net.UrlFactory
import de.talnolor.utils.livedata.multiMapLiveData

abstract class SupportButtonFragment: BookingScreen() {

    companion object {
        @JvmField
        val DEFAULT_FLAGS2 = 0
    }

    private var supportButton: Button? = null

    abstract val viewModel: SupportViewModel
    abstract fun createView(inflater: LayoutInflater, parent: ConstraintLayout): View

    /**
     * Final, so every subclass builds its layout through createView; the result is added to the
     * given parent.
     */
    final override fun populateLayout(parent: ConstraintLayout, savedInstanceState: Bundle?) =
            parent.addView(createView(LayoutInflater.from(requireContext()), parent))

    /**
     * A null status view registers nothing. Otherwise the status and subtitle observers share one
     * presenter.
     */
    fun observeStatus(statusView: StatusView?) {
        if (statusView != null) {
            val presenter = StatusViewPresenter(statusView)
            viewModel.statusLiveData.observe(viewLifecycleOwner, FunctionObserverWrapper(
                    StatusListener(presenter)
            ))
            viewModel.subtitleLiveData.observe(viewLifecycleOwner, FunctionObserverWrapper(
                    SubtitleObserver(presenter)
            ))
        }
    }

    fun bindSupportButton(button: Button?) {
        supportButton = button
        // The pair is emitted only while the enabled flag is true. Otherwise the observer receives
        // null and hides the button.
        viewModel.pairLiveData.multiMapLiveData(
                viewModel.enabledLiveData,
                EnabledPairFilter
        ).observe(viewLifecycleOwner) { pair: Pair<String, UsageState>? ->
            val mspList = pair?.let { it.first }
            val mspStatus = pair?.let { it.second }
            val button = supportButton
            if (button != null) {
                val context = requireContext()
                if (mspList != null && mspStatus != null) {
                    // The button stays hidden when the support URL preference is null or empty.
                    val url = Preferences.instance.getString("URL_SUPPORT", null)
                    if (!url.isNullOrEmpty()) {
                        button.visibility = View.VISIBLE
                        // For a stored URL U and pair (x, IN_USE), the URL before localization is
                        // U&msp-list=x&view=DURING_USAGE. Any other state uses AFTER_USAGE.
                        val type = if (mspStatus == UsageState.IN_USE) "DURING_USAGE" else "AFTER_USAGE"
                        val customUrl = Preferences.instance
                            .getString("URL_SUPPORT", "") + "&msp-list=" + mspList + "&view=" + type
                        val localizedUrl = UrlFactory.localizeUrl(context, customUrl)
                        button.setOnClickListener(
                            WebViewClickListener(
                                localizedUrl,
                                button,
                                this
                            )
                        )
                    } else {
                        button.visibility = View.GONE
                    }
                } else {
                    button.visibility = View.GONE
                }
            }
        }
    }

    fun observeOrder() {
        // An order already in bookingData takes precedence over the entitlement. The view model
        // refreshes only if it already has an order request.
        bookingData.value.order?.let { order ->
            with(viewModel) {
                orderLiveData.value = order

                if (orderRequest != null) {
                    refresh()
                }
            }
        } ?: (bookingData.value.entitlement.value as String?)?.let { entitlementId ->
            with(viewModel) {
                // Without an order, the entitlement value is used as an id. Loading happens only
                // when it differs from the id already held, so repeated calls with the same id do
                // not reload.
                if (this.entitlementId != entitlementId) {
                    this.entitlementId = entitlementId

                    loadEntitlement()
                }
            }
        }
        // This observer is registered after the initial push, so the view model's order, including
        // the one just set, is written back into bookingData.
        viewModel.orderLiveData.observe(viewLifecycleOwner) { order ->
            bookingData.value.order = order
        }
    }

    /**
     * ButtonBinder handles each emitted label for the given button.
     */
    fun bindEntitlementButton(button: Button?) = viewModel.entitlementButtonLiveData
            .observe(viewLifecycleOwner, FunctionObserverWrapper(ButtonBinder(
                    button,
                    this
            )))

}
