package ch.tpg.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {

	public static Display getDisplay(Activity activity){
		WindowManager wm = activity.getWindowManager();
		Display d = wm.getDefaultDisplay();
		return d;
	}
	
	/**
	 * x holds the display width and y the height, in pixels.
	 */
	public static Point getScreenSize(Activity activity){
		Display d = getDisplay(activity);
		Point p = new Point();
		d.getSize(p);
		return p;
	}
	
	/**
	 * The number of pixels for a given Dp value on the current handset
	 * @param dp the Dp value to convert
	 * @return number of pixels
	 */
	public static float convertDpToPixel(Context context, float dp){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    // 160 dpi is the baseline: at 480 dpi, 10 dp gives 30 px. Dividing by 160f keeps the
	    // fraction.
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
	
	/**
	 * The number of dp for a given number of pixels on the current handset
	 * @param px the number of pixels value to convert
	 * @return number of dp
	 */
	public static float convertPixelsToDp(Context context, float px){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    // This is the inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
	
}
