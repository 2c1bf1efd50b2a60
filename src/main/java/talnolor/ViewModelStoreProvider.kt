/*
 * Returns the view model store of the lazily resolved owner, resolving that owner on the first
 * call.
 */
package talnolor

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProvider(private val lazy: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke() = lazy.value.viewModelStore
}
