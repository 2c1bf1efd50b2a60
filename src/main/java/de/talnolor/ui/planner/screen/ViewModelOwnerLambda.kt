/*
 * Calls the fragment provider and casts its result to a view-model owner; the cast throws if the
 * fragment is not one.
 */
package de.talnolor.ui.planner.screen

import talnolor.ViewModelOwner

class ViewModelOwnerLambda(ownerProducer: FragmentProvider) : () -> ViewModelOwner {
    private val ownerProducer: () -> Any? = ownerProducer

    override fun invoke(): ViewModelOwner {
        return ownerProducer() as ViewModelOwner
    }
}
