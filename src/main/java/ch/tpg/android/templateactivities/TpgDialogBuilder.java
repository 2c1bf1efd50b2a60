/*
 * Builds AlertDialogs with the app's dialog theme and inflated title and message layouts in place
 * of the standard ones. Title text, icon and an optional title button share one title view, which
 * is inflated on first use and set as the custom title in create. AlertDialog.Builder.show also
 * goes through create. A message becomes a TextView set with setView, so it takes the place of any
 * other custom view set on the builder.
 */
package ch.tpg.android.templateactivities;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.tpg.android.R;

public class TpgDialogBuilder extends AlertDialog.Builder {
    private View titleView;
    /**
     * Dialog from the last create call; the title button passes it to its listener.
     */
    private AlertDialog result;


    public TpgDialogBuilder(@NonNull Context context) {
        // Uses the app's dialog style unless a theme is given.
        super(context, R.style.AppTheme_Dialog);
    }

    public TpgDialogBuilder(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Inflates the title view at most once, so setTitle, setIcon and setTitleButton all edit the
     * same view.
     */
    private void initView() {
        if(titleView == null) {
            titleView = createTitleView(getContext());
        }
    }

    @Override
    public TpgDialogBuilder setTitle(int title) {
        initView();
        ((TextView)titleView.findViewById(R.id.title)).setText(title);

        return this;
    }

    @Override
    public TpgDialogBuilder setTitle(@Nullable CharSequence title) {
        initView();
        ((TextView)titleView.findViewById(R.id.title)).setText(title);

        return this;
    }

    /**
     * Shows the title view's button with the given icon; clicks before create has run are ignored,
     * and the listener gets the dialog with 0 as its button value.
     */
    public TpgDialogBuilder setTitleButton(int iconId, final DialogInterface.OnClickListener listener) {
        initView();
        ImageView button = ((ImageView)titleView.findViewById(R.id.button));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(result != null) {
                    listener.onClick(result, 0);
                }
            }
        });
        button.setImageResource(iconId);

        return this;
    }

    @Override
    public TpgDialogBuilder setIcon(int icon) {
        initView();
        ImageView imageView = (ImageView)titleView.findViewById(R.id.icon);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                ((TextView)titleView.findViewById(R.id.title)).getLayoutParams();
        // Removes the title's align-parent-left rule (an anchor of 0 removes it) so the layout's
        // other rules place it beside the visible icon; the cast needs RelativeLayout parameters.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(icon);

        return this;
    }

    @Override
    public TpgDialogBuilder setMessage(int message) {
        TextView textView = createMessageView(getContext());
        textView.setText(message);
        setView(textView);

        return this;
    }

    @Override
    public TpgDialogBuilder setMessage(@Nullable CharSequence message) {
        TextView textView = createMessageView(getContext());
        textView.setText(message);
        setView(textView);

        return this;
    }

    @Override
    public AlertDialog create() {
        // With no title call, the default title handling is left untouched.
        if(titleView != null) {
            setCustomTitle(titleView);
        }

        result = super.create();
        return result;
    }

    public static TextView createMessageView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout root's layout parameters are not applied here.
        return (TextView)inflater.inflate(R.layout.dialog_message, null);
    }


    public static View createTitleView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleView = inflater.inflate(R.layout.dialog_title_with_button, null);
        return titleView;
    }
}
