/*
 * Calls the fragment producer and casts the result to a view-model owner; the cast throws if the
 * result is not one.
 */
package de.talnolor.ui.planner.screen

import talnolor.ViewModelOwner

class OwnerLambda(ownerProducer: OwnerFragmentLambda) : () -> ViewModelOwner {
    private val ownerProducer: () -> Any? = ownerProducer

    override fun invoke(): ViewModelOwner {
        return ownerProducer() as ViewModelOwner
    }
}
