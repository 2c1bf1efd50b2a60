/*
 * Chooses EdgeEffect calls by API level. On Android 12 (S) and later they go through
 * EdgeEffectApi31, while earlier versions fall back to onPull and LegacyEdgeEffect.
 */
package talnolor

import android.content.Context
import android.os.Build
import android.widget.EdgeEffect

internal fun EdgeEffect.getDistance(): Float {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        EdgeEffectApi31.getDistance(this)
    } else {
        // Older versions report no stretch distance, so callers always get zero.
        0f
    }
}

internal fun EdgeEffect.pullEdge(deltaDistance: Float) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        EdgeEffectApi31.onPullDistance(
            this,
            deltaDistance,
            0f,
        )
    } else {
        onPull(deltaDistance, 0f)
    }
}

internal fun create(context: Context): EdgeEffect {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        EdgeEffectApi31.create(context, null)
    } else {
        LegacyEdgeEffect(context)
    }
}
