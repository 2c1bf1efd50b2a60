/*
 * Looks up the owner behind the lazy delegate on each call and returns its view-model store.
 */
package de.talnolor.ui.planner.screen

import talnolor.LazyValue
import talnolor.ViewModelOwners

class ViewModelStoreLambda(private val ownerDelegate: LazyValue<*>) : () -> Any {

    override fun invoke(): Any {
        return ViewModelOwners.ownerOf(ownerDelegate).viewModelStore
    }
}
