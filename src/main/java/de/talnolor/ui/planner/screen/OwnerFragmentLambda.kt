/*
 * Hands back the fragment it was built with, unchanged, on every call.
 */
package de.talnolor.ui.planner.screen

import androidx.fragment.app.Fragment

class OwnerFragmentLambda(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
