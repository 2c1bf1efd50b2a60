/*
 * Wraps an Android Context so it can be supplied wherever a ContextProvider is expected.
 */
package talnolor

import android.content.Context

class ContextHolder(val context: Context) : ContextProvider
