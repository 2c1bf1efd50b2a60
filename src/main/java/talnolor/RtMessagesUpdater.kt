/*
 * Rebuilds a container of real-time status messages each time it is invoked with a list. The
 * container is shown only for a non-empty list and is emptied on every call. Then one message view
 * is inflated for each StatusTitle. Each view gets HTML-rendered head text and its colour, a more
 * button whose clicks go to MessageMoreClickListener, and an icon looked up by name.
 */
package talnolor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import de.talnolor.android.R
import de.talnolor.utils.GraphicUtils
import de.talnolor.utils.TalnolorTextUtils
import de.talnolor.utils.ViewUtils

class RtMessagesUpdater(
    private val container: ViewGroup,
    private val fragment: SupportButtonFragment
) : (List<StatusTitle>?) -> Unit {
    override operator fun invoke(list: List<StatusTitle>?) {
        val isListNullOrEmpty = list.isNullOrEmpty()

        val visible = !isListNullOrEmpty;

        ViewUtils.setVisible(container, visible)
        container.removeAllViews()

        // Only null needs this early return; an empty list simply runs the loop zero times.
        if (list == null) {
            return
        }

        for (statusTitle in list) {
            val frag = fragment
            // With the container as root, the view is attached and inflate returns the container
            // itself, not the message view.
            LayoutInflater.from(frag.requireContext()).inflate(R.layout.haf_view_spf_message, container)

            // The message just inflated is the container's last child
            val messageView = container.getChildAt(container.childCount - 1)
            val headTextView = messageView.findViewById<TextView>(R.id.text_rt_message_head)
            if (headTextView != null) {
                headTextView.text = TalnolorTextUtils.fromHtml(statusTitle.text)

                val color = statusTitle.color
                // Uses the status colour's value when there is one, otherwise the main text
                // colour.
                headTextView.setTextColor(color?.value ?: headTextView.context.getColor(R.color.haf_text_main))
            }

            val moreTextView = messageView.findViewById<Button>(R.id.button_rt_message_more)
            if (moreTextView != null) {
                moreTextView.text = TalnolorTextUtils.fromHtml(statusTitle.moreText)
                moreTextView.visibility =
                    if (statusTitle.moreText != null) View.VISIBLE else View.GONE
                moreTextView.setOnClickListener(MessageMoreClickListener(frag, statusTitle))
            }

            // The icon name gets a haf_ prefix; if no drawable has that name, the empty real-time
            // icon is used instead.
            var d = GraphicUtils.getDrawableByName(
                frag.requireContext(),
                "haf_${statusTitle.iconName}"
            )
            if (d == null) {
                d = CompatContext.DrawableAccess.getDrawable(frag.requireContext(), R.drawable.haf_ic_rt_empty)
            }
            messageView.findViewById<ImageView>(R.id.image_rt_message_icon).setImageDrawable(d)
        }
    }
}
