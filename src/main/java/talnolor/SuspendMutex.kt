package talnolor

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The slot counts as taken whenever the state is non-null, including while a continuation is
 * stored.
 */
class SuspendMutex : FlowSlot<StateFlowCore<*>>() {
    /**
     * The state: null when free, [SlotState.NONE] when taken, or a waiting continuation.
     */
    @Volatile
    private var _state: Any? = null

    /**
     * Takes this slot, returning false if it is already taken.
     */
    override fun tryLock(node: StateFlowCore<*>): Boolean {
        if (stateUpdater.get(this) != null) return false
        stateUpdater.set(this, SlotState.NONE)
        return true
    }

    /**
     * Frees this slot.
     */
    override fun releaseAndGetWaiters(node: StateFlowCore<*>): Array<Continuation<Unit>?> {
        // Returns no continuations to resume.
        stateUpdater.set(this, null)
        return Continuations.EMPTY
    }

    /**
     * Suspends until the stored continuation is resumed; returns at once if the state is no longer [SlotState.NONE].
     */
    suspend fun lock() = suspendCancellableCoroutine<Unit> { cont ->
        while (true) {
            // The CAS fails only if the state changed, so the loop re-reads the state and retries
            // while it is still NONE.
            if (stateUpdater.compareAndSet(this, SlotState.NONE, cont)) return@suspendCancellableCoroutine
            if (stateUpdater.get(this) != SlotState.NONE) break
        }
        cont.resume(Unit)
    }

    /**
     * The updater finds "_state" by name when the class is initialized, so renaming that field
     * breaks initialization.
     */
    companion object {
        /**
         * Atomic updater for the state field.
         */
        val stateUpdater: AtomicReferenceFieldUpdater<SuspendMutex, Any?> = AtomicReferenceFieldUpdater.newUpdater(SuspendMutex::class.java, Any::class.java, "_state")
    }
}
