/*
 * Defines two composable preview lambdas. The init block registers a lambda that shows a lazy
 * column of sample overview items, and its last item toggles a remembered boolean.
 * serviceMessageContent reads preview values to build one info item and one toggle item. It then
 * lays out each item in a column with a product entry, an optional warning message, and dividers
 * between entries. Both lambdas skip their work when the changed flags, masked with 0xb, equal 2
 * and the composer allows skipping. Values are remembered by writing to the slot only while it
 * still holds the empty marker.
 */
package talnolor

import android.content.Context
import de.talnolor.android.nxtcomponents.R

object ComposableHolder {

    init {
        ComposableLambdas.lambdaInstance(1061619916, { composer: ComposeContext, changed: Int ->
            if ((changed and 0xb) == 2 && composer.canSkip()) {
                composer.skipToGroupEnd()
            } else {
                composer.startGroup(-116654411)
                // The slot holds the empty marker only on the first composition, so the state
                // starting at true is created once and reused on later recompositions.
                var rememberedState = composer.rememberedValue()
                val empty = ComposeContext.Companion.empty
                if (rememberedState == empty) {
                    rememberedState = States.mutable(true)
                    composer.updateRememberedValue(rememberedState)
                }
                val onlyLastOfEachProductShown = rememberedState as MutableValue
                composer.endGroup()

                // The array has six slots: five fixed info items, with slot 4 left null, followed
                // by the toggle item.
                val items = arrayOfNulls<OverviewItem>(6)
                // The sample entries cover a time with no info, info with no time, a time with
                // info, and a "+20" delayed time with info.
                items[0] = InfoItem(StopTime("12:45", "", null, null, null, null, 60), null, 2)
                items[1] = InfoItem(null, "Info", 1)
                items[2] = InfoItem(StopTime("12:45", "", null, null, null, null, 60), "Info")
                items[3] = InfoItem(StopTime("12:45", "", "+20", DelayState.DELAY, null, null, 48), "Info")
                items[4] = null
                val collapsed = onlyLastOfEachProductShown.value as Boolean
                composer.startGroup(-116653462)
                var rememberedToggle = composer.rememberedValue()
                // The toggle callback is remembered in the same way, so it stays bound to the one
                // state object across recompositions.
                if (rememberedToggle == empty) {
                    rememberedToggle = CollapseToggle(onlyLastOfEachProductShown)
                    composer.updateRememberedValue(rememberedToggle)
                }
                val collapsibleComposable = rememberedToggle as (Boolean) -> Unit
                composer.endGroup()
                // The toggle receives both the callback that flips the state and the current
                // collapsed value read from that same state.
                items[5] = ToggleItem(collapsibleComposable, collapsed)

                val steps = Lists.of(items)
                val spacing = Arrangements.spaced(4)

                // Each step is rendered through PublicTransportOverviewSampleApp(steps), and the
                // items are spaced 4 apart.
                LazyLists.column(
                        androidx.compose.foundation.layout.e.h(androidx.compose.ui.e.a.c, 0f, 400, 1),
                        null, null, false, spacing, null, null, false,
                        PublicTransportOverviewSampleApp(steps), composer, 24582, 238
                )
            }
        }, false)
    }

    val serviceMessageContent = ComposableLambdas.lambdaInstance(1632236081, { composer: ComposeContext, changed: Int ->
        if ((changed and 0xb) == 2 && composer.canSkip()) {
            composer.skipToGroupEnd()
        } else {
            // The Context consumed here is later handed to both click actions.
            val context = composer.consume(androidx.compose.ui.platform.d.b_3) as Context
            val items = arrayOfNulls<OverviewItem>(3)
            composer.startGroup(-622209121)
            val departureDelayStatus = ServicePreviewValues.departureDelayStatus.current(composer) as DelayState
            val arrivalDelayStatus = ServicePreviewValues.arrivalDelayStatus.current(composer) as TimeStatus
            val trackStatus = ServicePreviewValues.trackStatus.current(composer) as TrackStatus
            val time = StopTime("12:45", "", "+20", departureDelayStatus, arrivalDelayStatus, trackStatus)
            // When showTime is false, the info item gets a null time.
            val shownTime = if (!(ServicePreviewValues.showTime.current(composer) as Boolean)) null else time
            composer.endGroup()
            val info = ServicePreviewValues.infoText.current(composer) as String
            items[0] = InfoItem(shownTime, info)
            val collapsed = ServicePreviewValues.collapsed.current(composer) as Boolean
            // NoOpToggle leaves the collapse state driven only by the collapsed preview value.
            items[1] = ToggleItem(NoOpToggle.INSTANCE, collapsed)
            items[2] = null
            val steps = Lists.of(items)

            // Column layout: measure policy, node creation and updaters
            composer.startGroup(-483455358)
            val modifier = androidx.compose.ui.e.a.c
            val measurePolicy = ColumnLayouts.measurePolicy(Arrangements.top, Alignments.Defaults.start, composer)
            composer.startGroup(-1323940314)
            val keyHash = CompositeKeys.currentHash(composer)
            val locals = composer.currentLocals()
            val nodeFactory = UiNodes.Updates.nodeFactory
            val materializer = Layouts.materializerOf(modifier)
            // The layout node can only be emitted through a LayoutApplier, so any other applier is
            // reported through invalidApplier.
            if (composer.applier() !is LayoutApplier) {
                CompositeKeys.invalidApplier()
            }
            composer.startNode()
            // On first insertion a new node is created from the factory; on later passes the
            // existing node is reused.
            if (composer.inserting()) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            Updaters.set(composer, measurePolicy, UiNodes.Updates.setMeasurePolicy)
            Updaters.set(composer, locals, UiNodes.Updates.setLocals)
            val setKeyHash = UiNodes.Updates.setKeyHash
            // The key hash is written only when inserting or when the remembered value differs
            // from the current hash.
            if (composer.inserting() || composer.rememberedValue() != keyHash) {
                KeyHashUpdates.update(keyHash, composer, keyHash, setKeyHash)
            }
            Materializers.materialize(0, materializer, SkippableUpdaters.create(composer, "composer", composer), composer, 2058660585, -622208823)

            // Every step gets the same product, built from preview values with a fixed ICE icon
            // and a fixed ARGB colour; only the item itself changes.
            steps.forEachIndexed { index, step ->
                val item = step as OverviewItem?
                val productIcon = R.drawable.nxt_prod_ice
                val productText = ServicePreviewValues.productText.current(composer) as String
                val productDetail = ServicePreviewValues.productDetail.current(composer) as String
                val productExtra = ServicePreviewValues.productExtra.current(composer) as String
                val color = Colors.fromArgb(4293277014L)
                val colorValue = ColorValue(color)
                val product = ProductInfo(null, productIcon, "ICE", productText, null, productDetail, productExtra, 0, colorValue, null, 1425)
                composer.startGroup(728274385)
                val severity = MessageSeverity.WARNING
                val warnIcon = Painters.resource(R.drawable.nxt_ic_rt_warn, composer)
                val onMessageClick = MessageClickAction(context)
                var realtimeHint: RealtimeMessage? = RealtimeMessage(severity, "MessageText", warnIcon, onMessageClick)
                // When showMessage is false, the warning message is dropped and the entry is shown
                // without a realtime hint.
                if (!(ServicePreviewValues.showMessage.current(composer) as Boolean)) {
                    realtimeHint = null
                }
                composer.endGroup()
                JourneyViews.entry(null, product, item, realtimeHint, ProductClickAction(context), composer, 4160, 1)
                composer.startGroup(728274531)
                // divider between entries, not after the last one
                if (index < steps.size - 1) {
                    Dividers.divider(null, false, composer, 0, 3)
                }
                composer.endGroup()
            }
            // These closing calls must mirror the opening calls in reverse: first the two inner
            // groups, then the node, then the two outer groups started for the column layout.
            composer.endGroup()
            composer.endGroup()
            composer.endNode()
            composer.endGroup()
            composer.endGroup()
        }
    }, false)
}
