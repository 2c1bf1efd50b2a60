/*
 * Chooses the view-model factory. The owner behind the lazy delegate supplies its default factory
 * when it has one, and the fragment's own default factory covers every other case.
 */
package de.talnolor.ui.planner.screen

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import talnolor.LazyValue
import talnolor.ViewModelOwners

class DefaultFactoryLambda(
    private val fragment: Fragment,
    private val ownerDelegate: LazyValue<*>
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        val hasDefaultViewModelProviderFactory = ViewModelOwners.ownerOf(ownerDelegate) as? HasDefaultViewModelProviderFactory
        val defaultViewModelProviderFactory = hasDefaultViewModelProviderFactory?.defaultViewModelProviderFactory
        // The safe cast gives null for owners without a default factory, and this fallback keeps
        // the returned factory non-null.
        return defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
    }
}
