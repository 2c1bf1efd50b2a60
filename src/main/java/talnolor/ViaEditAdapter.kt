/*
 * RecyclerView adapter that shows the route as rows of input fields: start first, destination last
 * and vias in between. Each row's role comes from its position and is stored as a tag. The tag
 * decides the hints, the icon and the click action of the row's side button. Touching a row's drag
 * handle starts a drag through the shared ItemTouchHelper. Actions receive the view model, and via
 * actions also receive the index of their via.
 */
package talnolor

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import de.talnolor.android.R
import de.talnolor.data.history.asSmart
import de.talnolor.utils.StringUtils

/**
 * Adapter for vias in ViaEditScreen.
 */
class ViaEditAdapter(
    private val itemClickListener: (String) -> Unit,
    private val itemTouchHelper: ItemTouchHelper,
    private val viaEditViewModel: ViaEditViewModel
) : RecyclerView.Adapter<ViaInputViewHolder>() {
    /**
     * Each entry is null or a pair of location and duration in minutes. Position 0 is the start
     * and the last position is the destination.
     */
    private val items: ArrayList<Pair<Location?, Int?>?> = ArrayList()
    private var hideActions = false
    private val stationViasEnabled =
        "STATION" == Preferences.instance.getString("CONNECTION_OPTIONS_VIAS_TYPE", "STATION")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViaInputViewHolder {
        return ViaInputViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.haf_view_via_edit_input_field, parent, false),
            itemClickListener,
            ViaItemCallback(this)
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViaInputViewHolder, position: Int) {
        val viaListItem = items[position]
        // With 4 items the tags are TAG_START, TAG_VIA0, TAG_VIA1 and TAG_TARGET. With a single
        // item, position 0 is also the last position, but the start check comes first, so it is
        // tagged TAG_START.
        val tag =
            if (position == 0) "TAG_START" else if (position == items.lastIndex) "TAG_TARGET" else "TAG_VIA${position - 1}"
        holder.tag = tag

        // Action of the button next to the input field, depends on the kind of the entry
        var onActionClick: (View) -> Unit = NoViaAction
        val filledHintRes: Int
        val emptyHintRes: Int
        val iconRes: Int
        val iconDescriptionRes: Int
        var iconTint: Int? = null
        if (tag == "TAG_START") {
            filledHintRes = R.string.haf_via_edit_start_hint
            emptyHintRes = R.string.haf_via_edit_select_start
            iconRes = R.drawable.haf_ic_currpos
            iconDescriptionRes = R.string.haf_descr_currpos
            onActionClick = CurrentPositionAction(holder, viaEditViewModel)
        } else if (tag == "TAG_TARGET") {
            filledHintRes = R.string.haf_via_edit_destination_hint
            emptyHintRes = R.string.haf_via_edit_select_destination
            iconRes = R.drawable.haf_oppdir
            iconDescriptionRes = R.string.haf_descr_oppdir
            onActionClick = SwapDirectionAction(viaEditViewModel)
        } else if (tag.startsWith("TAG_VIA")) {
            // The via index is read back from the tag, so position 2 gives "TAG_VIA1" and index 1.
            val viaIndex = tag.removePrefix("TAG_VIA").toInt()
            filledHintRes = R.string.haf_via_edit_via_hint
            emptyHintRes = R.string.haf_via_edit_select_via
            // When via options are off, the button removes the via and is tinted red. When they
            // are on, it opens the via options.
            if (!ViaEditConfig.viaOptionsEnabled) {
                iconRes = R.drawable.haf_ic_delete
                iconDescriptionRes = R.string.haf_via_edit_remove_via_desc
                iconTint = R.color.haf_red
                onActionClick = RemoveViaAction(viaEditViewModel, viaIndex)
            } else {
                iconRes = R.drawable.haf_ic_via_more
                iconDescriptionRes = R.string.haf_via_edit_option_via_desc
                onActionClick = ViaOptionsAction(holder, viaEditViewModel, viaIndex)
            }
        } else {
            filledHintRes = 0
            emptyHintRes = 0
            iconRes = 0
            iconDescriptionRes = 0
        }

        // A duration of 0 counts as none. A duration of 30 appends the formatted minutes to the
        // filled hint.
        val duration = viaListItem?.second?.takeIf { it != 0 }
        val inputField = holder.inputField
        val durationHint = if (duration != null) {
            inputField.context?.getString(
                R.string.haf_via_edit_via_hint_durationtime,
                StringUtils.formatDurationMinutes(inputField.context, duration)
            ) ?: ""
        } else {
            ""
        }
        inputField.setEmptyHint(inputField.context.getString(emptyHintRes))
        inputField.setFilledHint(inputField.context.getString(filledHintRes) + durationHint)
        val title = viaListItem?.first?.asSmart()?.title
        inputField.setText(title ?: "")
        // An empty field is described by its empty hint; a filled field by "filled hint, text".
        inputField.contentDescription =
            if (inputField.currentText.isNullOrEmpty()) inputField.emptyHint else "${inputField.filledHint}, ${inputField.currentText}"

        val actionButton = holder.actionButton
        actionButton.setImageResource(iconRes)
        actionButton.contentDescription = actionButton.context.getString(iconDescriptionRes)
        // A null tint clears any tint left on a recycled view, so the red remove tint does not
        // carry over to a start or destination row.
        actionButton.imageTintList = iconTint?.let { ColorStateList.valueOf(actionButton.context.getColor(it)) }
        actionButton.setOnClickListener { onActionClick(actionButton) }
        // INVISIBLE hides the button but keeps its space in the layout.
        actionButton.visibility = if (hideActions) View.INVISIBLE else View.VISIBLE
        holder.itemView.tag = tag

        val dragHandle = holder.dragHandle
        dragHandle.isClickable = true
        dragHandle.setFocusable(View.FOCUSABLE)
        // The listener returns false, so it does not consume the touch and the handle still
        // receives it. A drag starts only on ACTION_DOWN.
        dragHandle.setOnTouchListener { _: View?, event: MotionEvent? ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(holder)
            }
            false
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
