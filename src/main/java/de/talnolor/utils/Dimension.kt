/*
 * Describes a pixel length that is computed only once a Context is supplied, from dp, raw pixels,
 * a dimension resource, or a sum of these. Adding dimensions builds a Sum, and the list is
 * flattened only when the left side is already a Sum.
 */
package de.talnolor.utils

import android.content.Context

sealed class Dimension {
    abstract fun get(context: Context): Int

    open operator fun plus(other: Dimension): Sum {
        return Sum(listOf(this, other))
    }

    data class FromDp(val dp: Int) : Dimension() {
        override fun get(context: Context): Int {
            return AppUtils.dpToPx(context, dp)
        }
    }

    data class FromPx(val px: Int) : Dimension() {
        override fun get(context: Context): Int {
            return px
        }
    }

    data class FromResource(val dimenRes: Int) : Dimension() {
        override fun get(context: Context): Int {
            return context.resources.getDimensionPixelSize(dimenRes)
        }
    }

    data class Sum(val dimensions: List<Dimension>) : Dimension() {
        override fun get(context: Context): Int {
            // An empty list sums to 0.
            return dimensions.sumOf { it.get(context) }
        }

        override operator fun plus(other: Dimension): Sum {
            // Example: (a + b) + (c + d) gives Sum([a, b, c, d]), but a + (c + d) with a non-Sum
            // left side gives the nested Sum([a, Sum([c, d])]).
            return when (other) {
                is Sum -> Sum(dimensions + other.dimensions)
                else -> Sum(dimensions + other)
            }
        }
    }

    companion object {
        val zero = FromPx(0)
    }
}
