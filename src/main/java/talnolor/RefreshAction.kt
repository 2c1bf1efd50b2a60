/*
 * Invoking it shows the given home fragment's suggestion screen, passing true.
 */
package talnolor

class RefreshAction(private val fragment: HomeScreenFragment) : () -> Unit {
    override fun invoke() {
        HomeScreenFragment.showSuggestionScreen(fragment, true)
    }
}
