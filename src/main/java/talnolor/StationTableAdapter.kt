/*
 * Shows a station board in a RecyclerView. setData picks a rows provider based on the data and
 * builds the row list. It moves the single footer item to the end and submits the list, and
 * ListAdapter diffs it with StationTableDiffCallback. Each item's layoutId serves as its view
 * type, onCreateViewHolder maps that id to a holder class, and onBindViewHolder attaches click
 * listeners before calling the holder's bind. The header and footer items are created once and
 * reused in every list. The host LifecycleOwner is held weakly, and holders that observe LiveData
 * skip binding once it is gone.
 */
package talnolor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.location.stationtable.startTicking
import de.talnolor.location.stationtable.view.StationTableEntryGroupedView
import de.talnolor.ui.view.CustomListView
import de.talnolor.ui.view.FavoriteAndDistanceView
import de.talnolor.ui.view.ProductSignetView
import de.talnolor.ui.view.StopTimeView
import de.talnolor.utils.Bindable
import de.talnolor.utils.StringUtils
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.livedata.BindingUtils
import java.lang.ref.WeakReference

class StationTableAdapter(context: Context, host: LifecycleOwner, isFooterEnabled: Boolean, options: StationTableOptions, clickHandler: StationTableClickHandler?) : ListAdapter<StationTableItem, RecyclerView.ViewHolder>(StationTableDiffCallback()) {

    /**
     * Created in init with this adapter and exposed for callers; the adapter itself does not use
     * it further.
     */
    val itemObserver: StationTableItemObserver

    private val context: Context
    /**
     * A WeakReference so the adapter does not keep the lifecycle owner reachable. The host getter
     * returns null once the owner has been collected.
     */
    private val hostRef: WeakReference<LifecycleOwner>

    /**
     * Built once in init and handed to every rows provider, so the same instance appears in each
     * submitted list.
     */
    private val locationHeader: LocationHeaderItem
    /**
     * The single footer instance. setData forces it to be the last row and updates its visibility
     * and earlier/later flags.
     */
    private val footerItem: StationBoardFooterItem

    /**
     * Holds the clickHandler passed to the constructor. The click listeners cast it back to
     * StationTableClickHandler before calling onEntryClick.
     */
    private val listener: StationTableListener?

    private var data: StationTableData? = null
    /**
     * Rebuilt on every setData. It stays null when the data or its result is null, and then no
     * list is submitted.
     */
    private var rowsProvider: StationTableRowsProvider? = null
    var loadState: LiveData<LoadState>? = null
    /**
     * Passed as the commit callback of the next submitList and cleared afterwards. If setData
     * submits nothing, it stays pending for a later call.
     */
    var pendingCommit: Runnable? = null
    /**
     * Only read by setData and updateRefreshEnabled. Changing it has no effect on the rows until
     * the next setData.
     */
    var showGrouped = false
    /**
     * Passed to createRows on the next setData.
     */
    var showAll = false

    interface StationTableListener

    inner class DepartureClickListener(private val item: DepartureItem) : View.OnClickListener {
        override fun onClick(view: View) {
            // Forwards the departure's entry. A click does nothing when no handler was given.
            listener?.let { (it as StationTableClickHandler).onEntryClick(item.entry) }
        }
    }

    inner class EntryClickListener(private val item: GroupedEntryItem) : View.OnClickListener {
        override fun onClick(view: View) {
            listener?.let { (it as StationTableClickHandler).onEntryClick(item.viewModel.getEntry()) }
        }
    }

    val host: LifecycleOwner?
        get() = hostRef.get()

    /**
     * Runs the previous unsubscribe lambda, observes the new LiveData, and returns a lambda that
     * removes this observer. Holders store the result so a recycled holder stops observing the
     * previous item's LiveData before observing the new one. Without this, old observers would
     * keep updating the reused views.
     */
    private fun <T> observeReplacing(previous: (() -> Unit)?, data: LiveData<T>, owner: LifecycleOwner, observer: Observer<in T>): () -> Unit {
        previous?.invoke()
        data.observe(owner, observer)
        return { data.removeObserver(observer) }
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the layout resource id lets onCreateViewHolder inflate it directly and pick
        // the holder from the same value.
        return getItem(position).layoutId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.haf_view_stationtable_entry_grouped_view -> GroupedEntryHolder(view)
            R.layout.haf_view_stationtable_entry_ungrouped -> UngroupedEntryHolder(view)
            R.layout.haf_view_stationtable_entry_group_header -> EntryGroupHeaderHolder(view)
            R.layout.haf_view_stationtable_multi_group_header -> MultiStationHeaderHolder(view)
            R.layout.haf_view_stationtable_overview_date -> OverviewDateHolder(view)
            R.layout.haf_view_stationtable_overview_footer -> OverviewFooterHolder(view)
            R.layout.haf_view_stationtable_text -> TextHolder(view)
            R.layout.haf_view_stationtable_header_message_view -> HeaderMessageHolder(view)
            else -> throw IllegalStateException("Unknown view type for StationTableAdapter")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Click listeners are created at bind time and overwrite any earlier ones on the item.
        // Every holder made by onCreateViewHolder extends StationTableViewHolder, so the cast
        // below holds for those types.
        val item = getItem(position).also {
            when (it) {
                is DepartureItem -> it.clickListener = DepartureClickListener(it)
                is GroupedEntryItem -> it.clickListener = EntryClickListener(it)
            }
        }
        (holder as StationTableViewHolder).bind(item)
    }

    /**
     * Writes the footer's visibility. It is true only when loading succeeded and the list is
     * either ungrouped or grouped lists may scroll. When STATION_TABLE_NO_SCROLL_ON_EMPTY is set,
     * the footer is also hidden if there is no result, or if the result is non-empty but there are
     * no entries. Example: SUCCESS, ungrouped, flag on, 0 entries, result of size 3 gives false.
     */
    fun updateRefreshEnabled() {
        val items = data?.result
        val enabled = loadState?.value == LoadState.SUCCESS && (!showGrouped || GROUPED_DEPARTURES_RESULT_SCROLLABLE) && !(STATION_TABLE_NO_SCROLL_ON_EMPTY && (items == null || (data!!.entries.isEmpty() && items.size > 0)))
        StationBoardFooterItem.updateValue(footerItem.footerVisible, enabled)
    }

    fun setData(data: StationTableData?) {
        this.data = data
        // The footer's message adapter is replaced on every call, with a null result when data is
        // null. The footer holder observes this LiveData.
        footerItem.messageAdapter.value = MessageListAdapter(footerItem.context, MessageConfigProvider.getInstance(footerItem.context).getConfig("StationBoardFooter"), data?.result)
        // No data or no result gives no provider. No entries gives the empty rows, showGrouped
        // gives the filtered rows, and otherwise the plain rows are used.
        rowsProvider = if (data != null && data.result != null) {
            if (data.entries.isEmpty()) EmptyStationTableRows(context, data, locationHeader, footerItem) else if (showGrouped) FilteredStationTableRows(context, data, locationHeader, footerItem) else StationTableRows(context, data, locationHeader, footerItem)
        } else null

        rowsProvider?.let { provider ->
            // the footer always stays the last row
            provider.createRows(showAll).apply {
                // Removing first and then adding leaves the footer last exactly once, whether or
                // not the provider already put it in the list.
                remove(footerItem)
                add(footerItem)
            }.let {
                submitList(it, pendingCommit)
            }
            // Cleared only after a submit, so the callback runs for one list at most.
            pendingCommit = null
        }
        // Refresh state and the earlier/later flags are updated even when no list was submitted.
        // With null data both flags become false.
        updateRefreshEnabled()
        footerItem.run {
            if (data != null) {
                StationBoardFooterItem.updateValue(earlierAvailable, data.hasEarlier)
                StationBoardFooterItem.updateValue(laterAvailable, data.hasLater)
            } else {
                StationBoardFooterItem.updateValue(earlierAvailable, false)
                StationBoardFooterItem.updateValue(laterAvailable, false)
            }
        }
    }

    /**
     * Common base for all holders. onBindViewHolder casts every holder to it and calls bind.
     */
    abstract class StationTableViewHolder(view: View) : RecyclerView.ViewHolder(view), Bindable<StationTableItem>

    inner class GroupedEntryHolder(view: View) : StationTableViewHolder(view) {

        private val groupedEntryView: StationTableEntryGroupedView?
        private val bottomDivider: View?

        init {
            groupedEntryView = view.findViewById(R.id.station_table_entry)
            bottomDivider = view.findViewById(R.id.divider_bottom)
        }

        override fun bind(item: StationTableItem) {
            // Binds nothing if the item is of another type or the host is gone, so the view keeps
            // its previous content.
            if (item is GroupedEntryItem && host != null) {
                groupedEntryView?.apply {
                    // Clickable only when a listener is present; onBindViewHolder always sets one
                    // for this item type.
                    isClickable = item.clickListener != null
                    setViewModel(item.viewModel)
                    setOnClickListener(item.clickListener)
                }
                ViewUtils.setVisible(bottomDivider, item.showBottomDivider)
            }
        }
    }

    inner class UngroupedEntryHolder(view: View) : StationTableViewHolder(view) {

        private val stopTime: StopTimeView
        private val productIcon: ImageView
        private val directionText: TextView
        private val productSignet: ProductSignetView
        private val anabStationText: TextView?
        private val platformText: TextView
        private val lowerMessageList: CustomListView
        private val upperMessageList: CustomListView
        private val upperMessageDivider: View?
        private val bottomDivider: View?

        init {
            bottomDivider = view.findViewById(R.id.divider_bottom)
            stopTime = view.findViewById(R.id.text_stop_time)
            productIcon = view.findViewById(R.id.image_product_icon)
            directionText = view.findViewById(R.id.text_direction)
            productSignet = view.findViewById(R.id.text_line_name)
            platformText = view.findViewById(R.id.text_platform)
            anabStationText = view.findViewById(R.id.text_anabstation)
            lowerMessageList = view.findViewById(R.id.rt_lower_message_list)
            upperMessageDivider = view.findViewById(R.id.rt_upper_message_list_divider)
            upperMessageList = view.findViewById(R.id.rt_upper_message_list)
        }

        /**
         * Whether the row shows departure or arrival fields follows isDeparture, for both the
         * description and the time update. The LiveData values are read once here, so later
         * changes reach the view only on a rebind.
         */
        override fun bind(item: StationTableItem) {
            if (item is DepartureItem) {
                itemView.run {
                    isClickable = item.clickListener != null
                    contentDescription = if (item.isDeparture) item.departureDescription.value else item.arrivalDescription.value
                    setOnClickListener(item.clickListener)
                }
                ViewUtils.setVisible(bottomDivider, item.showBottomDivider)
                stopTime.run {
                    minWidth = item.stopTimeMinWidth
                    setUpdate(if (item.isDeparture) item.departureTimeUpdate.value else item.arrivalTimeUpdate.value)
                }
                productIcon.run {
                    setImageDrawable(item.productIcon)
                    ViewUtils.setVisible(this, item.productIconVisible)
                }
                productSignet.run {
                    minimumWidth = item.productSignetMinWidth
                    setProductAndVisibility(item.entry.getJourney().product)
                }
                lowerMessageList.run {
                    ViewUtils.setVisible(this, item.lowerMessagesVisible)
                    adapter = item.lowerMessageAdapter
                }
                directionText.text = item.directionText
                platformText.let {
                    // A changed platform is colored with haf_platform_changed, and otherwise the
                    // normal text color is used.
                    val enabled = if (item.platformChanged) R.color.haf_platform_changed else R.color.haf_text_normal
                    ViewUtils.setTextAndVisible(it, item.platformText, item.platformVisible)
                    it.setTextColor(ContextColorHelper.ColorLookup.getColor(context, enabled))
                }
                anabStationText.let {
                    val enabled = item.anabStationVisible
                    ViewUtils.setTextAndVisible(it, item.anabStationText, enabled)
                }
                // The divider and the upper message list share the same visibility flag.
                upperMessageDivider.let {
                    ViewUtils.setVisible(it, item.upperMessagesVisible)
                }
                upperMessageList.run {
                    ViewUtils.setVisible(this, item.upperMessagesVisible)
                    adapter = item.upperMessageAdapter
                }
            }
        }
    }

    class OverviewDateHolder(view: View) : StationTableViewHolder(view) {

        override fun bind(item: StationTableItem) {
            // Does nothing unless the inflated root view is itself a TextView.
            if (item is OverviewDateItem) {
                (itemView as? TextView)?.run {
                    text = item.text
                    contentDescription = item.contentDescription
                }
            }
        }
    }

    class EntryGroupHeaderHolder(view: View) : StationTableViewHolder(view) {

        private val lineNameText: TextView?
        private val productIcon: ImageView?

        init {
            lineNameText = view.findViewById(R.id.text_line_name)
            productIcon = view.findViewById(R.id.image_product_icon)
        }

        override fun bind(item: StationTableItem) {
            if (item is LineHeaderItem) {
                ViewUtils.setText(lineNameText, item.lineName)
                lineNameText?.let {
                    // Marks the line name as an accessibility heading.
                    AccessibilityHelper.setHeading(it, true)
                }
                val drawable = item.productIcon
                ViewUtils.setImageDrawable(productIcon, drawable)
            }
        }
    }

    /**
     * Binds the station name and the distance view of a multi-station header. Both depend on the
     * host being alive.
     */
    inner class MultiStationHeaderHolder(view: View) : StationTableViewHolder(view) {
        private val multiStationText: TextView?
        private val distanceView: FavoriteAndDistanceView?
        private var unbindDistance: (() -> Unit)? = null

        init {
            multiStationText = view.findViewById(R.id.text_multi_station)
            distanceView = view.findViewById(R.id.distance_multi_station)
        }

        override fun bind(item: StationTableItem) {
            host?.let { host ->
                if (item is ProductItem) {
                    multiStationText?.let {
                        BindingUtils.bindText(it, host, item.station.name)
                        AccessibilityHelper.setHeading(it, true)
                    }
                    distanceView?.let {
                        with(it) {
                            setShowDirection(true)
                            setShowFavorite(false)
                            setLocation(item.station.location)
                            BindingUtils.bindVisibleOrGone(this, host, item.distanceVisible)
                            // Observing through observeReplacing drops the distance observer from
                            // the previously bound item first.
                            unbindDistance = observeReplacing(unbindDistance, item.distance, host, VisibilityObserver(0, it))
                            requestLayout()
                        }
                    }
                }
            }
        }
    }

    inner class HeaderMessageHolder(view: View) : StationTableViewHolder(view) {

        private val headerMessageList: CustomListView

        init {
            headerMessageList = view.findViewById(R.id.rt_location_header_message_list)
        }

        override fun bind(item: StationTableItem) {
            if (item is LocationHeaderItem) {
                headerMessageList.run {
                    setAdapter(item.messageAdapter)
                    // A new click listener is created on every bind, using the adapter's context.
                    setOnItemClickListener(LocationListClickListener(this@StationTableAdapter.context))
                    val messages = item.messageAdapter
                    // The list is shown only when there is an adapter with at least one message.
                    ViewUtils.setVisible(this, messages != null && messages.messageCount > 0)
                }
            }
        }
    }

    class TextHolder(view: View) : StationTableViewHolder(view) {

        override fun bind(item: StationTableItem) {
            if (item is TextItem) {
                (itemView as? TextView)?.let {
                    ViewUtils.setText(it, item.text)
                }
            }
        }
    }

    /**
     * Binds the footer row: visibility, the later button, the message list, the legend and the
     * note. Most values come through LiveData observed with the host.
     */
    inner class OverviewFooterHolder(view: View) : StationTableViewHolder(view) {

        private val container: View?
        private val laterButton: TextView
        private val lowerMessageList: CustomListView
        private val legendText: TextView?
        private val noteText: TextView?
        private var unbindMessageAdapter: (() -> Unit)? = null

        init {
            container = view.findViewById(R.id.container)
            laterButton = view.findViewById(R.id.button_later)
            lowerMessageList = view.findViewById(R.id.rt_lower_message_list)
            legendText = view.findViewById(R.id.text_legend)
            noteText = view.findViewById(R.id.text_note)
        }

        override fun bind(item: StationTableItem) {
            host?.let { host ->
                if (item is StationBoardFooterItem) {
                    container.let {
                        BindingUtils.bindVisibleOrGone(it, host, item.footerVisible)
                    }
                    laterButton.run {
                        text = item.laterButtonText
                        setOnClickListener(FooterButtonClickListener(0, item))
                    }
                    // The message adapter changes on each setData, so it is observed rather than
                    // read once. The previous observer is removed on every rebind.
                    unbindMessageAdapter = observeReplacing(unbindMessageAdapter, item.messageAdapter, host, Observer { lowerMessageList.setAdapter(it) })
                    lowerMessageList.run {
                        onItemClickListener = item.itemClickListener
                    }
                    legendText.let {
                        BindingUtils.bindVisibleOrGone(it, host, item.legendVisible)
                        BindingUtils.bindText(it, host, item.legendText)
                    }
                    // The note text is fetched again on every bind from the footer item's context.
                    ViewUtils.setText(noteText, StringUtils.getNoteText(item.context))
                }
            }
        }
    }

    /**
     * Contents are compared with equals. Identity rules are per type, and any pair not matched
     * below, including departure and grouped entry items, is never the same item. Such rows are
     * therefore removed and inserted rather than updated in place.
     */
    class StationTableDiffCallback : DiffUtil.ItemCallback<StationTableItem>() {
        override fun areContentsTheSame(oldItem: StationTableItem, newItem: StationTableItem): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: StationTableItem, newItem: StationTableItem): Boolean {
            if (oldItem is StationBoardFooterItem && newItem is StationBoardFooterItem) {
                // Each list holds one footer, so any two footers count as the same row.
                return true
            } else if (oldItem is FooterMessageItem && newItem is FooterMessageItem) {
                if (oldItem.id == newItem.id) {
                    return true
                }
            } else if (oldItem is OverviewDateItem && newItem is OverviewDateItem) {
                // Compared by reference, so equal dates held in different objects count as
                // different rows.
                if (oldItem.date === newItem.date) {
                    return true
                }
            } else if (oldItem is LineHeaderItem && newItem is LineHeaderItem) {
                if (oldItem.lineId == newItem.lineId) {
                    return true
                }
            } else if (oldItem is ProductItem && newItem is ProductItem) {
                // Also by reference, on the station's location object.
                if (oldItem.station.location === newItem.station.location) {
                    return true
                }
            } else if (oldItem is LocationHeaderItem && newItem is LocationHeaderItem) {
                // Header identity follows the message adapter instance, not the item.
                if (oldItem.messageAdapter === newItem.messageAdapter) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Besides storing the arguments, init passes the host's lifecycle to startTicking. This is the
     * only place the host is used directly rather than through the weak reference.
     */
    init {
        this.itemObserver = StationTableItemObserver(this)
        this.hostRef = WeakReference(host)
        this.context = context
        this.listener = clickHandler
        locationHeader = LocationHeaderItem(context)
        footerItem = StationBoardFooterItem(context, options, isFooterEnabled)
        val lifecycle = host.lifecycle
        startTicking(lifecycle)
    }

    /**
     * Both flags are read once, when the companion is first loaded, and later config changes are
     * not picked up.
     */
    companion object {
        @JvmField
        val GROUPED_DEPARTURES_RESULT_SCROLLABLE = MainConfig.instance.getBoolean("GROUPED_DEPARTURES_RESULT_SCROLLABLE", true)
        @JvmField
        val STATION_TABLE_NO_SCROLL_ON_EMPTY = MainConfig.instance.getBoolean("STATION_TABLE_NO_SCROLL_ON_EMPTY_FILTERED", false)

    }
}
