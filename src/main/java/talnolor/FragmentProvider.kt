/*
 * Returns the fragment it was built with, serving as a fixed owner producer.
 */
package talnolor

import androidx.fragment.app.Fragment

internal class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
