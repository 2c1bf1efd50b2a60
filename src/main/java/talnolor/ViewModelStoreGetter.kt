/*
 * Supplies the BookingScreen's viewModelStore, read from the owner on each call.
 */
package talnolor

class ViewModelStoreGetter(val owner: BookingScreen) : () -> ScreenViewModelStore {
    override fun invoke(): ScreenViewModelStore = owner.viewModelStore
}
