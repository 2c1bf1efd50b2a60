/*
 * Bundles the state kept for one activity's tasks: the callback, a priority queue of tasks, a
 * buffer and four status flags.
 */
package talnolor

import java.util.ArrayList
import java.util.PriorityQueue

internal class ActivityTaskHolder(val activity: BaseActivity, callback: TaskManager.Callback) {
    var isCancelled = false
    var isDisposed = false
    val itemCallback: TaskCallback = callback
    val queue: PriorityQueue<PrioritizedTask> = PriorityQueue()
    val buffer = ArrayList<Any>()
    var isReady = true
    var isRunning = false
}
