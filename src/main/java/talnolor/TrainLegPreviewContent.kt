/*
 * Preview composable that places one train leg with fixed sample times and a single U-Bahn
 * formation section inside a column. It drives the composer directly: it opens replaceable groups,
 * creates or reuses the layout node, and writes the measure policy, composition locals and key
 * hash into it. It then applies the modifier materializer and emits the TrainLegContent child.
 */
package talnolor

import androidx.compose.ui.Modifier
import de.talnolor.android.nxtcomponents.R

object TrainLegPreviewContent : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // When the masked changed flags equal 2 and the composer allows skipping, the previous
        // output is kept.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Column with a spacing of 10 between its children
            val spacing = Arrangements.spacedBy(10)
            composer.startReplaceableGroup(-483455358)
            val modifier = Modifier
            val measurePolicy = ColumnMeasurePolicies.columnMeasurePolicy(spacing, Alignment.Defaults.start, composer)
            composer.startReplaceableGroup(-1323940314)
            val compositeKeyHash = ComposeNodes.currentCompositeKeyHash(composer)
            val localMap = composer.currentCompositionLocalMap
            val nodeFactory = ComposeUiNode.Setters.nodeFactory
            val materializer = ModifierMaterializers.materializerOf(modifier)
            // This layout node needs a UiApplier; any other applier is reported before anything is
            // emitted.
            if (composer.applier !is UiApplier) {
                ComposeNodes.invalidApplier()
            }
            composer.startReusableNode()
            // A node is created while inserting and reused on recomposition.
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            Updater.set(composer, measurePolicy, ComposeUiNode.Setters.setMeasurePolicy)
            Updater.set(composer, localMap, ComposeUiNode.Setters.setLocalMap)
            val setKeyHash = ComposeUiNode.Setters.setKeyHash
            // The key hash is written on first insertion or when the remembered value differs from
            // the current hash.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                KeyHashUpdates.update(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
            }
            // Unlike CategoryChipsContent, this calls the materializer directly and then opens its
            // own replaceable group for the content.
            materializer.invoke(SkippableUpdaters.wrap(composer, "composer", composer), composer, 0)
            composer.startReplaceableGroup(2058660585)

            val departure = TimeText("12:45", "")
            val arrival = TimeText("18:00", "")
            // The duration text matches the span between the sample times: 12:45 to 18:00 is 5 h
            // 15 min.
            val duration = TimeText("5 h 15 min", "")
            val productIcon = R.drawable.nxt_prod_sub
            val tint = Color.LightGray
            // The sample leg uses placeholder headline and description texts.
            TrainLegContents.TrainLegContent(
                    null,
                    "[Headline]",
                    "[Description]",
                    departure,
                    arrival,
                    duration,
                    listOf(
                            FormationSection(
                                    icon = productIcon,
                                    indicatorText = "",
                                    title = "U-Bahn",
                                    iconTintColor = tint,
                                    content = null
                            )
                    ),
                    composer,
                    2097584,
                    1
            )
            // Closes the groups and the node opened for the column
            ContentGroupEnds.end(composer)
        }
    }
}
