/*
 * Holds one Android Context in an immutable property so it can be passed along.
 */
package talnolor

import android.content.Context

class ContextHolder2(val context: Context)
