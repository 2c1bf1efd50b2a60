/*
 * On each back event, finds the last entry in dispatcher.c whose a flag is true.
 */
package talnolor

import androidx.activity.OnBackPressedDispatcher

class BackPressedHandler(private val dispatcher: OnBackPressedDispatcher) :
    Function1<am, Unit> {

  override fun invoke(backEvent: am) {
    val lastOrNull = dispatcher.c.lastOrNull { it.a }
  }
}
