/*
 * Base for content shown inside a Flyout: subclasses supply the views, state and fragment, and
 * this class handles attaching and tracking. attachTo pushes the height constraint and drag flag
 * to the flyout, subscribes to the owner's lifecycle and then runs the onFlyoutAdded hook. Every
 * owner lifecycle event is replayed into the provider's own LifecycleRegistry, so subclasses can
 * use the provider itself as a LifecycleOwner.
 */
package de.talnolor.maps.flyout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import de.talnolor.tracking.Webbug
import talnolor.FlyoutStateNames
import java.util.Locale

abstract class FlyoutViewProvider
constructor(protected val context: Context) : LifecycleOwner, LifecycleEventObserver {

    private val lifecycleRegistry by lazy { LifecycleRegistry(this) }

    open fun getWebbugName(): String {
        // Lowercases, using the device's default locale, the name that FlyoutStateNames gives for
        // state.
        return FlyoutStateNames.of(this.state).lowercase(Locale.getDefault())
    }

    // Only attachTo sets this; nothing in this class clears it.
    var attachedFlyout: Flyout? = null
        private set

    abstract val state: Int
    abstract fun createContentView(parent: ViewGroup): View
    abstract val headerView: View?
    abstract val bottomView: View?
    abstract val isAlwaysVisible: Boolean
    abstract fun getFragment(): Fragment?

    open val isDraggable: Boolean = true
    open fun isCollapsible(): Boolean = true
    open fun isExpandable(): Boolean = true
    open val maxExpandHeightConstraint: Flyout.ExpandHeightConstraint = Flyout.ExpandHeightConstraint.DEFAULT

    fun attachTo(flyout: Flyout, owner: LifecycleOwner) {
        attachedFlyout = flyout
        flyout.setMaxExpandHeightConstraint(maxExpandHeightConstraint)
        flyout.setDraggable(isDraggable)
        // Adding the observer replays events up to the owner's current state into the registry, so
        // the provider's lifecycle has caught up before onFlyoutAdded runs.
        owner.lifecycle.addObserver(this)
        onFlyoutAdded(owner)
    }

    open fun onFlyoutAdded(owner: LifecycleOwner) { }

    fun detachFromFlyout() {
        attachedFlyout?.let { flyout ->
            if (flyout.currentProvider == this) flyout.detachProvider(this)
        }
    }

    fun removeFromFlyout() {
        attachedFlyout?.let { flyout ->
            if (flyout.currentProvider == this) flyout.removeProvider(this)
        }
    }

    // Each step rechecks currentProvider, so a later step runs only while this provider is still
    // current at that point.
    fun closeFlyoutProvider() {
        removeFromFlyout()
        detachFromFlyout()
        attachedFlyout?.let { flyout ->
            if (flyout.currentProvider == this) flyout.closeProvider(this)
        }
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Unregistering on ON_DESTROY before forwarding the event lets the registry still end
        // DESTROYED while the owner drops this observer.
        if (event == Lifecycle.Event.ON_DESTROY) source.lifecycle.removeObserver(this)
        lifecycleRegistry.handleLifecycleEvent(event)
    }

    // The call sites below pass 1 for expanded, 2 for collapsed and 3 for closed; by default all
    // of them are tracked.
    open fun shouldTrack(trackEvent: Int): Boolean = true

    open fun isAutoExpand(): Boolean = true

    open fun onShown() { }

    open fun trackClosed(fadeoutAnimation: Boolean, dismissByUser: Boolean) {
        if (shouldTrack(3))
            Webbug.trackEvent("mapflyout-closed")
    }

    open fun trackExpanded() {
        if (shouldTrack(1))
            Webbug.trackEvent("mapflyout-expanded")
    }

    open fun trackCollapsed() {
        if (shouldTrack(2))
            Webbug.trackEvent("mapflyout-collapsed")
    }

}
