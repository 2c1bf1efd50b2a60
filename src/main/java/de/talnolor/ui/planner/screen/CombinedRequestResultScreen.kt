/*
 * Hosts a request screen and a connection overview as two child fragments in one layout, with the
 * request screen inside a collapsible app bar. onAttach marks the fragment as having its own app
 * bar and sets the title. onCreateView inflates the layout, can flatten the app bar, and ties the
 * push interval button to the view model's hasConnections state. It adds each child only if its
 * container is empty and lets the top container scroll away. The overview's arguments must arrive
 * nested under ARG_OVERVIEW_SCREEN_ARGS, as ConnectionScreenFactory supplies them.
 */
package de.talnolor.ui.planner.screen

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.appbar.AppBarLayout
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import talnolor.BaseFragment
import talnolor.ConnectionOverviewViewModel
import talnolor.Preferences
import talnolor.PushIntervalSetupClickListener

class CombinedRequestResultScreen : BaseFragment() {
    /**
     * Read through .value only when the interval button is set to observe hasConnections.
     */
    private val viewModelLazy = lazyViewModel<ConnectionOverviewViewModel>()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        hasOwnAppBar = true
        setTitle(R.string.haf_title_conn_overview)
    }


    companion object {

        const val ARG_OVERVIEW_SCREEN_ARGS = "CombinedRequestResultScreen.ARG_OVERVIEW_SCREEN_ARGS"

        const val overviewTab = 0

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.haf_screen_combined_request_result,
            container, false
        )

        // An empty state set matches every state, so this animator holds the app bar's elevation
        // at 0 whatever its state.
        if (Preferences.instance.getBoolean("REQUEST_COMPACT_STYLE", false)) {
            val toolbarContainer = view.findViewById<View>(R.id.uplanner_appbarlayout) as? AppBarLayout
            if (toolbarContainer != null) {
                val defaultAnimator = StateListAnimator()
                defaultAnimator.addState(
                    IntArray(0), ObjectAnimator
                        .ofFloat(toolbarContainer, "elevation", 0f)
                )
                toolbarContainer.stateListAnimator = defaultAnimator
            }
        }

        view.findViewById<Button>(R.id.button_push_interval_setup_combined)?.let { button ->
            val preferences = Preferences.instance
            // Visibility follows hasConnections only when both preference checks pass; otherwise
            // the button keeps its layout visibility, and the click listener is attached either
            // way.
            if (preferences.hasPushType(2)
                && preferences.getBoolean("PUSH_SHOW_INTERVAL_BUTTON_IN_OVERVIEW", false)
            ) {
                viewModelLazy.value.hasConnections.observe(
                    viewLifecycleOwner,
                    ButtonVisibilityHandler(button)
                )
            }
            button.setOnClickListener(PushIntervalSetupClickListener(this))
        }

        with(childFragmentManager.beginTransaction()) {
            disallowAddToBackStack()
            // Children are added only into empty containers, so after recreation the restored
            // fragments are kept instead of duplicated.
            if (childFragmentManager.findFragmentById(R.id.uplanner_top_screen) == null) {
                val fragment = ConnectionRequestScreen.newInstance(
                    MainConfig.AutoStartMode.ANY_INPUT,
                    false, true
                )
                fragment.disableTrm()
                add(R.id.uplanner_top_screen, fragment)
            }
            // This elevation reset runs on every call, whether or not the transaction adds
            // anything.
            if (Preferences.instance.getLayoutMode() != 2) {
                val bottomScreen = view.findViewById<View>(R.id.uplanner_bottom_screen)
                bottomScreen.elevation = 0f
            }
            if (childFragmentManager.findFragmentById(R.id.uplanner_bottom_screen) == null) {
                // If the nested bundle is missing, this throws IllegalStateException.
                val args = arguments?.getBundle(ARG_OVERVIEW_SCREEN_ARGS)
                    ?: error("ARG_OVERVIEW_SCREEN_ARGS is required")
                val bottomScreen = ConnectionOverviewScreen().apply {
                    arguments = args
                }
                add(R.id.uplanner_bottom_screen, bottomScreen)
            }
            commit()
        }
        // OR-ing SCROLL_FLAG_SCROLL into the existing flags lets the top container scroll off with
        // the content; reassigning the params applies the change.
        val topScreenDelegate = view.findViewById<View>(R.id.uplanner_top_screen)
        val toolbarLayoutParams = topScreenDelegate.layoutParams as AppBarLayout.LayoutParams
        toolbarLayoutParams.scrollFlags = toolbarLayoutParams.scrollFlags or
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
        topScreenDelegate.layoutParams = toolbarLayoutParams
        return view
    }
}
