/*
 * Error callback that dismisses the held dialog whenever it is invoked with any throwable.
 */
package talnolor

import androidx.appcompat.app.b

class DismissOnError(val dialog: b) : Function1<Throwable, Unit> {

    override fun invoke(error: Throwable) {
        dialog.dismiss()
    }

}
