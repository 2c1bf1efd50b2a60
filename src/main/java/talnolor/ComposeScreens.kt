/*
 * Builds flyout screens for connection details: nested canvas levels, a clickable header, and a
 * pull-to-refresh box that holds a column. Every function follows the same steps. It opens a
 * restart group and folds per-parameter change bits from `changed` into a dirty mask. It skips its
 * body when every parameter reports unchanged and the composer can skip; otherwise it renders. It
 * then closes the group and registers a block that calls itself again with bit 0 of `changed` set.
 * ConnectionDetails and PullRefreshFlyout read their data from flows on a StopRealtimeHolder.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package talnolor

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import de.talnolor.android.R
import de.talnolor.utils.RealtimeFormatter
import kotlin.jvm.internal.Ref

/**
 * Wraps `content` in two lambda layers so it receives a CanvasLevel3Scope created inside a
 * CanvasLevel2 scope.
 */
fun CanvasLvl2(
    config: CanvasConfig,
    content: Function3<CanvasLevel3Scope, ComposerHandle, Int, Unit>,
    composer: ComposerHandle,
    changed: Int
) {
    val current = composer.startRestartGroup(-654358998)
    // Parameter 0 owns bits 1-3 (mask 0xe) and parameter 1 owns bits 4-6 (mask 0x70); 2 or 16
    // means unchanged, 4 or 32 means changed. The composer is only asked when the caller left that
    // slot at zero.
    var dirty = if (changed and 0xe == 0) (if (current.changed(config)) 4 else 2) or changed else changed
    if (changed and 0x70 == 0) {
        dirty = dirty or (if (current.changedInstance(content)) 32 else 16)
    }
    // 0x5b keeps bit 0 plus the "same" and "changed" bits of both parameters. The result equals 18
    // (2 | 16) only when both are unchanged and bit 0 is clear.
    if (dirty and 0x5b == 18 && current.canSkip()) {
        current.skipToGroupEnd()
    } else {
        val traceMarker = ComposeTrace.marker
        CanvasLevel2.render(
            config,
            ComposableLambdas.composableLambda(current, 1693113944) { scope: CanvasLevel2Scope, innerComposer: ComposerHandle, innerChanged: Int ->
                var innerDirty = innerChanged
                if (innerDirty and 0xe == 0) {
                    innerDirty = innerDirty or (if (innerComposer.changed(scope)) 4 else 2)
                }
                if (innerDirty and 0x5b == 18 && innerComposer.canSkip()) {
                    innerComposer.skipToGroupEnd()
                } else {
                    val innerTraceMarker = ComposeTrace.marker
                    // The last argument passes the scope's bits on and sets 0x30 in the content
                    // slot. Because 0x30 and 0x70 is nonzero, the callee keeps that value instead
                    // of asking the composer again.
                    CanvasLevel3.render(
                        scope,
                        ComposableLambdas.composableLambda(innerComposer, -1931211743, Level3ContentLambda(content)),
                        innerComposer,
                        innerDirty and 0xe or 0x30
                    )
                }
            },
            current,
            dirty and 0xe or 0x30
        )
    }
    // A null scope means nothing can restart this group, so no block is stored.
    val restartScope = current.endRestartGroup()
    if (restartScope != null) {
        restartScope.block = { restartComposer: ComposerHandle, _: Int ->
            CanvasLvl2(config, content, restartComposer, ChangedFlags.update(changed or 1))
        }
    }
}

fun CanvasLvl3(config: CanvasConfig, content: Function3<*, *, *, *>, composer: ComposerHandle, changed: Int) {
    val current = composer.startRestartGroup(2083404705)
    var dirty = if (changed and 0xe == 0) (if (current.changed(config)) 4 else 2) or changed else changed
    if (changed and 0x70 == 0) {
        dirty = dirty or (if (current.changedInstance(content)) 32 else 16)
    }
    if (dirty and 0x5b == 18 && current.canSkip()) {
        current.skipToGroupEnd()
    } else {
        val traceMarker = ComposeTrace.marker
        // Goes through CanvasLvl2 with the content adapted by Level2ContentLambda, forwarding only
        // config's bits plus 0x30 for the lambda slot.
        CanvasLvl2(
            config,
            ComposableLambdas.composableLambda(current, 1526154447, Level2ContentLambda(content)),
            current,
            dirty and 0xe or 0x30
        )
    }
    val restartScope = current.endRestartGroup()
    if (restartScope != null) {
        restartScope.block = CanvasLvl3Restart(config, content, changed)
    }
}

fun ConnectionDetails(flyoutState: FlyoutStateProvider, holder: StopRealtimeHolder, composer: ComposerHandle, changed: Int) {
    val current = composer.startRestartGroup(-1566297787)
    val dirty = if (changed and 0xe == 0) (if (current.changed(flyoutState)) 4 else 2) or changed else changed
    val fullDirty = if (changed and 0x70 == 0) dirty or (if (current.changed(holder)) 32 else 16) else dirty
    if (fullDirty and 0x5b == 18 && current.canSkip()) {
        current.skipToGroupEnd()
    } else {
        val traceMarker = ComposeTrace.marker
        // A null connection leaves `info` null, which ends the function early below.
        val connection = FlowStates.collect(holder.connection, current).value as Connection?
        current.startReplaceableGroup(1363379159)
        // LocalContext is read twice, once for StopRealtimeInfo and once for the RealtimeFormatter
        // it is given.
        val info: StopRealtimeInfo? = if (connection == null) {
            null
        } else {
            StopRealtimeInfo(
                connection,
                current.consume(LocalContext) as Context,
                RealtimeFormatter(current.consume(LocalContext) as Context)
            )
        }
        current.endGroup(false)
        // This early return bypasses the endRestartGroup call at the bottom. The group is closed
        // here instead, so each path ends it exactly once.
        if (info == null) {
            val emptyScope = current.endRestartGroup()
            if (emptyScope != null) {
                emptyScope.block = ConnectionDetailsEmptyRestart(flyoutState, holder, changed)
            }
            return
        }
        // The details flow is only collected once a connection exists.
        val details = FlowStates.collect(holder.detailsFlow(), current)
        CanvasLevel1.render(
            null,
            ComposableLambdas.composableLambda(current, 1672011887, ConnectionDetailsContent(flyoutState, holder, info, details)),
            current,
            48,
            1
        )
    }
    val restartScope = current.endRestartGroup()
    if (restartScope != null) {
        restartScope.block = ConnectionDetailsRestart(flyoutState, holder, changed)
    }
}

fun BottomSheetFlyout(onBack: Function0<Unit>, onHeaderClick: Function0<Unit>, composer: ComposerHandle, changed: Int) {
    val current = composer.startRestartGroup(1956398358)
    val dirty = if (changed and 0xe == 0) (if (current.changedInstance(onBack)) 4 else 2) or changed else changed
    val fullDirty = if (changed and 0x70 == 0) dirty or (if (current.changedInstance(onHeaderClick)) 32 else 16) else dirty
    if (fullDirty and 0x5b == 18 && current.canSkip()) {
        current.skipToGroupEnd()
    } else {
        val traceMarker = ComposeTrace.marker
        val base = Modifier
        current.startReplaceableGroup(1411781303)
        // 32 in the onHeaderClick slot means it changed. In that case, or on the first composition
        // when the slot is empty, a new HeaderClickLambda is stored; otherwise the remembered one
        // is reused.
        val clickChanged = if (fullDirty and 0x70 == 32) 1 else 0
        var remembered: Any? = current.nextSlot()
        if (clickChanged != 0 || remembered === ComposerHandle.Companion.empty) {
            remembered = HeaderClickLambda(onHeaderClick)
            current.updateValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as Function0<Unit>
        current.endGroup(false)
        val modifier = base.clickable(onClick = onClick)
        // `fullDirty shl 27 and 0x70000000` moves onBack's bits 1-3 up to bits 28-30. For example,
        // changed = 4 becomes 0x20000000, so the header gets onBack's change state in its own
        // slot.
        OverviewScreen.header(
            HeaderStyle.BOTTOM_SHEET, modifier,
            StringResources.stringResource(R.string.nxt_connection_details_flyout_header_your_trip, current),
            VectorResources.vectorResource(R.drawable.nxt_chevron_left, current), null, null,
            StringResources.stringResource(R.string.nxt_a11y_button_back, current), null, null, onBack, null, null, false, null,
            null, null, null, current, fullDirty shl 27 and 0x70000000 or 0x1006, 384, 126384
        )
    }
    val restartScope = current.endRestartGroup()
    if (restartScope != null) {
        restartScope.block = BottomSheetFlyoutRestart(onBack, onHeaderClick, changed)
    }
}

fun PullRefreshFlyout(
    flyoutState: FlyoutStateProvider,
    holder: StopRealtimeHolder,
    content: Function2<ComposerHandle, Int, Unit>,
    composer: ComposerHandle,
    changed: Int
) {
    val current = composer.startRestartGroup(1669921620)
    var dirty = if (changed and 0xe == 0) (if (current.changed(flyoutState)) 4 else 2) or changed else changed
    if (changed and 0x70 == 0) {
        dirty = dirty or (if (current.changed(holder)) 32 else 16)
    }
    // A third parameter uses bits 7-9 (mask 0x380), with 128 for unchanged and 256 for changed.
    if (changed and 0x380 == 0) {
        dirty = dirty or (if (current.changedInstance(content)) 256 else 128)
    }
    // 0x2db covers bit 0 and all three slots. The result equals 146 (2 + 16 + 128) only when every
    // parameter is unchanged.
    if (dirty and 0x2db == 146 && current.canSkip()) {
        current.skipToGroupEnd()
    } else {
        val traceMarker = ComposeTrace.marker
        // The refreshing flag starts as false until the flow supplies a value.
        val refreshingState = FlowStates.collectWithInitial(holder.refreshingFlow(), false, current)
        val refreshing = refreshingState.value as Boolean
        val onRefresh = RefreshLambda(holder)
        current.startReplaceableGroup(-174977512)
        val threshold = PullRefreshDimensions.threshold
        val refreshingOffset = PullRefreshDimensions.refreshingOffset
        // A threshold of zero or below throws before any state is remembered.
        if (java.lang.Float.compare(threshold, 0f) <= 0) {
            throw IllegalArgumentException("The refresh trigger must be greater than zero!")
        }
        current.startReplaceableGroup(773894976)
        current.startReplaceableGroup(-492369756)
        var remembered: Any? = current.nextSlot()
        val empty = ComposerHandle.Companion.empty
        // The coroutine scope is created only when the slot is empty, so it survives
        // recomposition.
        if (remembered === empty) {
            val scopeContext = Effects.createCoroutineScope(current)
            val canceller = CompositionScopeCanceller(scopeContext)
            current.updateValue(canceller)
            remembered = canceller
        }
        current.endGroup(false)
        val coroutineScope = (remembered as CompositionScopeCanceller).coroutineScope
        current.endGroup(false)
        // Wrapping onRefresh lets the remembered pull state call the newest RefreshLambda without
        // being rebuilt.
        val onRefreshState = UpdatedStates.rememberUpdatedState(onRefresh, current)
        val thresholdPx = Ref.FloatRef()
        val refreshingOffsetPx = Ref.FloatRef()
        val density = current.consume(UiLocals.density) as DensityConverter
        // Both distances are converted to pixels on every composition with the current density.
        thresholdPx.element = density.toPx(threshold)
        refreshingOffsetPx.element = density.toPx(refreshingOffset)
        current.startReplaceableGroup(1157296644)
        val scopeChanged = current.changed(coroutineScope)
        var rememberedState: Any? = current.nextSlot()
        // The pull state is rebuilt only when the coroutine scope changes or on first use, taking
        // the pixel values of that moment.
        if (scopeChanged || rememberedState === empty) {
            rememberedState = RefreshPullState(coroutineScope, onRefreshState, refreshingOffsetPx.element, thresholdPx.element)
            current.updateValue(rememberedState)
        }
        current.endGroup(false)
        val pullState = rememberedState as RefreshPullState
        // The side effect passes the current refreshing flag and pixel refs to the remembered pull
        // state, which the rebuild rule above would otherwise leave stale.
        Effects.sideEffect(RefreshStateSync(pullState, refreshing, thresholdPx, refreshingOffsetPx), current)
        current.endGroup(false)
        val state = flyoutState.currentState()
        val expanded = FlyoutState.EXPANDED
        val base = Modifier
        val modifier: Modifier
        // Pull gestures are wired in through nested scroll only while the flyout is EXPANDED; in
        // other states the box gets a plain Modifier.
        if (state == expanded) {
            val noInspector = InspectorInfos.none
            val onPull = PullHandler(pullState)
            val onRelease = ReleaseHandler(pullState)
            modifier = InspectorInfos.wrap(
                base, noInspector,
                InspectorInfos.wrap(base, noInspector, base.nestedScroll(PullNestedScrollConnection(onPull, onRelease, true), null))
            )
        } else {
            modifier = base
        }
        current.startReplaceableGroup(733328855)
        val boxPolicy = BoxPolicies.rememberBoxPolicy(LayoutAlignment.Defaults.topStart, false, current)
        current.startReplaceableGroup(-1323940314)
        val boxKeyHash = ComposeKeys.currentKeyHash(current)
        val boxLocals = current.currentLocalMap()
        val nodeConstructor = UiNodeOps.Companion.nodeConstructor
        val boxMaterializer = LayoutMaterializer.materializerOf(modifier)
        val applier = current.applier
        // A non-UiApplier applier is reported and then ends in an exception, so node creation
        // never runs with it.
        if (applier !is UiApplier) {
            ComposeKeys.invalidApplier()
            throw NullPointerException()
        }
        current.startNode()
        if (current.inserting) {
            current.createNode(nodeConstructor)
        } else {
            current.useNode()
        }
        val setMeasurePolicy = UiNodeOps.Companion.setMeasurePolicy
        NodeUpdater.set(current, boxPolicy, setMeasurePolicy)
        val setLocalMap = UiNodeOps.Companion.setLocalMap
        NodeUpdater.set(current, boxLocals, setLocalMap)
        val setKeyHash = UiNodeOps.Companion.setKeyHash
        // The key hash is written when the node is new or when the stored slot differs from the
        // current hash.
        if (current.inserting || current.nextSlot() != boxKeyHash) {
            NodeKeyOutline.updateKeyHash(boxKeyHash, current, boxKeyHash, setKeyHash)
        }
        MaterializeOutline.materializeContent(0, boxMaterializer, SkippableOutline.skippableUpdater(current, "composer", current), current, 2058660585)
        val boxScope = BoxScopeInstance
        current.startReplaceableGroup(238527882)
        // The column scrolls vertically only while expanded, matching the pull modifier above.
        val columnModifier: Modifier = if (flyoutState.currentState() == expanded) {
            ScrollModifiers.scrollVertically(base, ScrollModifiers.rememberScroll(current))
        } else {
            base
        }
        current.endGroup(false)
        current.startReplaceableGroup(-483455358)
        val columnPolicy = ColumnPolicies.columnPolicy(Arrangements.top, LayoutAlignment.Defaults.start, current)
        current.startReplaceableGroup(-1323940314)
        val columnKeyHash = ComposeKeys.currentKeyHash(current)
        val columnLocals = current.currentLocalMap()
        val columnMaterializer = LayoutMaterializer.materializerOf(columnModifier)
        if (applier !is UiApplier) {
            ComposeKeys.invalidApplier()
            throw NullPointerException()
        }
        current.startNode()
        if (current.inserting) {
            current.createNode(nodeConstructor)
        } else {
            current.useNode()
        }
        UpdaterOutline.setPolicyAndLocals(current, "composer", current, columnPolicy, setMeasurePolicy, current, columnLocals, setLocalMap)
        if (current.inserting || current.nextSlot() != columnKeyHash) {
            NodeKeyOutline.updateKeyHash(columnKeyHash, current, columnKeyHash, setKeyHash)
        }
        MaterializeOutline.materializeContent(0, columnMaterializer, SkippableOutline.skippableUpdater(current, "composer", current), current, 2058660585)
        // `dirty shr 6 and 0xe` shifts content's bits 7-9 down to 1-3, so content sees its own
        // change state as parameter 0.
        ContentOutline.invokeAndEnd(dirty shr 6 and 0xe, content, current, false, true, false)
        current.endGroup(false)
        // The indicator reads `refreshingState` again and is aligned top-center in the box, drawn
        // after the column so it sits above it.
        RefreshIndicator.show(
            refreshingState.value as Boolean,
            pullState,
            with(boxScope) { base.align(LayoutAlignment.Defaults.topCenter) },
            0L,
            0L,
            false,
            current,
            64,
            56
        )
        // This closes the column, box and replaceable groups that were opened above without a
        // matching endGroup.
        GroupEndOutline.endGroups(current, false, true, false, false)
    }
    val restartScope = current.endRestartGroup()
    if (restartScope != null) {
        restartScope.block = PullRefreshFlyoutRestart(flyoutState, holder, content, changed)
    }
}
