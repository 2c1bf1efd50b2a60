/*
 * Composable body that lays out one state chip for every ChipState entry inside a column spaced by
 * 10. It drives the composer by hand: it opens replaceable groups, gets or creates the layout
 * node, writes the measure policy, composition locals and key hash into it, then emits the chips
 * and closes everything in reverse order.
 */
package talnolor

import androidx.compose.ui.Modifier

object CategoryChipsContent : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // When the masked changed flags equal 2 and the composer allows skipping, the previous
        // output is kept and nothing is emitted.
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
            if (composer.applier !is UiApplier) {
                ComposeNodes.invalidApplier()
            }
            composer.startReusableNode()
            // A node is created only while inserting new content; on recomposition the existing
            // node is reused.
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            Updater.set(composer, measurePolicy, ComposeUiNode.Setters.setMeasurePolicy)
            Updater.set(composer, localMap, ComposeUiNode.Setters.setLocalMap)
            val setKeyHash = ComposeUiNode.Setters.setKeyHash
            // The key hash is written on first insertion or when the remembered value differs from
            // the current one.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                KeyHashUpdates.update(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
            }
            ContentGroups.start(0, materializer, SkippableUpdaters.wrap(composer, "composer", composer), composer, 2058660585, 398098558)
            for (chip in ChipState.entries) {
                IconChips.StateChip(chip, composer, 0)
            }
            // Each start call must have a matching end call, or the composer's group stack becomes
            // unbalanced.
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
        }
    }
}
