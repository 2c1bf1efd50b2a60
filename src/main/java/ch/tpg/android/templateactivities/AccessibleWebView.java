package ch.tpg.android.templateactivities;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;

/**
 * WebView with accessible text
 *
 */
public class AccessibleWebView extends WebView {

	// Text used to represent this WebView to accessibility services like TalkBack
	private String accessibilityText;

	public AccessibleWebView(Context context) {
		super(context);
	}

	public AccessibleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the accessibility text for the WebView
	 * @param text
	 */
	public void setAccessibilityText(String text) {
		this.accessibilityText = text;
	}

	/**
	 * Super populates the event first, then the custom text is appended.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		super.dispatchPopulateAccessibilityEvent(event);
		// A null or empty text adds nothing.
		if (!TextUtils.isEmpty(accessibilityText)){
			event.getText().add(accessibilityText);
		}
		// Always reports the event as fully populated, whatever super returned.
		return true;
	}
}
