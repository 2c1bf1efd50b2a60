/*
 * Gates booking content behind a login: the view starts as an empty full-size ConstraintLayout,
 * and a background coroutine reads the token. With a token, the subclass fills the layout through
 * populateLayout and showContent runs if the fragment is resumed. Without one, a reflectively
 * created login fragment is added into the layout, and a LOGIN event observer waits. Once a token
 * exists, the observer removes that fragment and populates the layout. onResume and onDestroyView
 * call showContent and clearContent only when the layout holds exactly one child.
 */
package talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.livedata.observeNextEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BookingScreen : BaseFragment2() {

    /**
     * Kept so the login callback can populate the layout later; null until onCreateView runs.
     */
    private var layout: ConstraintLayout? = null
    private var savedState: Bundle? = null

    object BookingTags {
        /**
         * Falls back to "Booking" when the view model, its current screen or that screen's tag is
         * null.
         */
        fun resolveTag(viewModel: Dismissable?): String {
            return viewModel?.currentScreen()?.tag ?: "Booking"
        }
    }

    /**
     * Built once on first access, so the removal after login targets the same instance that was
     * added; the as? cast yields null when the instance is not a Fragment.
     */
    private val loginFragment: Fragment? by lazy {
        Class.forName("de.talnolor.openid.OpenIdLoginDialog").newInstance() as? Fragment
    }

    /**
     * Re-reads the token off the main thread before acting, then switches to the main thread for
     * the fragment transaction and view work.
     */
    private val loginSuccessReceiver = Observer<VdvEvent> {
        GlobalScope.launch {
            if (tokenSource.getToken() != null) {
                loginFragment?.let {
                    MainScope().launch {
                        // commitNow makes the removal take effect before populateLayout adds views
                        // to the same layout.
                        childFragmentManager.commitTransaction(true) {
                            removeWrapper(it)
                        }
                        layout?.let {
                            populateLayout(it, savedState)
                        }
                        // When not resumed, showContent is left to onResume.
                        if (isResumed) {
                            showContent()
                        }
                    }
                }
            }
        }
    }

    private val resultEventObserver = Observer<DateInfoResult> {
    }

    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val tokenSource by lazy { TokenSourceFactory.create(requireContext()) }

    private val bookingTag by lazy { BookingTags.resolveTag(NavControllerProvider.from(this)) }

    private val viewModel: UiState by lazy {
        ViewModelProvider(requireActivity()).b(
            UiState::class.java,
            BookingTags.resolveTag(NavControllerProvider.from(this))
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Stored for the login path, which populates the layout after this call has returned.
        savedState = savedInstanceState
        val constraintLayout = ConstraintLayout(requireContext()).apply {
            layoutParams =
                ViewGroup.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            // A generated id lets the layout serve as the container the login fragment is added
            // into.
            id = ViewUtils.generateViewId()
        }
        layout = constraintLayout
        return constraintLayout
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        GlobalScope.launch {
            val token = tokenSource.getToken()
            withContext(Dispatchers.Main) {
                // A null owner means the view is already gone, so no observer is registered.
                viewLifecycleOwnerLiveData.value?.let { owner ->
                    observeNextEvent(
                        NavFlowType.SHARING_MESSAGE, owner,
                        "de.talnolor.tariff.xbook.ui.BookingScreen", resultEventObserver
                    )
                }
            }
            if (token != null) {
                MainScope().launch {
                    // The view may have been destroyed while the token was being read.
                    if (viewLifecycleOwnerLiveData.value == null) return@launch
                    layout?.let { populateLayout(it, savedInstanceState) }
                    if (isResumed) {
                        showContent()
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    viewLifecycleOwnerLiveData.value?.let { owner ->
                        observeNextEvent(
                            NavFlowType.LOGIN, owner,
                            "de.talnolor.tariff.xbook.ui.BookingScreen", loginSuccessReceiver
                        )
                    }
                }
                // Not logged in yet: show the login screen inside this fragment's container
                loginFragment?.let {
                    childFragmentManager.commitTransaction {
                        addWrapper(
                            view.id, it, "loginScreen"
                        )
                    }
                }
            }
        }
    }

    abstract fun populateLayout(layout: ConstraintLayout, savedInstanceState: Bundle?)

    open fun showContent() {}

    open fun clearContent() {}

    /**
     * Calls clearContent only when the layout has exactly one child; with zero or several children
     * nothing is cleared.
     */
    final override fun onDestroyView() {
        super.onDestroyView()
        if (layout?.childCount == 1) {
            clearContent()
        }
    }

    override fun onResume() {
        super.onResume()
        // The same one-child check applies, so content populated while paused is shown here.
        if (layout?.childCount == 1) {
            showContent()
        }
    }

}

/**
 * commitNow runs the transaction synchronously; otherwise commitAllowingStateLoss schedules it and
 * does not throw if state was already saved.
 */
internal inline fun FragmentManager.commitTransaction(commitNow: Boolean = false, body: FragmentTransaction.() -> Unit) {
    val transaction = beginTransaction()
    transaction.body()
    if (commitNow) {
        transaction.commitNow()
    } else {
        transaction.commitAllowingStateLoss()
    }
}

private fun FragmentTransaction.addWrapper(containerViewId: Int, fragment: Fragment, tag: String) {
    add(containerViewId, fragment, tag)
}

private fun FragmentTransaction.removeWrapper(fragment: Fragment) {
    remove(fragment)
}
