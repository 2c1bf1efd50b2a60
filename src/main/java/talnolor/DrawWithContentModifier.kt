/*
 * Holds a draw block that receives the content draw scope.
 */
package talnolor

import androidx.compose.ui.graphics.drawscope.ContentDrawScope

class DrawWithContentModifier(
    val block: (ContentDrawScope) -> Unit
)
