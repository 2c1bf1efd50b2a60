/*
 * Formats meters as a plain string by resolving LazyDistanceFormatter's text through the held
 * resource provider.
 */
package de.talnolor.utils

import talnolor.ResourceProvider

class DistanceFormatter(
    private val resourceProvider: ResourceProvider,
    configuration: FormatterConfiguration
) {

    private val lazyFormatter = LazyDistanceFormatter(configuration)

    fun formatDistance(meters: Int): String {
        return lazyFormatter.formatDistanceText(meters).resolve(resourceProvider).toString()
    }

}
