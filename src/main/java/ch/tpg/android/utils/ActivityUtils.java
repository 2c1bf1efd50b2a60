/*
 * Hides the soft keyboard for whichever view in the activity has focus, and does nothing when no
 * view has focus.
 */
package ch.tpg.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils {
	
	public static void hideKeyboard(Activity activiy){
		// Hide keyboard
		InputMethodManager imgr = (InputMethodManager) activiy.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imgr != null && activiy != null && activiy.getCurrentFocus() != null) {
			imgr.hideSoftInputFromWindow(activiy.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
