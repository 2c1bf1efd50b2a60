/*
 * Supplies a fragment's hosting activity's ViewModelStore, so view models obtained through it live
 * at activity scope.
 */
package talnolor

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class FragmentViewModelStoreProvider(fragment: BaseFragment) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    private val fragment: Fragment = fragment

    override fun invoke(): ViewModelStore {
        // requireActivity throws if the fragment is not attached.
        return fragment.requireActivity().viewModelStore
    }
}
