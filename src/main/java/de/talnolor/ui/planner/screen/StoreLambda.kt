/*
 * Returns the view-model store of the owner resolved from the lazy delegate, on each call.
 */
package de.talnolor.ui.planner.screen

import talnolor.LazyValue
import talnolor.ViewModelOwners

class StoreLambda(private val ownerDelegate: LazyValue<*>) : () -> Any {

    override fun invoke(): Any {
        return ViewModelOwners.ownerOf(ownerDelegate).viewModelStore
    }
}
