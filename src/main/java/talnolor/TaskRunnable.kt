/*
 * Runs one of three actions chosen by an integer type, casting the untyped receiver and argument
 * to the classes that action expects. Type 0 queues a runnable on a SerialTaskExecutor and asks it
 * to schedule the next task. Type 1 fills a ticket fragment's list view. Every other type opens
 * subscription details. A receiver or argument of the wrong class makes the cast throw
 * ClassCastException.
 */
package talnolor

import de.talnolor.android.R
import de.talnolor.data.Subscription

class TaskRunnable(
    val type: Int,
    val receiver: Any?,
    val argument: Any?
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val executor = receiver as SerialTaskExecutor
                val runnable = argument as Runnable
                // check throws IllegalStateException with this message when offer returns false,
                // so a full queue fails loudly instead of dropping the task.
                check(executor.tasks.offer(runnable)) { "cannot enqueue any more runnables" }
                executor.scheduleNext()
            }
            1 -> {
                val fragment = receiver as TicketListFragment
                @Suppress("UNCHECKED_CAST")
                val items = argument as MutableList<TicketListFragment.TicketItem>
                if (items.size > 0) {
                    fragment.listView.setOnItemClickListener(fragment.ItemClickListener())
                    if (fragment.listType == 1) {
                        fragment.listView.setOnItemLongClickListener(fragment.ItemLongClickListener())
                    }
                } else {
                    // Show a placeholder entry for the empty list
                    val resources = fragment.requireContext().resources
                    if (fragment.listType == 0) {
                        items.add(
                            TicketListFragment.TicketItem(
                                resources.getString(R.string.haf_ticket_topseller_empty),
                                -1
                            )
                        )
                    } else {
                        items.add(
                            TicketListFragment.TicketItem(
                                resources.getString(R.string.haf_ticket_favorites_empty),
                                -1
                            )
                        )
                    }
                }
                // The adapter is built in both branches, so an empty list still shows its single
                // placeholder item.
                val adapter = TicketListFragment.TicketAdapter(fragment.context, items)
                fragment.listView.setAdapter(adapter)
            }
            else -> {
                val fragment = receiver as SubscriptionListFragment
                val subscription = argument as Subscription
                val screen = SubscriptionDetailsScreen.newInstance(subscription)
                ScreenNavigation.from(fragment).show(screen, 7)
            }
        }
    }
}
