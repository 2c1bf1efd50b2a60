/*
 * Resolves a Compose font request to an Android Typeface through the loader's resolver. An
 * immutable result returns its value directly.
 */
package talnolor

import android.graphics.Typeface
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight

class TypefaceLoaderFunction(@JvmField val loader: TypefaceLoader) :
    (FontFamily?, FontWeight, FontStyle, FontSynthesis) -> Typeface {

    override fun invoke(
        family: FontFamily?,
        fontWeight: FontWeight,
        style: androidx.compose.ui.text.font.FontStyle,
        synthesis: FontSynthesis
    ): Typeface {
        val result = loader.resolver.resolve(family, fontWeight, style.value, synthesis.value)
        if (result !is TypefaceResult.Immutable) {
            // Any other result is wrapped together with the loader's previous asyncResult. The
            // wrapper replaces it on the loader, and the wrapper's typeface is returned.
            val asyncResult = AsyncTypefaceResult(immutable = result, async = loader.asyncResult)
            loader.asyncResult = asyncResult
            return asyncResult.typeface as Typeface
        }
        return result.value as Typeface
    }
}
