/*
 * Supplies view-model creation extras for the owner that the lazy delegate resolves to.
 */
package de.talnolor.ui.planner.screen

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import talnolor.LazyValue
import talnolor.ViewModelExtras
import talnolor.ViewModelOwners

class CreationExtrasLambda(private val ownerDelegate: LazyValue<*>) : () -> Any {

    override fun invoke(): Any {
        val hasDefaultViewModelProviderFactory = ViewModelOwners.ownerOf(ownerDelegate) as? HasDefaultViewModelProviderFactory
        return if (hasDefaultViewModelProviderFactory != null) {
            hasDefaultViewModelProviderFactory.defaultViewModelCreationExtras
        } else {
            // If that owner has no default factory, the shared empty extras are returned, so the
            // caller always gets a value.
            ViewModelExtras.Empty.INSTANCE
        }
    }
}
