/*
 * Composable building blocks for a connection overview: a connection summary, a tariff button,
 * labels, rows, spacers, slots and a realtime connection list. Each function opens a restart
 * group, folds its `changed` bits into a `dirty` mask that gives each parameter three bits, and
 * skips its body when every parameter is marked unchanged and the composer allows skipping.
 * Otherwise it emits its content through a wrapper, group or list helper. After `endRestartGroup`,
 * any scope that comes back gets a block that calls the function again with the same arguments, so
 * that function can be re-run on its own.
 */
package talnolor

import android.content.Context

import de.talnolor.utils.RealtimeFormatter

import java.util.ArrayList

fun WrapperHostScope.ConnectionItem(
    connection: ConnectionItemState,
    onConnectionClick: (Connection) -> Unit,
    composer: UiComposer,
    changed: Int
) {
    val restartComposer = composer.startRestartGroup(-1314523021)
    // ConnectionItem never compares its own parameters. Only the receiver's bits (0xe) of changed
    // are passed on, with 0x180 added, and skipping is left to the inner block.
    WrapperComposables.wrapperLvl4(
        this,
        0L,
        ComposableBlocks.create(
            restartComposer,
            787825180,
            { _: WrapperLvl4Scope, innerComposer: UiComposer, innerChanged: Int ->
                if (innerChanged and 0x51 == 16 && innerComposer.isSkipping()) {
                    innerComposer.skipToGroupEnd()
                } else {
                    // The state values are read inside the inner block, not when ConnectionItem
                    // starts, so they are fresh each time that block runs.
                    val departureTime = connection.departureTime.value
                    val arrivalTime = connection.arrivalTime.value
                    val summary = connection.summaryText()
                    val summaryDescription = connection.summaryText()
                    val sections = connection.sections.value
                    val infoText = connection.infoText.value
                    // The first argument carries a ConnectionClickAction built from this item's
                    // connection and onConnectionClick. The summary is therefore tied to this one
                    // connection.
                    ConnectionSummary.show(
                        androidx.compose.foundation.e.c(
                            androidx.compose.ui.e.a.c,
                            false,
                            null,
                            null,
                            ConnectionClickAction(connection, onConnectionClick),
                            7
                        ),
                        null,
                        departureTime,
                        arrivalTime,
                        summary,
                        summaryDescription,
                        sections,
                        false,
                        infoText,
                        innerComposer,
                        2097152,
                        130
                    )
                }
            }
        ),
        restartComposer,
        changed and 0xe or 0x180,
        1
    )
    // A restart block is registered only when endRestartGroup returns a scope; on null nothing is
    // stored.
    val scope = restartComposer.endRestartGroup()
    if (scope != null) {
        // Restart with the same arguments on recomposition
        scope.block = { innerComposer: UiComposer, _: Int ->
            ConnectionItem(connection, onConnectionClick, innerComposer, ChangedFlags.update(changed or 1))
        }
    }
}

fun PrimaryTariffLabel(
    primaryTariffLabel: String,
    label: ImageSource,
    onPrimaryTariffClick: () -> Unit,
    composer: UiComposer,
    changed: Int
) {
    // This function has no skip check, so every call runs its body. Only the click lambda is
    // cached across runs.
    val restartComposer = composer.startRestartGroup(-1790699188)
    restartComposer.startReplaceableGroup(1818505526)
    // Bits 7-9 hold the onPrimaryTariffClick flag. For a slot of 0, 0 xor 0x180 = 384 > 256, so
    // the composer is asked. For 256, the second test is true. For 128, 128 xor 384 = 256 and 128
    // != 256, so invalid is false.
    val invalid = ((changed and 0x380) xor 0x180) > 256 && restartComposer.changed(onPrimaryTariffClick) ||
        (changed and 0x180) == 256
    var clickAction = restartComposer.rememberedValue()
    // The lambda is rebuilt only when invalid or on first composition, while the slot still holds
    // EMPTY. Otherwise the cached instance is reused, so TariffButtons keeps getting the same
    // callback object.
    if (invalid || clickAction === UiComposer.Markers.EMPTY) {
        clickAction = { onPrimaryTariffClick() }
        restartComposer.updateRememberedValue(clickAction)
    }
    @Suppress("UNCHECKED_CAST")
    val onClick = clickAction as () -> Unit
    restartComposer.endGroup(false)
    // The label, its text and the cached click lambda are bundled into one SharedComposableBlock
    // for TariffButtons.show.
    TariffButtons.show(null, SharedComposableBlock(label, primaryTariffLabel, onClick, 21), null, null, restartComposer, 64, 13)
    val scope = restartComposer.endRestartGroup()
    if (scope != null) {
        scope.block = { innerComposer: UiComposer, _: Int ->
            PrimaryTariffLabel(primaryTariffLabel, label, onPrimaryTariffClick, innerComposer, ChangedFlags.update(changed or 1))
        }
    }
}

fun WrapperHostScope.TextLabel(text: String, composer: UiComposer, changed: Int) {
    val restartComposer = composer.startRestartGroup(970969565)
    // For the receiver bits (1-3), a caller value of 0 means unknown: the composer compares this
    // and records 4 if it changed or 2 if it is the same. Any nonzero caller value is kept as is.
    var dirty = if (changed and 0xe == 0) (if (restartComposer.changed(this)) 4 else 2) or changed else changed
    if (changed and 0x70 == 0) {
        // The text uses bits 4-6 the same way, adding 32 if changed or 16 if the same.
        dirty = dirty or if (restartComposer.changed(text)) 32 else 16
    }
    // The mask 0x5b keeps bit 0 and both slots, and 18 is 2 + 16. With changed 0 and nothing
    // different, dirty is 18 and the label skips. A changed text gives 34, so the label is emitted
    // again.
    if (dirty and 0x5b == 18 && restartComposer.isSkipping()) {
        restartComposer.skipToGroupEnd()
    } else {
        WrapperComposables.wrapperLvl4(
            this,
            0L,
            ComposableBlocks.create(restartComposer, -1047419884, TextLabelContent(text)),
            restartComposer,
            dirty and 0xe or 0x180,
            1
        )
    }
    val scope = restartComposer.endRestartGroup()
    if (scope != null) {
        // The restart block keeps the caller's original changed, not dirty, so the flags are
        // worked out afresh on the next run.
        scope.block = TextLabelRecompose(this, text, changed)
    }
}

fun GroupLvl2Scope.Spacer(composer: UiComposer, changed: Int) {
    val restartComposer = composer.startRestartGroup(1667611274)
    // Only the receiver is tracked here.
    val dirty = if (changed and 0xe == 0) (if (restartComposer.changed(this)) 4 else 2) or changed else changed
    // The mask 0xb keeps bit 0 and the receiver bits. Dirty 2 skips, while 3 (bit 0 set) or 4
    // (receiver changed) runs the body.
    if (dirty and 0xb == 2 && restartComposer.isSkipping()) {
        restartComposer.skipToGroupEnd()
    } else {
        // The spacer content is a shared block from ConnectionComposableBlocks, not one created
        // per call.
        GroupComposables.slot(this, ConnectionComposableBlocks.spacer, restartComposer, dirty and 0xe or 0x30)
    }
    val scope = restartComposer.endRestartGroup()
    if (scope != null) {
        scope.block = SpacerRecompose(this, changed)
    }
}

fun GroupLvl2Scope.ClickableRow(text: String, onClick: () -> Unit, composer: UiComposer, changed: Int) {
    val restartComposer = composer.startRestartGroup(1344606426)
    var dirty = if (changed and 0xe == 0) (if (restartComposer.changed(this)) 4 else 2) or changed else changed
    if (changed and 0x70 == 0) {
        dirty = dirty or if (restartComposer.changed(text)) 32 else 16
    }
    if (changed and 0x380 == 0) {
        // onClick is checked with changedInstance, adding 256 or 128 in bits 7-9.
        dirty = dirty or if (restartComposer.changedInstance(onClick)) 256 else 128
    }
    // 146 is 2 + 16 + 128: receiver, text and onClick all marked unchanged, with bit 0 clear.
    if (dirty and 0x2db == 146 && restartComposer.isSkipping()) {
        restartComposer.skipToGroupEnd()
    } else {
        GroupComposables.slot(
            this,
            ComposableBlocks.create(restartComposer, -1856782200, ClickableRowContent(text, onClick)),
            restartComposer,
            dirty and 0xe or 0x30
        )
    }
    val scope = restartComposer.endRestartGroup()
    if (scope != null) {
        scope.block = ClickableRowRecompose(this, text, onClick, changed)
    }
}

fun GroupLvl2Scope.IndexedClickableRow(text: String, index: Int, onClick: () -> Unit, composer: UiComposer, changed: Int) {
    val restartComposer = composer.startRestartGroup(-1813579000)
    var dirty = if (changed and 0xe == 0) (if (restartComposer.changed(this)) 4 else 2) or changed else changed
    if (changed and 0x70 == 0) {
        dirty = dirty or if (restartComposer.changed(text)) 32 else 16
    }
    if (changed and 0x380 == 0) {
        // The index is compared with changedInt, giving 256 or 128.
        dirty = dirty or if (restartComposer.changedInt(index)) 256 else 128
    }
    if (changed and 0x1c00 == 0) {
        dirty = dirty or if (restartComposer.changedInstance(onClick)) 2048 else 1024
    }
    // 1170 is 2 + 16 + 128 + 1024, which means all four slots are unchanged.
    if (dirty and 0x16db == 1170 && restartComposer.isSkipping()) {
        restartComposer.skipToGroupEnd()
    } else {
        GroupComposables.slot(
            this,
            ComposableBlocks.create(restartComposer, -338361190, IndexedClickableRowContent(text, index, onClick)),
            restartComposer,
            dirty and 0xe or 0x30
        )
    }
    val scope = restartComposer.endRestartGroup()
    if (scope != null) {
        scope.block = IndexedClickableRowRecompose(this, text, index, onClick, changed)
    }
}

/**
 * Shows one item per connection, each with its own rotation animation.
 */
fun ItemListScope.RealtimeConnectionList(
    connections: ConnectionList,
    formatter: RealtimeFormatter,
    onRealtimeExpand: (ConnectionItemState) -> Unit,
    onConnectionClick: (Connection) -> Unit,
    composer: UiComposer,
    changed: Int
) {
    val restartComposer = composer.startRestartGroup(1436585001)
    var dirty = if (changed and 0xe == 0) (if (restartComposer.changed(this)) 4 else 2) or changed else changed
    if (changed and 0x70 == 0) {
        dirty = dirty or if (restartComposer.changed(connections)) 32 else 16
    }
    if (changed and 0x380 == 0) {
        dirty = dirty or if (restartComposer.changed(formatter)) 256 else 128
    }
    if (changed and 0x1c00 == 0) {
        dirty = dirty or if (restartComposer.changedInstance(onRealtimeExpand)) 2048 else 1024
    }
    if (changed and 0xe000 == 0) {
        dirty = dirty or if (restartComposer.changedInstance(onConnectionClick)) 16384 else 8192
    }
    // 9362 is 2 + 16 + 128 + 1024 + 8192, so all five slots must be unchanged. Any changed slot,
    // or bit 0, runs the body.
    if (dirty and 0xb6db == 9362 && restartComposer.isSkipping()) {
        restartComposer.skipToGroupEnd()
    } else {
        // The Context is read from a composition local each time the body runs. A different
        // context rebuilds every item state below.
        val context = restartComposer.consume(androidx.compose.ui.platform.d.b_3) as Context
        restartComposer.startReplaceableGroup(203256105)
        // States are rebuilt when the context changed, when connections is flagged changed (32 in
        // bits 4-6), or when bit 0x40 is set and the composer reports a change. A flag of 16 alone
        // reuses the cached list.
        val invalid = restartComposer.changed(context) or
            ((dirty and 0x70) == 32 || (dirty and 0x40) != 0 && restartComposer.changed(connections))
        var remembered = restartComposer.rememberedValue()
        val empty = UiComposer.Markers.EMPTY
        if (invalid || remembered === empty) {
            val states = ArrayList<ConnectionItemState>(CollectionSizes.sizeOrDefault(connections, 10))
            // Each rebuild creates one new ConnectionItemState per connection, in list order, from
            // the current context and formatter. Earlier states are discarded, not updated.
            for (connection in connections) {
                states.add(ConnectionItemState(connection, context, formatter))
            }
            remembered = states
            restartComposer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val connectionUiStates = remembered as List<ConnectionItemState>
        restartComposer.endGroup(false)
        // The loop walks the cached states rather than connections, so the items match the last
        // rebuild.
        for (state in connectionUiStates) {
            // A movable group keyed by connection.id lets each item's remembered rotation follow
            // its connection when the order changes.
            restartComposer.startMovableGroup(1749502825, state.connection.id)
            restartComposer.startReplaceableGroup(1749502896)
            var rememberedRotation = restartComposer.rememberedValue()
            // The rotation starts at 0f once per item group. It is created only while the slot
            // holds EMPTY, so later recompositions keep its current value.
            if (rememberedRotation === empty) {
                rememberedRotation = AnimatedFloats.create(0.0f)
                restartComposer.updateRememberedValue(rememberedRotation)
            }
            val rotation = rememberedRotation as AnimatedFloat
            restartComposer.endGroup(false)
            // The effect key is Unit, which never differs between runs, so no key change can
            // restart the RotationAnimation.
            Effects.launched(Unit, RotationAnimation(rotation, null), restartComposer)
            // The item's layer uses RotationLayer over the same AnimatedFloat instance that the
            // effect receives.
            ItemListComposables.item(
                this,
                androidx.compose.ui.graphics.a.a(androidx.compose.ui.e.a.c, RotationLayer(rotation)),
                ComposableBlocks.create(
                    restartComposer,
                    1296309966,
                    RealtimeConnectionContent(state, onRealtimeExpand, context, connections, onConnectionClick)
                ),
                restartComposer,
                dirty and 0xe or 0x180,
                0
            )
            // This closes the movable group opened for this state. The start and end calls must
            // pair in every iteration.
            restartComposer.endGroup(false)
        }
    }
    val scope = restartComposer.endRestartGroup()
    if (scope != null) {
        scope.block = RealtimeConnectionListRecompose(this, connections, formatter, onRealtimeExpand, onConnectionClick, changed)
    }
}

fun GroupLvl2Scope.ContentSlot(content: Function3<*, *, *, *>, composer: UiComposer, changed: Int) {
    val restartComposer = composer.startRestartGroup(72614495)
    var dirty = if (changed and 0xe == 0) (if (restartComposer.changed(this)) 4 else 2) or changed else changed
    if (changed and 0x70 == 0) {
        dirty = dirty or if (restartComposer.changedInstance(content)) 32 else 16
    }
    if (dirty and 0x5b == 18 && restartComposer.isSkipping()) {
        restartComposer.skipToGroupEnd()
    } else {
        // The content is wrapped in ContentSlotContent and emitted through contentSlot. TitledSlot
        // below differs by using slot and TitledSlotContent.
        GroupComposables.contentSlot(
            this,
            ComposableBlocks.create(restartComposer, -1125138914, ContentSlotContent(content)),
            restartComposer,
            dirty and 0xe or 0x30
        )
    }
    val scope = restartComposer.endRestartGroup()
    if (scope != null) {
        scope.block = ContentSlotRecompose(this, content, changed)
    }
}

fun GroupLvl2Scope.TitledSlot(content: Function3<*, *, *, *>, composer: UiComposer, changed: Int) {
    val restartComposer = composer.startRestartGroup(514868586)
    var dirty = if (changed and 0xe == 0) (if (restartComposer.changed(this)) 4 else 2) or changed else changed
    if (changed and 0x70 == 0) {
        dirty = dirty or if (restartComposer.changedInstance(content)) 32 else 16
    }
    if (dirty and 0x5b == 18 && restartComposer.isSkipping()) {
        restartComposer.skipToGroupEnd()
    } else {
        // Only the receiver bits plus 0x30 are passed on; content's own flag stays here.
        GroupComposables.slot(
            this,
            ComposableBlocks.create(restartComposer, -998019560, TitledSlotContent(content)),
            restartComposer,
            dirty and 0xe or 0x30
        )
    }
    val scope = restartComposer.endRestartGroup()
    if (scope != null) {
        scope.block = TitledSlotRecompose(this, content, changed)
    }
}
