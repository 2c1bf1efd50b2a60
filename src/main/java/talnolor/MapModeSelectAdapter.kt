/*
 * Lists map mode choices in a RecyclerView, each row showing an icon and a label, and reports taps
 * through the callback passed in. ListAdapter diffs submitted lists with MapModeSelectItemDiff.
 * onCreateViewHolder inflates a row and hands the callback to its holder, and onBindViewHolder
 * passes the item at that position to bind.
 */
package talnolor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.R
import de.talnolor.utils.Bindable

class MapModeSelectAdapter(private val onItemClicked: (MapModeSelectItem) -> Unit) :
    ListAdapter<MapModeSelectItem, MapModeSelectAdapter.ViewHolder>(MapModeSelectItemDiff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout =
            LayoutInflater.from(parent.context).inflate(R.layout.haf_view_map_mode_select_item, parent, false)
        return ViewHolder(layout, onItemClicked)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    class ViewHolder(
        itemView: View,
        onItemClicked: (MapModeSelectItem) -> Unit,
    ) : RecyclerView.ViewHolder(itemView), Bindable<MapModeSelectItem> {
        /**
         * Child views are looked up on the first bind and then reused each time this recycled
         * holder is bound again.
         */
        private val iconView: Lazy<ImageView> = lazy(ModeIconLookup(itemView))

        private val labelView: Lazy<TextView> = lazy(ModeLabelLookup(itemView))

        /**
         * The click listener is set only once, in init, and reads this field, so a tap reports
         * whatever item the row shows now; taps before any bind are ignored.
         */
        private var content: MapModeSelectItem? = null

        init {
            itemView.setOnClickListener {
                val item = content
                if (item != null) {
                    onItemClicked(item)
                }
            }
        }

        override fun bind(content: MapModeSelectItem) {
            this.content = content
            iconView.value.setImageResource(content.iconResId)
            iconView.value.contentDescription = content.title
            labelView.value.text = content.title
            iconView.value.isSelected = content.selected
        }
    }

}
