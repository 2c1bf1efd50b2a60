/*
 * Compose UI for a catalogue of collapsible sections, each built from a SectionConfig. A section
 * shows a clickable header whose chevron reflects a saved expanded flag. When the section is
 * expanded, it shows the preview properties, optional top content, a dotted divider if both
 * contents exist, and optional bottom content. SectionList lays configs out in a themed,
 * scaffolded lazy column. FilterableOptionsList shows a fixed catalogue minus the configs it is
 * given, sorted by title and narrowed by search text.
 */
package talnolor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

/**
 * Stacks the section body with 8 dp gaps. Each part is skipped when it is empty or null, so a
 * config with no properties and no content draws an empty column.
 */
@Composable
fun ExpandableContent(
    list: List<PreviewProperty<*>>,
    topContent: (@Composable () -> Unit)?,
    bottomContent: (@Composable () -> Unit)?
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        if (list.isNotEmpty()) previewProperties(list)
        topContent?.invoke()
        // The divider only separates two contents that are both present; with just one of them, no
        // divider is drawn.
        if (topContent != null && bottomContent != null) NxtDivider(DividerStyle.DOTTED)
        // Bottom content is passed to previewContent, unlike topContent, which is invoked
        // directly.
        bottomContent?.let { t -> previewContent(t) }
    }
}

@Composable
fun SectionFromConfig(config: SectionConfig) {
    // Arguments are passed by position, so bottomContent lands in p2 and topContent in p1. Section
    // then hands p1 to the top slot and p2 to the bottom slot, so each content keeps its place.
    Section(
        config.title,
        config.properties,
        config.bottomContent,
        config.topContent,
    )
}

@Composable
fun Section(
    headerText: String,
    list: List<PreviewProperty<*>> = emptyList(),
    p2: (@Composable () -> Unit)? = null,
    p1: (@Composable () -> Unit)? = null
) {
    // rememberSaveable keeps the flag through saved instance state, and ExpandedStateProvider
    // makes every section start collapsed.
    var expanded by rememberSaveable(init = ExpandedStateProvider)
    SectionHeader(
        headerText,
        expanded
    ) {
        // Clicking the header flips the flag, which recomposes the section and shows or hides the
        // body below.
        expanded = !expanded
    }
    if (expanded) ExpandableContent(
        list,
        p1,
        p2,
    )
}

/**
 * Draws a row at least 48 dp tall that is clickable as a whole; the title takes the remaining
 * width and the chevron sits at the end.
 */
@Composable
fun SectionHeader(
    header: String,
    expanded: Boolean,
    toggleAction: () -> Unit,
) {
    Row(
        modifier = Modifier
            .heightIn(min = 48.dp)
            .clickable { toggleAction() },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            header,
            modifier = Modifier
                .weight(1f),
            color = LocalNxtTheme.current.colors.text.primary,
            style = LocalNxtTheme.current.typography.body.medium.regular.default.style,
        )
        // Shows the collapse chevron while expanded and the expand chevron otherwise, with an
        // empty content description.
        Icon(
            painter =
            painterResource(
                id = if (expanded) R.drawable.nxt_chevron_collapse else R.drawable.nxt_chevron_expand
            ),
            contentDescription = "",
            modifier = Modifier
                .padding(end = 4.dp)
                .size(32.dp),
            tint = LocalNxtTheme.current.colors.text.primary,
        )
    }
}

/**
 * Wraps the sections in the theme and a Scaffold, and passes the scaffold's inner padding to the
 * lazy column as content padding.
 */
@Composable
fun SectionList(list: List<SectionConfig> = emptyList()) {
    NxtTheme {
        Scaffold { padding ->
            LazyColumn(contentPadding = padding) {
                items(list) { SectionFromConfig(it) }
            }
        }
    }
}

@Composable
fun FilterableOptionsList(
    list: List<SectionConfig>,
    modifier: Modifier = Modifier,
    spacing: Dp = 0.dp,
){
    // The search text is held with plain remember, so it is lost when this composable leaves
    // composition or the activity is recreated.
    val text = remember { mutableStateOf("") }

    Column(
        modifier = modifier,
    ) {
        // The top bar shows the current query and writes each edit back into text, which
        // recomposes and refilters the list.
        NavigationBarTopComponent.Content(
            text.value,
            updateFun = { text.value = it },
        )
        // The fixed catalogue of 46 entries that the shown list is drawn from; it is rebuilt on
        // every recomposition.
        val allSections = listOf(
            AccordionComponent,
            AlertComponent,
            AvatarComponent,
            BadgeComponent,
            BannerComponent,
            BottomSheetComponent,
            ButtonComponent,
            CardComponent,
            CheckboxComponent,
            ChipComponent,
            DialogComponent,
            DividerComponent,
            DropdownComponent,
            EmptyStateComponent,
            FloatingButtonComponent,
            IconButtonComponent,
            IconComponent,
            InfoBoxComponent,
            LabelComponent,
            LinkComponent,
            ListItemComponent,
            LoadingIndicatorComponent,
            MenuComponent,
            MessageComponent,
            ProgressBarComponent,
            RadioButtonComponent,
            RatingComponent,
            SearchFieldComponent,
            SegmentedControlComponent,
            ListComponents.Expandable,
            SliderComponent,
            SnackbarComponent,
            StepperComponent,
            SwitchComponent,
            NavigationBarTopComponent,
            TabBarComponent,
            TagComponent,
            TextFieldComponent,
            TimelineComponent,
            ToastComponent,
            ToggleComponent,
            TooltipComponent,
            TopBarComponent,
            TypographyComponent,
            HeaderComponent,
            FooterComponent,
        )

        // subtract drops entries equal to any in list and returns a set, so duplicates collapse.
        // The result is sorted by title, and a case-insensitive filter keeps titles that contain
        // the query. An empty query matches every title, so if list holds three catalogue entries,
        // 43 rows remain.
        val filtered = allSections
            .subtract(list)
            .sortedBy { it.title }
            .filter { it.title.contains(text.value, ignoreCase = true) }

        // Fills the available space on the theme background, with a themed shadow, 6 dp side
        // padding and 6 dp gaps between rows.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(LocalNxtTheme.current.surfaces.background.color)
                .themedShadow(LocalDensity.current, LocalNxtTheme.current.surfaces, 0)
                .padding(horizontal = 6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.Top),
        ) {
            // Each remaining config renders as its own collapsible section.
            items(filtered) { SectionFromConfig(it) }
        }
    }
}
