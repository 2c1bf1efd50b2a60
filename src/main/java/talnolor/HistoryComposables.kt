/*
 * Compose helpers that build list and history screen content by nesting layout scopes. Lvl1Scope
 * helpers put content in CanvasLvl2, ContainerLvl3 and WrapperLvl4 through showCanvasContent, or
 * in ListLvl2 or GridLvl2. Lvl3Scope helpers wrap content directly in WrapperLvl4. showHistoryItem
 * unpacks a HistoryItem and passes it to showLocationItem, which draws a LocationListItem with a
 * pin toggle and icon badges.
 */
package talnolor

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import de.talnolor.data.history.HistoryItem
import de.talnolor.data.history.SmartLocation
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.drawableResourceId
import de.talnolor.utils.painter

/**
 * If the current context does not resolve to a FragmentActivity, only an empty WrapperLvl4 is
 * emitted. A pin click passes that activity and the location to togglePin.
 */
@Composable
fun Lvl3Scope.showLocationItem(
    location: Location,
    title: CharSequence,
    description: CharSequence?,
    isFavorite: Boolean,
    onClick: (Location) -> Unit
) {
    WrapperLvl4 {
        // The item is only shown when hosted in a FragmentActivity
        val activity = ViewUtils.findActivity(LocalContext.current) as? FragmentActivity
        if (activity != null) {
            LocationListItem(
                icon = location.painter(),
                title = title,
                description = description,
                pin = PinData(true, isFavorite, true) { togglePin(activity, location) },
                // one badge per distinct icon
                badgeData = location.items
                    .distinctBy { it.icon.copy(foregroundColor = null, backgroundColor = null, borderColor = null) }
                    .map {
                        // Badges are deduplicated by icon with foreground, background and border
                        // colors ignored. Two items with the same icon but different colors
                        // therefore give one badge, and distinctBy keeps the first item's drawable
                        // and name.
                        BadgeData(
                            drawableResourceId = it.drawableResourceId(),
                            text = it.name
                        )
                    },
                onClick = { onClick(location) }
            )
        }
    }
}

@Composable
fun Lvl1Scope.showCanvasContent(content: @Composable WrapperLvl4Scope.() -> Unit) {
    // The nesting order is canvas, then container, then wrapper, and the caller's content receives
    // the innermost WrapperLvl4Scope.
    CanvasLvl2 {
        ContainerLvl3 {
            WrapperLvl4(content = content)
        }
    }
}

@Composable
fun Lvl1Scope.showTitle(title: CharSequence) {
    showCanvasContent {
        text(text = title)
    }
}

@Composable
fun Lvl1Scope.showPlaceRow(
    ph: Spacing,
    pv: Spacing,
    title: String,
    comingSoon: Boolean,
    strikeThrough: Boolean,
    fontWeight: String,
    onClick: (String) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    leadingColor: RowAlignment,
    trailingTop: RowAlignment
) {
    showCanvasContent {
        // Arguments are passed by position in PlaceRowContent's own order, not this function's: ph
        // and pv come after the callbacks, and strikeThrough comes last.
        PlaceRowContent(
            title,
            comingSoon,
            fontWeight,
            onClick,
            onFocusChanged,
            ph,
            pv,
            leadingColor,
            trailingTop,
            strikeThrough
        )
    }
}

@Composable
fun Lvl1Scope.showRouteStops(
    activeConnectionHolder: ActiveConnectionHolder,
    onClick: ((Location) -> Unit)?
) {
    // Each value is null when the holder's start or destination is null.
    val stops = activeConnectionHolder.start?.name
    val passingStops = activeConnectionHolder.destination?.name
    ListLvl2 {
        RouteStops(
            stops = stops,
            passingStops = passingStops,
            onClick = onClick,
            journeyData = activeConnectionHolder
        )
    }
}

@Composable
fun Lvl1Scope.showEmpty() {
    showCanvasContent {
        EmptyContent()
    }
}

@Composable
fun Lvl3Scope.showHistoryItem(
    item: HistoryItem,
    onClick: (Location) -> Unit
) {
    // item.data must be a SmartLocation, or the cast throws. A null title is shown as an empty
    // string.
    showLocationItem(
        location = (item.data as SmartLocation).location,
        title = (item.data as SmartLocation).title ?: "",
        description = (item.data as SmartLocation).description,
        isFavorite = item.isFavorite,
        onClick = onClick
    )
}

@Composable
fun Lvl1Scope.showItemList(
    items: List<Any>,
    onClick: ((Location) -> Unit)?
) {
    // The nullable onClick is passed through unchanged, and items may be of any type.
    ListLvl2 {
        ItemList(
            items = items,
            onClick = onClick
        )
    }
}

@Composable
fun Lvl1Scope.showItemGrid(
    items: List<Any>,
    onClick: ((Location) -> Unit)?
) {
    GridLvl2 {
        ItemGrid(
            items = items,
            onClick = onClick
        )
    }
}

@Composable
fun Lvl3Scope.showPlaceholder() {
    // Emits only the wrapper level, for callers already inside a Lvl3Scope.
    WrapperLvl4 {
        PlaceholderContent()
    }
}

@Composable
fun Lvl1Scope.showBox(
    content: @Composable CanvasLvl2Scope.() -> Unit
) {
    // content runs directly inside GridLvl2, with no canvas, container or wrapper levels in
    // between.
    GridLvl2 {
        content()
    }
}
