/*
 * Returns the same fragment on every call, so it works as a fixed producer.
 */
package de.talnolor.ui.planner.screen

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
