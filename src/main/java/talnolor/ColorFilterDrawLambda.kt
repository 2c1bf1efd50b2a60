/*
 * Builds a cached draw step for a rounded shape tinted with one color. The corner radius is half
 * the smaller side of the draw area, and an outline is created from it once per cache pass. A
 * color filter for the given color is chosen by platform version and wrapped in a holder. All
 * three go to ShapeDrawLambda through onDraw.
 */
package talnolor

import android.graphics.PorterDuffColorFilter
import android.os.Build
import kotlin.jvm.internal.Lambda

class ColorFilterDrawLambda(
    private val color: Long
) : Lambda<Any>(1), Function1<DrawCacheScope, Any> {
    override fun invoke(drawWithCache: DrawCacheScope): Any {
        // For a 100×60 area the smaller side is 60, so the radius is 30.
        val cornerRadius: Float = SizeHelper.getMinDimension(drawWithCache.size) / 2.0f
        val outline: CachedShape = DrawCacheHelpers.createShape(drawWithCache, cornerRadius)
        // API 29 and up uses BlendColorFilters. Older versions use PorterDuffColorFilter with the
        // color converted to ARGB. Both get the same mode value.
        val colorFilter =
            if (Build.VERSION.SDK_INT >= 29) {
                BlendColorFilters.INSTANCE.create(color, 5)
            } else {
                PorterDuffColorFilter(ColorFactory.toArgb(color), BlendModeMapper.toPorterDuffMode(5))
            }
        val colorFilterHolder = ColorFilterHolder(colorFilter)
        return drawWithCache.onDraw(ShapeDrawLambda(cornerRadius, outline, colorFilterHolder))
    }
}
