/*
 * Fills a StatusView from a StatusData. When the data carries a message, bindState shows its HTML
 * text and applies its style. Otherwise it takes string, color and icon resource ids from
 * overridable hooks keyed by booking state and type. Icon, message text and text color hooks
 * return 0 by default, which bindState treats as nothing to apply. The view's own visibility
 * follows only whether a status was given.
 */
package talnolor

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.talnolor.app.StatusView
import de.talnolor.spf.R
import de.talnolor.utils.TalnolorTextUtils
import de.talnolor.utils.ViewUtils

/**
 * Presenter used for the [StatusView].
 *
 * Override specific methods to customize the outcome.
 */
open class StatusViewPresenter(
    val statusView: StatusView
) {

    /**
     * A null status leaves title and message as nulls through both branches and finally hides the
     * view.
     */
    fun bindState(status: StatusData?) {
        val title = status?.message
        val state = status?.state
        val icon = status?.type

        val titleView = statusView.stateTextView
        if (titleView != null) {
            if (title != null) {
                ViewUtils.setTextAndVisibility(titleView, TalnolorTextUtils.fromHtml(title.text))
                // Style parts that are missing fall back to the primary color for the indicator
                // and text, and to the neutral background color.
                StatusView.applyColors(
                    statusView,
                    title.style?.indicatorColor?.color ?: primaryColorRes,
                    title.style?.textColor?.color ?: titleView.getContext().getColor(primaryColorRes),
                    title.style?.backgroundColor?.color ?: titleView.getContext().getColor(R.color.haf_bg_neutral),
                    title.style?.icon?.name,
                    title.style?.icon?.description
                )
            } else {
                // An unlisted or null state yields 0, which takeIf turns into null text rather
                // than a lookup of resource 0.
                val stateText = getStateTextRes(state, icon).takeIf { it > 0 }?.let {
                    titleView.getContext().getString(it)
                }
                ViewUtils.setTextAndVisibility(titleView, stateText)
                StatusView.applyColors(
                    statusView,
                    getStateColorRes(state, icon),
                    titleView.getContext().getColor(R.color.haf_primary)
                )
                // The start drawable is only replaced for a non-zero id, so with the default hook
                // the existing drawable stays.
                getIconRes(icon).takeIf { it != 0 }
                    ?.let { titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(it, 0, 0, 0) }
            }
        }

        // The subtitle is filled only in the fallback case, including when status is null, where
        // both hook arguments are null.
        if (status?.message == null) {
            // The type is passed as the first and the sub type as the second argument to
            // getMessageTextRes.
            val messageRes = status?.type
            val messageText = status?.subType
            val subtitleView = statusView.messageTextView
            if (subtitleView != null) {
                val textRes = getMessageTextRes(messageRes, messageText)
                val textColorRes = getTextColorRes()
                ViewUtils.setTextAndVisibility(
                    subtitleView,
                    if (textRes == 0) null else subtitleView.getContext().getString(textRes)
                )
                // With the default of 0 the subtitle keeps whatever text color it already has.
                if (textColorRes != 0) {
                    subtitleView.setTextColor(
                        ContextColors.getColor(
                            subtitleView.getContext(),
                            textColorRes
                        )
                    )
                }
            }
        }
        statusView.setVisibility(if (status == null) View.GONE else View.VISIBLE)
    }

    open fun getTextColorRes(): Int = 0

    @ColorRes
    val primaryColorRes: Int = R.color.haf_primary

    @ColorRes
    open fun getStateColorRes(state: BookingState?, icon: String?): Int {
        // The unknown, ended and canceled states share the medium color; null or any other state
        // uses the primary color.
        return when (state) {
            BookingState.UNKNOWN -> R.color.haf_booking_state_medium
            BookingState.NOT_USED -> R.color.haf_booking_state_yellow
            BookingState.IN_USE -> R.color.haf_booking_state_green
            BookingState.USAGE_ENDED -> R.color.haf_booking_state_medium
            BookingState.USAGE_ENDED_AND_PRICE_AVAILABLE -> R.color.haf_booking_state_medium
            BookingState.USAGE_CANCELED -> R.color.haf_booking_state_medium
            else -> primaryColorRes
        }
    }

    @StringRes
    open fun getStateTextRes(state: BookingState?, icon: String?): Int {
        // A result of 0 means there is no state text; bindState then shows null.
        return when (state) {
            BookingState.UNKNOWN -> R.string.haf_booking_state_common_unknown
            BookingState.NOT_USED -> R.string.haf_booking_state_common_not_used
            BookingState.IN_USE -> R.string.haf_booking_state_common_in_use
            BookingState.USAGE_ENDED -> R.string.haf_booking_state_common_usage_ended
            BookingState.USAGE_ENDED_AND_PRICE_AVAILABLE -> R.string.haf_booking_state_common_usage_ended_and_price_available
            BookingState.USAGE_CANCELED -> R.string.haf_booking_state_common_usage_canceled
            else -> 0
        }
    }

    @DrawableRes
    open fun getIconRes(icon: String?): Int = 0

    @StringRes
    open fun getMessageTextRes(messageRes: String?, messageText: String?): Int = 0
}
