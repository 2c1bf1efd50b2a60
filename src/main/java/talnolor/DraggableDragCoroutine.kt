/*
 * Suspending step that runs the drag block under the draggable state's priority mutex, with the
 * state's shared drag scope as its receiver.
 */
package talnolor

class DraggableDragCoroutine(
    @JvmField val draggableState: DraggableStateImpl,
    @JvmField val priority: MutationPriority,
    @JvmField val dragBlock: suspend DragScope.() -> Unit
    ) {

    suspend fun invokeSuspend() {
        val mutex: PriorityMutex = draggableState.mutex
        val dragScope: DragScopeImpl = draggableState.dragScope
        mutex.mutateWith(dragScope, priority, dragBlock)
    }

}
