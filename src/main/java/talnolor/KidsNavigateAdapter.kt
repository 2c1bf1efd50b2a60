/*
 * Serves the pages of a paged RecyclerView. Each page is a MagicalTransitionLayout holding layout
 * 1 and layout 2, and both are bound to the same KidsNavigateItem. The item's isDetailMode flag
 * records which layout shows, so a page shows the same layout again after it is rebound. Before
 * each bind, getItem sets the navigation button flags from the position. LiveData texts are
 * observed through the weakly held lifecycle owner, and each view's observers are removed before
 * the view is bound again. Clicks go to the optional Listener.
 */
package talnolor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.R
import de.talnolor.ui.view.CustomListView
import de.talnolor.ui.view.MagicalTransitionLayout
import de.talnolor.ui.view.ProductSignetView
import de.talnolor.utils.ViewUtils
import java.lang.ref.WeakReference

/**
 * Once the referenced owner has been cleared, binding skips the LiveData observers and sets the
 * stop list adapter to null.
 */
class KidsNavigateAdapter(val lifecycleOwner: WeakReference<LifecycleOwner>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list here triggers no notify call, so the caller must tell the RecyclerView
     * that the data changed.
     */
    var items: List<KidsNavigateItem> = emptyList()
    var listener: Listener? = null

    /**
     * Removes the observers that each page view's last bind added, so a rebound or recycled view
     * follows only its new item.
     */
    private val viewUnbinders = HashMap<View, MutableList<() -> Unit>>()

    /**
     * Registers the observer and stores a closure that removes it, keyed by the view.
     * bindNavigateView runs and discards these closures before it binds that view again.
     */
    private fun <T> LiveData<T>.observeFor(view: View, owner: LifecycleOwner, observer: Observer<T>) {
        observe(owner, observer)
        viewUnbinders.getOrPut(view) { ArrayList() }.add { removeObserver(observer) }
    }

    /**
     * Returns null for a position out of range. Otherwise it sets the item's button flags on every
     * call. With 3 items, position 0 hides left and shows right, and position 2 shows left and
     * hides right.
     */
    fun getItem(position: Int): KidsNavigateItem? {
        val item = items.getOrNull(position)
        item?.apply {
            isButtonLeftVisible = position != 0
            isButtonRightVisible = position < items.size - 1
            // The finish button can appear only on the last page, and only when the preference is
            // set, which defaults to false.
            isButtonFinishVisible =
                position == items.size - 1 && Preferences.instance.getBoolean("KIDS_NAVIGATION_SHOW_FINISH_BUTTON", false)
        }
        return item
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder always returns a PageViewHolder.
        val normalHolder = holder as PageViewHolder
        val layout = normalHolder.layout

        getItem(position)?.apply {
            // The toggle from layout 1 switches to layout 2 and marks the item as in detail mode.
            // The second call does the reverse.
            bindNavigateView(layout.getLayout(1), this) {
                isDetailMode = true
                layout.setCurrentLayout(2)
            }
            bindNavigateView(layout.getLayout(2), this) {
                isDetailMode = false
                layout.setCurrentLayout(1)
            }
            // Restores the mode stored on the item, so a recycled page does not keep the layout of
            // the item it showed before.
            layout.setCurrentLayout(if (isDetailMode) 2 else 1)
        }
    }

    /**
     * Every view lookup is null-safe, so either layout may leave out any of these views and
     * binding still works.
     */
    fun bindNavigateView(
        view: View,
        item: KidsNavigateItem,
        onToggle: () -> Unit
    ) {
        // TEXTS
        view.findViewById<TextView>(R.id.kids_navigate_instruction)?.let {
            ViewUtils.setTextAndVisible(it, item.instruction, item.instruction != null)
        }

        view.findViewById<TextView>(R.id.kids_navigate_station_name)?.let {
            ViewUtils.setTextAndVisible(it, item.stationName, item.stationName != null)
        }

        view.findViewById<TextView>(R.id.kids_navigate_additional_station_info)?.let {
            ViewUtils.setTextAndVisible(it, item.additionalStationInfo, item.additionalStationInfo != null)
        }

        // header icon
        view.findViewById<ImageView>(R.id.kids_navigate_header_icon)?.let {
            val isVisible = item.headerIcon != null
            it.setImageDrawable(item.headerIcon)
            ViewUtils.setVisible(it, isVisible)
        }

        view.findViewById<ProductSignetView>(R.id.kids_navigation_header_signet)?.let {
            it.setProductAndVisibility(item.product)
        }

        // stops list wrapper
        view.findViewById<View>(R.id.kids_navigate_stops_container)?.let {
            it.tag = item.tag
        }

        // Removes the observers from this view's previous bind. Without this, a recycled view
        // would also react to updates from the LiveData of its earlier item.
        viewUnbinders.remove(view)?.forEach { it() }
        lifecycleOwner.get()?.let { owner ->
            item.stopsButtonText.observeFor(view, owner) { text ->
                view.findViewById<ImageView>(R.id.kids_navigate_expand_indicator)?.let {
                    // Visibility comes from the LiveData's current value, so the indicator hides
                    // whenever the button text is null.
                    ViewUtils.setVisible(it, item.stopsButtonText.value != null)
                    it.setOnClickListener { onToggle() }
                }
                view.findViewById<TextView>(R.id.kids_navigate_stops_button)?.let {
                    ViewUtils.setTextAndVisible(it, text, item.stopsButtonText.value != null)
                    it.setOnClickListener { onToggle() }
                }
            }
        }

        lifecycleOwner.get()?.let { owner ->
            item.walkInstructionsButtonText.observeFor(view, owner) { text ->
                view.findViewById<ImageView>(R.id.kids_navigate_expand_indicator_walk_instructions)?.let {
                    ViewUtils.setVisible(it, item.walkInstructionsButtonText.value != null)
                    it.setOnClickListener { onToggle() }
                }
                view.findViewById<TextView>(R.id.kids_navigate_walk_instructions_button)?.let {
                    ViewUtils.setTextAndVisible(it, text, item.walkInstructionsButtonText.value != null)
                    it.setOnClickListener { onToggle() }
                }
            }
        }

        // duration
        view.findViewById<TextView>(R.id.kids_navigate_duration)?.let {
            ViewUtils.setTextAndVisible(it, item.duration, item.duration != null)
        }

        // alternatives
        view.findViewById<View>(R.id.kids_navigate_alternatives_container)?.let {
            // INVISIBLE hides the view but keeps its space, so the page layout does not shift when
            // there are no alternatives.
            ViewUtils.setVisible(it, item.hasAlternatives(), View.INVISIBLE)
            it.tag = item.tag
        }

        view.findViewById<View>(R.id.kids_navigate_alternatives_text)?.let {
            ViewUtils.setVisible(it, item.hasAlternatives(), View.INVISIBLE)
            it.setOnClickListener {
                listener?.onItemClicked(item)
            }
        }

        // Signet
        view.findViewById<TextView>(R.id.signet_text)?.let {
            // The signet text shows only when the item has alternatives, whatever signetText
            // holds.
            ViewUtils.setTextAndVisible(it, item.signetText, item.hasAlternatives())
            it.setOnClickListener {
                listener?.onItemClicked(item)
            }
        }

        view.findViewById<TextView>(R.id.kids_navigate_additional_infos)?.let {
            ViewUtils.setTextAndVisibility(it, item.additionalInfos)
        }

        view.findViewById<RecyclerView>(R.id.kids_navigate_stop_list)?.let {
            // When the owner is gone, the adapter becomes null, which also clears the adapter from
            // an earlier bind.
            it.adapter = lifecycleOwner.get()?.let { lo -> item.createStopAdapter(view.context, lo) }
        }

        view.findViewById<CustomListView>(R.id.navigate_rt_gis_message_list)?.let {
            it.setAdapter(item.messageAdapter)
            it.setOnItemClickListener(LocationListClickListener(it.context))
        }

        view.findViewById<View>(R.id.kids_navigate_button_left)?.let {
            it.setOnClickListener { listener?.onPreviousClicked() }
            // INVISIBLE keeps the button's space, so on the first page the right button stays
            // where it is.
            ViewUtils.setVisible(it, item.isButtonLeftVisible, View.INVISIBLE)
        }

        view.findViewById<View>(R.id.kids_navigate_button_right)?.let {
            it.setOnClickListener { listener?.onNextClicked() }
            ViewUtils.setVisible(it, item.isButtonRightVisible, View.INVISIBLE)
        }

        view.findViewById<View>(R.id.kids_navigate_button_finish)?.let {
            it.setOnClickListener { listener?.onFinishClicked() }
            ViewUtils.setVisible(it, item.isButtonFinishVisible)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: MagicalTransitionLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.haf_kids_navigate_page, parent, false) as MagicalTransitionLayout

        return PageViewHolder(view)
    }

    class PageViewHolder(val layout: MagicalTransitionLayout) : RecyclerView.ViewHolder(layout)

    interface Listener {
        fun onItemClicked(item: KidsNavigateItem)
        fun onPreviousClicked()
        fun onNextClicked()
        fun onFinishClicked()
    }
}
