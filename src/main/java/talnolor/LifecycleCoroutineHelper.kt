/*
 * Lets subclasses that supply a lifecycle start a suspending block in their own scope. launchBlock
 * returns nothing, while asyncBlock returns the launched job.
 */
package talnolor

abstract class LifecycleCoroutineHelper : LaunchScope {
    abstract val lifecycle: androidx.lifecycle.f

    fun launchBlock(block: suspend LaunchScope.() -> Unit) {
        ScopeLaunch.launch(this, null, 0, LaunchBlockTask(this, block, null), 3)
    }

    fun asyncBlock(block: suspend LaunchScope.() -> Unit): LaunchedJob =
        ScopeLaunch.launch(this, null, 0, AsyncBlockTask(this, block, null), 3)
}
