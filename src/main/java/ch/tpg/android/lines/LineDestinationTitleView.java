/*
 * Builds a centred row holding a line badge, an arrow and the destination in white text, which
 * accessibility services read as one item.
 */
package ch.tpg.android.lines;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.utils.TalkBackHelper;

public class LineDestinationTitleView
        extends LinearLayout {

    public LineDestinationTitleView(Context context, LineTransporter line, String destination) {
        super(context);

        LineView lineView = new LineView(context);
        lineView.init(1);
        lineView.updateLine(line);

        LineArrowView arrowView = new LineArrowView(context);
        arrowView.init(1);
        arrowView.updateLine(line);

        TextView text = new TextView(context);
        // The text appearance is applied first, so the size, padding and colour set after it are
        // the ones that take effect.
        text.setTextAppearance(context, R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse);
        text.setText(destination);
        text.setTextSize(18);
        text.setPadding(4, 4, 4, 4);
        text.setTextColor(Color.WHITE);

        // Only the container can take focus, so TalkBack announces the combined description set
        // below instead of each child on its own.
        lineView.setFocusable(false);
        arrowView.setFocusable(false);

        setFocusable(true);
        setGravity(Gravity.CENTER);
        addView(lineView);
        addView(arrowView);
        addView(text);

        setContentDescription(TalkBackHelper.getLineDestinationToText(context, line.getLine(), destination));

    }
}
