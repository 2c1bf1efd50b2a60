package ch.tpg.android.customheader;

import android.widget.LinearLayout;

public interface CustomHeaderDelegate  
{
	/**
	 * Ask the delegate to fill aLinearLayout with what it wants to display in the header.
	 * You must return true if you added content to aLinearLayout.
	 * 
	 * @param aLinearLayout the header layout to fill
	 * @return must return true if the header will have some data to display
	 */
	public boolean initHeader(LinearLayout aLinearLayout);
}
