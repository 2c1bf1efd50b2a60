/*
 * Runs one of two UI refreshes, chosen by type: a plain refresh of a RefreshTarget, or a resync of
 * a ConnectionDetailsScreen's views with its current connection. refreshDetail handles the
 * screen's parts in a fixed order: schedule hint, swipe refresh, header, quick actions with push
 * subscription messages, offline hint, message lists and alternatives button. Most parts come from
 * nullable getters and are skipped when absent. Values from Preferences decide which parts are
 * visible and which subscription message is shown.
 */
package talnolor

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import de.talnolor.android.R
import de.talnolor.data.history.History
import de.talnolor.model.JourneyConSection
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen.QuickactionStateHandler
import de.talnolor.utils.DateTimeFormatter
import de.talnolor.utils.StringUtils
import de.talnolor.utils.ViewUtils
import java.util.LinkedList
import kotlinx.coroutines.launch

/**
 * target must match type: a RefreshTarget for 0, a ConnectionDetailsScreen otherwise, or the cast
 * in run throws ClassCastException.
 */
class ScreenRefreshTask(
    @JvmField val type: Int,
    @JvmField val target: Any
) : Runnable {

    override fun run() {
        // Type 0 refreshes the target, any other type updates the connection details screen
        when (type) {
            0 -> (target as RefreshTarget).refresh()
            else -> refreshDetail(target as ConnectionDetailsScreen)
        }
    }

    private fun refreshDetail(screen: ConnectionDetailsScreen) {
        val con = screen.getCon()
        // Without a connection nothing on the screen is updated, not even the parts that do not
        // use it.
        if (con == null) {
            return
        }

        val sotHint = screen.getSotHint()
        if (sotHint != null) {
            val view = sotHint.getView()
            val sotInfo = sotHint.getSotInfo()
            // The hint is shown only when view, info and time difference all exist and the holder
            // is active or has a pending entry; otherwise the view is hidden, and with no view
            // nothing changes.
            if (view != null && sotInfo != null && sotInfo.getTimeDifference() != null) {
                val activeProxy = sotHint.getActiveHolder()
                if (activeProxy.isActive() || activeProxy.getPending() != null) {
                    view.setVisibility(View.VISIBLE)
                    sotHint.bind()

                    sotHint.getSotInfo()?.getTimeDifference()?.let { dateTime ->
                        val dateTextView = view.findViewById<TextView>(R.id.sot_date)

                        // The time difference is shown as a local date and time in the system
                        // default zone, formatted as "date, time".
                        val dateToParse = DateTimeConverter.toLocalDateTime(dateTime, TimeZoneHolder.currentSystemDefault())

                        val dateText = DateTimeFormatter.getDateString(dateToParse.getDate(), view.context) + ", " +
                                DateTimeFormatter.getTimeString(dateToParse.getTime(), view.context)
                        dateTextView.text = dateText
                    }

                    sotHint.update()
                } else {
                    view.setVisibility(View.GONE)
                }
            } else if (view != null) {
                view.setVisibility(View.GONE)
            }
        }

        screen.getSwipeRefresh()?.let { refresh ->
            val preferences = Preferences.getInstance()
            // Swipe-to-refresh is enabled only when both the global preference and the screen's
            // own flag allow it.
            refresh.setEnabled(preferences.isSwipeRefreshEnabled() && screen.getIsRefreshScreenEnabled())
        }

        // DETAILS_SWIPE_HEADER defaults to false, so by default the header is bound and shown
        // whether or not a tariff holder exists.
        if (screen.getTariffHolder() == null || !Preferences.getInstance().getBoolean("DETAILS_SWIPE_HEADER", false)) {
            val headView = screen.getHeadView()
            headView?.setConnection(
                screen.getRequestParams(),
                con,
                -1,
                false,
                null,
                "ConnectionDetailsHeaderInfo",
                null
            )
            screen.getHeadView()?.visibility = View.VISIBLE
        }

        screen.getQuickActions()?.let { actions ->
            actions.setSaveButtonState(History.isStored(con))

            val contentView = screen.content
            var subscriptionSupportRequired = true

            if (Preferences.getInstance().hasPushType(Int.MAX_VALUE)) {
                val pushInfo = Preferences.getInstance().getString("PUSH_CONSECTION_SUBSCRIPTION_INFO_TEXT", "")
                // Only the exact text "POSITIVE" sets this to false; the empty default keeps it
                // true.
                subscriptionSupportRequired = "POSITIVE" != pushInfo

                val unsubscribed = LinkedList<JourneyConSection>()
                val subscribedIndices = LinkedList<Int>()
                var totalSections = 0

                // Counts the journey sections and collects the unsubscribed ones; indices are
                // recorded only in the positive case. Example: sections [journey subscribed, walk,
                // journey unsubscribed] give totalSections 2, one unsubscribed section, and
                // indices [0, 2] when positive.
                for (i in 0 until con.sectionCount()) {
                    val section = con.section(i)
                    if (section is JourneyConSection) {
                        totalSections++
                        if (!subscriptionSupportRequired) {
                            subscribedIndices.add(i)
                        }
                        if (!section.isSubscribed) {
                            unsubscribed.add(section)
                        }
                    }
                }

                // Reset first, so a disabled state from an earlier run does not carry over.
                screen.setSubscriptionDisabled(false)
                if (Preferences.getInstance().getBoolean("ENABLE_CONSECTION_SUBSCRIPTION", false) ||
                    totalSections <= 0 ||
                    screen.getRequestParams() == null
                ) {
                    // && binds tighter than ||, so this is: push type 1 or 2 set, and either (hide
                    // flag off or not individual-transport-only, with every journey section
                    // unsubscribed) or no request params. Example: type 1 set, hide flag off, 2 of
                    // 2 sections unsubscribed gives true.
                    val pushDisabled = (Preferences.getInstance().hasPushType(1) || Preferences.getInstance().hasPushType(2)) &&
                        ((!Preferences.getInstance().getBoolean("PUSH_HIDE_FOR_IV_CONNECTIONS", false) ||
                            !ConnectionDetailsScreen.isIndividualTransportOnly(con)) &&
                            totalSections == unsubscribed.size ||
                            screen.getRequestParams() == null)

                    if (pushDisabled) {
                        screen.setSubscriptionDisabled(true)
                        val message = contentView.context.getString(R.string.haf_connection_subscription_disabled)
                        ConnectionDetailsScreen.showSubscriptionMessage(R.drawable.haf_subscription_disabled, contentView, message)
                    } else if (unsubscribed.isNotEmpty()) {
                        // This branch is reached only with at least one unsubscribed section; in
                        // the negative case those sections are listed, each with a direction
                        // suffix when one exists.
                        if (subscriptionSupportRequired) {
                            val joined = StringBuilder()
                            for (section in unsubscribed) {
                                val journeyDirection = StringUtils.getJourneyDirection(section)
                                val directionSuffix = if (!TextUtils.isEmpty(journeyDirection)) {
                                    " " + screen.requireContext().getString(R.string.haf_title_stationlist_direction) + " " + journeyDirection
                                } else {
                                    ""
                                }
                                joined.append(section.name).append(directionSuffix).append(", ")
                            }

                            // Drops the trailing ", "; for example "S1, S2, " becomes "S1, S2",
                            // and an empty builder stays empty.
                            val trimmed = if (joined.length >= 2) joined.subSequence(0, joined.length - 2) else joined
                            val message = screen.requireContext().getString(R.string.haf_connection_subscription_sub_negative, trimmed.toString())
                            ConnectionDetailsScreen.showSubscriptionMessage(R.drawable.haf_subscription, contentView, message)
                            screen.setUnusedText(trimmed.toString())
                        } else {
                            val joined = StringBuilder()
                            // In the positive case the message lists the journey sections that are
                            // subscribed, so it can come out empty.
                            for (index in subscribedIndices) {
                                val section = con.section(index)
                                if (section.isSubscribed) {
                                    joined.append(section.name).append(", ")
                                }
                            }

                            val trimmed = if (joined.length >= 2) joined.subSequence(0, joined.length - 2) else joined
                            val message = contentView.context.getString(R.string.haf_connection_subscription_sub, trimmed.toString())
                            ConnectionDetailsScreen.showSubscriptionMessage(R.drawable.haf_subscription, contentView, message)
                            screen.setUnusedText(trimmed.toString())
                        }
                    }
                }
            }

            // Reads as: not disabled, or (push supported and not individual-transport-only); only
            // then is the push button made available.
            if (!screen.getSubscriptionDisabled() || Preferences.getInstance().isPushSupported() &&
                !ConnectionDetailsScreen.isIndividualTransportOnly(con)
            ) {
                actions.setPushButtonUnavailable(false)
                // Depends on unused text being set by one of the message branches above or by an
                // earlier run.
                actions.setPushButtonInSections(screen.getUnusedText() != null)
                // Each run launches a new SubscriptionUpdate in the screen's lifecycle scope.
                LifecycleScopes.getLifecycleScope(screen).launch(block = SubscriptionUpdate(screen))

                val messageCard = screen.content.findViewById<View?>(R.id.subscription_state_message)
                if (messageCard != null) {
                    messageCard.visibility = View.GONE
                }
            } else {
                actions.setPushButtonUnavailable(true)
            }

            val stateHandler = QuickactionStateHandler(screen, con, actions)
            // A new handler is registered on every run.
            screen.getBackPressCallback().register(stateHandler)

            screen.getQuickActionsState()?.let { state ->
                state.navigateAllowed = !ConnectionAccess.isRestricted(con)
            }
            actions.bindListener(screen.getQuickActionsState())
        }

        if (screen.getOfflineText() != null) {
            // Comparing with Boolean.TRUE lets a null flag count as false.
            val showOfflineHint = screen.isHybridWithTariffs() || java.lang.Boolean.TRUE == screen.getForOfflineConnection()
            screen.getOfflineText()?.visibility = if (showOfflineHint) View.VISIBLE else View.GONE
            if (showOfflineHint) {
                screen.getOfflineText()?.text = StringUtils.getOfflineHintText(screen.getContext(), screen.getLastRequestTimestamp())
            }
        }

        screen.getLowerMessageList()?.let { list ->
            val itemCount = screen.getFooterAdapter()?.getItemCount() ?: 0
            // The lower list is only made visible here, never hidden.
            if (itemCount > 0) {
                list.visibility = View.VISIBLE
            }
        }

        val divider = screen.content.findViewById<View?>(R.id.rt_upper_message_list_divider)
        screen.getUpperMessageList()?.let { list ->
            val upperVisible = (screen.getHeaderAdapter()?.getItemCount() ?: 0) > 0
            if (upperVisible) {
                list.visibility = View.VISIBLE
                if (divider != null) {
                    divider.visibility = View.VISIBLE
                }
            } else {
                list.visibility = View.GONE
                if (divider != null) {
                    divider.visibility = View.GONE
                }
            }
        }

        // No alternatives once departure has passed (negative time) or for hybrid tariffs.
        // Otherwise, setting 1 shows them unless the status is NO_INFO or IN_TIME, 2 always shows
        // them, and any other value, including the default 0, hides them.
        val showAlternatives = if (screen.isHybridWithTariffs() || ConnectionUtils.timeToDeparture(con) < 0) {
            false
        } else {
            when (Preferences.getInstance().getInt("DETAILS_SHOW_ALTERNATIVES_BUTTON", 0)) {
                1 -> (con.getTariffStatus() == TariffStatus.NO_INFO || con.getTariffStatus() == TariffStatus.IN_TIME).not()
                2 -> true
                else -> false
            }
        }
        ViewUtils.setVisible(screen.getShowAlternativesButton(), showAlternatives)
    }
}
