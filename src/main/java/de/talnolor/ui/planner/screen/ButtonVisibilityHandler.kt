/*
 * Shows and enables the button on true; on false hides it without keeping its space and disables
 * it.
 */
package de.talnolor.ui.planner.screen

import android.view.View
import android.widget.Button

internal class ButtonVisibilityHandler(private val button: Button) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        button.visibility = if (value) View.VISIBLE else View.GONE
        button.isEnabled = value
    }
}
