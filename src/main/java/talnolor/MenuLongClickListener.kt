/*
 * Opens a popup of overview item actions when a ticket overview item is long-pressed, placed at
 * the item's anchor view.
 */
package talnolor

import android.view.View

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper

import de.talnolor.android.R

class MenuLongClickListener(val owner: TicketOverviewAdapter.Item) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val item = owner
        val activity = item.adapter.activity
        val menuPopup = ItemPopupMenu(activity, item.anchor)
        val menu: MenuBuilder = menuPopup.menu
        PopupMenuInflater(activity).inflate(R.menu.haf_ticketweb_overview_item_menu, menu)
        // When the inflated menu has no visible entries, no listener is set and no popup is shown,
        // yet the press still counts as handled.
        if (menu.hasVisibleItems()) {
            menuPopup.listener = OverviewMenuItemListener(item)
            val helper: MenuPopupHelper = menuPopup.helper
            val shown: Boolean
            // If b() reports false and f is null, shown stays false and the method throws below.
            if (!helper.b()) {
                // The popup can only be shown at an anchor view.
                if (helper.f != null) {
                    helper.d(0, 0, false, false)
                    shown = true
                } else {
                    shown = false
                }
            } else {
                shown = true
            }
            // This exception escapes onLongClick to the view's caller.
            if (!shown) {
                throw IllegalStateException("MenuPopupHelper cannot be used without an anchor")
            }
        }
        // Returning true consumes the long press in every case, including an empty menu.
        return true
    }
}
