/*
 * Reacts to a Boolean from the view model: true resets the app UI, false applies the home update,
 * and null throws.
 */
package talnolor

class PermissionStateObserver(private val fragment: HomeScreenFragment) : (Boolean?) -> Unit {
    override fun invoke(granted: Boolean?) {
        if (granted!!) {
            AppUi.reset(fragment.requireContext())
        } else {
            AppUi.state.update(HomeAppUiUpdate)
        }
    }
}
