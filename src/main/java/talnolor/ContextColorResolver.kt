/*
 * Turns a color resource into a Long color value, resolved against the context's theme.
 */
package talnolor

import android.content.Context

object ContextColorResolver {
    fun resolveColor(context: Context, colorResId: Int): Long {
        return ColorFactory.fromArgb(context.getResources().getColor(colorResId, context.getTheme()))
    }
}
