/*
 * Chooses the view-model factory. It prefers the default factory of the owner resolved from the
 * lazy delegate and falls back to the fragment's default factory.
 */
package de.talnolor.ui.planner.screen

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import talnolor.LazyValue
import talnolor.ViewModelOwners

class ViewModelFactoryLambda(
    private val fragment: Fragment,
    private val ownerDelegate: LazyValue<*>
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        val hasDefaultViewModelProviderFactory = ViewModelOwners.ownerOf(ownerDelegate) as? HasDefaultViewModelProviderFactory
        val defaultViewModelProviderFactory = hasDefaultViewModelProviderFactory?.defaultViewModelProviderFactory
        // A null from the safe cast or from the owner's factory leads to the fragment's factory,
        // so a factory is always returned.
        return defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
    }
}
