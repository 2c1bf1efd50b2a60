/*
 * Holds Compose preview content for ConfigList filter lists. One preview is built in the object
 * initializer and not stored. The other, filterListPreview, reads the chip count, empty text and
 * footer visibility from FilterPreviewSettings and builds its chips from them. Both pass
 * ChipConfig items to ConfigList, with an optional footer.
 */
package talnolor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

object FilterComposables {
    init {
        // Filter chips preview, its instance is not kept
        composableLambdaInstance(950309420, false) @Composable {
            // Stacks two lists 28 dp apart: one with three chips and a footer, and one with no
            // items and no footer.
            Column(verticalArrangement = Arrangement.spacedBy(28.dp)) {
                // Only Filter 2 gets its own enabled state, and remember keeps it across
                // recompositions; the other chips use ChipConfig's default.
                ConfigList(
                    items = listOf(
                        ChipConfig(label = "Filter 1"),
                        ChipConfig(label = "Filter 2", enabled = remember { mutableStateOf(true) }),
                        ChipConfig(label = "Filter 3")
                    ),
                    noFiltersAppliedText = "No filters",
                    footer = SampleFilterFooter.INSTANCE,
                )

                ConfigList(
                    items = listOf(),
                    noFiltersAppliedText = "No filters",
                )
            }
        }
    }

    @JvmField
    val filterListPreview = composableLambdaInstance(714157263, false) @Composable {
        // Read during composition so the footer gets the preview's Context.
        val context = LocalContext.current

        val filters = buildList {
            // A count of 3 gives labels Filter 0, Filter 1 and Filter 2; a count of 0, or a
            // negative count, gives an empty list because repeat runs zero times.
            repeat(FilterPreviewSettings.filterCount.current(currentComposer)) {
                add(ChipConfig(label = "Filter $it"))
            }
        }

        // A new footer is built on every composition, and takeIf turns it into null when
        // showFooter is false.
        ConfigList(
            items = filters,
            noFiltersAppliedText = FilterPreviewSettings.noFiltersText.current(currentComposer),
            footer = ContextFilterFooter(context).takeIf {
                FilterPreviewSettings.showFooter.current(currentComposer)
            }
        )
    }
}
