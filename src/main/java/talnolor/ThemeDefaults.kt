/*
 * Declares a default style, default settings and withFallback, which rebuilds the style with the
 * fallback only when a.f is null.
 */
package talnolor

val defaultStyle: ny8 = ny8.b(16252927, 0L, 0L, 0L, ze1.a, ny8.d, null, null)

val defaultSettings: j98 = wi0.c { eb9(null, 16383) }

public fun ny8.withFallback(fallback: zi2): ny8 = if (a.f == null) ny8.b(16777183, 0L, 0L, 0L, null, this, fallback, null) else this
