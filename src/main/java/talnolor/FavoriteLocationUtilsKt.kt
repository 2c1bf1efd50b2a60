/*
 * Toggles a location's favorite state starting from a view or an activity, and opens the favorite
 * dialog for smart location candidates. When the FAVORITE_LOCATION_DIALOG config flag is on, the
 * toggle is replaced by the dialog, opened for the parent location if there is one. Otherwise
 * History reports the current state. Quick-access favorites need confirmation before they are
 * removed, and all other locations flip directly.
 */
package talnolor

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import de.talnolor.app.MainConfig
import de.talnolor.common.R
import de.talnolor.data.history.History
import de.talnolor.data.history.SmartLocationCandidate
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.showToast

/**
 * Does nothing when no activity is found for the view or the activity isn't a FragmentActivity.
 */
fun toggleFavoriteForView(view: View, location: Location, showToast: Boolean) {
    (ViewUtils.findActivity(view) as? FragmentActivity)?.let {
        it.toggleFavorite(location, showToast)
    }
}

fun FragmentActivity.toggleFavorite(location: Location, showToast: Boolean) {

    if (MainConfig.instance.getBoolean("FAVORITE_LOCATION_DIALOG", false)) {
        FavoriteLocationDialog.newInstance(History.getSmartLocation(location.parentLocation ?: location), false).show(supportFragmentManager, FavoriteLocationDialog::class.simpleName)
        return
    }

    val isFavorite = History.isFavorite(location)
    // Removing a quick-access favorite goes through a yes/no dialog, and ConfirmDeleteListener
    // handles the yes case. No toast is shown on this path.
    if (isFavorite && History.getSmartLocation(location).isQuickAccess) {
        // confirm delete quick access favorite
        AlertDialog.Builder(this)
                .setMessage(R.string.haf_location_favorite_confirm_delete)
                .setPositiveButton(R.string.haf_yes, ConfirmDeleteListener(location))
                .setNegativeButton(R.string.haf_no, CancelListener())
                .show()
        return
    }

    // The toast only appears when markAsFavorite returns true. Its text is based on the state
    // before the toggle, so a former favorite shows the "removed" message.
    if (History.markAsFavorite(location, !isFavorite)) {
        // show toast
        if (showToast) {
            showToast(if (isFavorite) R.string.haf_toast_favorite_removed else R.string.haf_toast_favorite_added)
        }
    }
}

/**
 * Skips silently when no FragmentActivity is found. It passes true to the dialog, while the toggle
 * path passes false.
 */
fun showSmartLocationDialog(smartLocationCandidate: SmartLocationCandidate, context: Context) {
    ViewUtils.findActivity(context)?.takeIf { it is FragmentActivity }?.also {
        val dialog = FavoriteLocationDialog.newInstance(smartLocationCandidate, true)
        dialog.show((it as FragmentActivity).supportFragmentManager, FavoriteLocationDialog::class.simpleName)
    }
}
