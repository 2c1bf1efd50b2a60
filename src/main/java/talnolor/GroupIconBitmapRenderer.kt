package talnolor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import de.talnolor.mapcore.R
import de.talnolor.maps.LocationParamsType

class GroupIconBitmapRenderer(
    private val context: Context,
    private val group: MarkerGroup,
    private val selected: Boolean
) {

    /**
     * Renders the bitmap of a group marker: the group background with up to 4 product icons,
     * followed by a dots icon if the group has more items.
     *
     * @return the bitmap and its relative anchor, or null if this group is not rendered as a group icon
     */
    suspend fun render(): BitmapResult? {
        // Only a group of exactly one item falls back to a plain marker. An empty group still
        // renders the background with no icons.
        if (group.items.size == 1) {
            return null
        }

        val markerSize = group.style.markerSize
        if (markerSize == MarkerSize.DOT || markerSize == MarkerSize.SMALL) {
            // DOT and SMALL markers get no group icon
            return null
        }

        val view = View.inflate(context, R.layout.haf_view_group_marker_layout, null)

        @DrawableRes val backgroundRes = if (selected) {
            R.drawable.haf_map_group_marker_selected
        } else {
            R.drawable.haf_map_group_marker
        }
        view.findViewById<View>(R.id.haf_map_marker_group_background).setBackgroundResource(backgroundRes)

        val productList = view.findViewById<LinearLayout>(R.id.haf_map_marker_group_product_list)
        val images = group.items.map { item: MarkerGroupItem ->
            val image = ImageView(context)
            // Each item is drawn as its own one-item group with the overlay turned off, so the
            // small icons inside the group carry no overlay.
            val renderResult = MarkerRenderer.renderMarker(context, MarkerGroup(
                    listOf(item),
                    group.style.copy(overlayMode = MarkerOverlayMode.NONE),
                    LocationParamsType.NORMAL,
                    false,
                    0))
            image.setImageBitmap(renderResult.bitmap)
            image
        }

        // The view holds at most five children: four icons plus the dots. With exactly four items,
        // all four show and no dots are added.
        if (images.size > 4) {
            // only render the first 4 images, followed by a dots icon
            images.subList(0, 4).forEach(productList::addView)
            val dots = ImageView(context)

            @DrawableRes val dotsRes: Int
            // This depends on the declaration order of MarkerSize. Reordering the enum changes
            // which dots drawable and which inset below are picked.
            dotsRes = when (markerSize.ordinal) {
                2 -> R.drawable.haf_map_marker_group_normal_dots
                3 -> R.drawable.haf_map_marker_group_large_dots
                4 -> R.drawable.haf_map_marker_group_normal_dots
                else -> 0
            }
            dots.setImageResource(dotsRes)
            productList.addView(dots)
        } else {
            images.forEach(productList::addView)
        }

        // Unspecified specs let the view take its content size, and the bitmap is created at
        // exactly that measured size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val inset: Int
        inset = when (markerSize.ordinal) {
            2 -> context.resources.getDimensionPixelSize(R.dimen.haf_map_marker_badge_inset_normal)
            3 -> context.resources.getDimensionPixelSize(R.dimen.haf_map_marker_badge_inset_large)
            4 -> context.resources.getDimensionPixelSize(R.dimen.haf_map_marker_badge_inset_normal)
            else -> context.resources.getDimensionPixelSize(0)
        }
        val favBadgeSize = context.resources.getDimensionPixelSize(R.dimen.haf_map_marker_favorite_diameter)
        val measuredWidth = view.measuredWidth
        val measuredHeight = view.measuredHeight
        val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.layout(0, 0, measuredWidth, measuredHeight)
        view.draw(canvas)
        // The badge is drawn after the view, so it sits on top of the group background and icons.
        if (group.type == LocationParamsType.FAVORITE) {
            MarkerRenderer.drawFavorite(
                    context,
                    canvas,
                    inset,
                    favBadgeSize,
                    10 + favBadgeSize / 2,
                    measuredWidth - favBadgeSize
            )
        }
        val bubbleTip = context.resources.getInteger(R.integer.haf_map_offset_bubble_tip)
        // The anchor is centred horizontally. Vertically it is a fraction of the bitmap height,
        // e.g. height 100 and tip 4 give (100 - 4) / 100 = 0.96.
        val offset = PointF(0.5f, (canvas.height - bubbleTip).toFloat() / canvas.height)
        return BitmapResult(bitmap, offset)
    }
}
