/*
 * Turns a selector result into a location search that reports back to the fragment.
 */
package talnolor

import androidx.lifecycle.lifecycleScope

internal class ChoiceListener(val fragment: RouteDetailsFragment) : LocationSelector.Listener {

    override fun onResult(searchType: Int, selectedStop: Location?) {
        // requireContext throws if the fragment is no longer attached when the result arrives.
        LocationSearchTask(
            fragment.requireContext(),
            fragment.lifecycleScope,
            StopSelectionCallback(
                fragment
            )
        )
            .start(
                290882,
                selectedStop
            )
    }
}
