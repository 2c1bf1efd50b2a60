package ch.tpg.android.templateactivities.dataOrError;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.tpg.android.R;

/**
 * View usually used when an information message must be displayed. The message is shown in its child TextView with
 * the id message_text.
 */
public class ErrorView extends LinearLayout {

	private TextView content;

	public ErrorView(Context context) {
		super(context);
	}

	public ErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ErrorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Update the message
	 * @param data the data holding the message to display, an empty text is shown if there is none
	 */
	public void update(DataOrMessage data) {
		// A null data object or a null message shows an empty text, which also clears any message
		// shown before.
		String errorString = "";
		if (data != null && data.getMessage() != null) {
			errorString = data.getMessage();
		}
		// The child is looked up on every call, so the inflated layout must contain a view with
		// the id message_text.
		TextView tv = (TextView) findViewById(R.id.message_text);
		tv.setText(errorString);
	}
}
