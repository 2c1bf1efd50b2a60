/*
 * Base linked-list node tied to a JobSupport. It always reports itself active with no node list
 * and uses its job as parent. Disposing it removes it from that job, so job must be assigned
 * before dispose, parent or toString run.
 */
package talnolor

internal abstract class JobNode : LockFreeLinkedListNode(), DisposableHandle, Incomplete {
    lateinit var job: JobSupport
    override val isActive: Boolean get() = true
    override val list: NodeList? get() = null
    open val parent: Job get() = job
    override fun dispose() = job.removeNode(this)
    override fun toString(): String =
        "${this::class.java.simpleName}@${this.hexAddress}[job@${job.hexAddress}]"
}
