/*
 * Builds one-time work requests. The Builder sets OverwritingInputMerger on its work spec when it
 * is constructed, returns itself for chaining, and passes its id, workSpec and tags to the
 * request.
 */
package talnolor

import androidx.work.ListenableWorker
import androidx.work.OverwritingInputMerger

class OneTimeWorkRequest(builder : Builder) : WorkRequest(builder.id,builder.workSpec,builder.tags) {

    class Builder(workerClass : Class<out ListenableWorker>) : WorkRequest.Builder<Builder,OneTimeWorkRequest>(workerClass) {

        init {
            workSpec.inputMergerClassName = OverwritingInputMerger::class.java.getName()
        }

        override val thisObject: Builder get() = this

        override fun buildInternal() = OneTimeWorkRequest(this)
    }

}
