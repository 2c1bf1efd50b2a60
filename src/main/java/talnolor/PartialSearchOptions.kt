/*
 * Loads the partial-search value list from resources and builds a formatted label for each value,
 * along with the last and default indices.
 */
package talnolor

import android.content.Context
import de.talnolor.android.R

class PartialSearchOptions(val context: Context) {

    val values: IntArray =
        context.resources.getIntArray(R.array.haf_partialsearch_values)
    val labels: Array<String> = Array(values.size) { "" }.also {
        for (i in values.indices) {
            it[i] = context.getString(R.string.haf_partialsearch_time_format, values[i])
        }
    }
    /**
     * Is -1 when the array is empty.
     */
    val lastIndex = values.size - 1
    val defaultIndex: Int =
        context.resources.getInteger(R.integer.haf_partial_search_default_index)

}
