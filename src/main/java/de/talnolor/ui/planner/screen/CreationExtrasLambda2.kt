/*
 * Returns the creation extras of the owner behind the lazy delegate, reading them from its default
 * factory side.
 */
package de.talnolor.ui.planner.screen

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import talnolor.LazyValue
import talnolor.ViewModelExtras
import talnolor.ViewModelOwners

class CreationExtrasLambda2(private val ownerDelegate: LazyValue<*>) : () -> Any {

    override fun invoke(): Any {
        val hasDefaultViewModelProviderFactory = ViewModelOwners.ownerOf(ownerDelegate) as? HasDefaultViewModelProviderFactory
        return if (hasDefaultViewModelProviderFactory != null) {
            hasDefaultViewModelProviderFactory.defaultViewModelCreationExtras
        } else {
            // If the safe cast above gives null, the empty extras singleton is used, so the result
            // is never null.
            ViewModelExtras.Empty.INSTANCE
        }
    }
}
