package ch.tpg.android.customheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CustomHeader extends LinearLayout
{
	///////////////////////
	// Constructors
	///////////////////////
	public CustomHeader(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public CustomHeader(Context context) 
	{
		super(context);
	}
	
	
	///////////////////////
	// Constants
	///////////////////////
	private static final int HEADER_PADDING = 8; 

	
	///////////////////////
	// Update
	///////////////////////	
	/**
	 * Update the state of the header.
	 * 
	 * If a delegate is provided, it is asked to init the content of the header.
	 * If the delegate returns true, then the header will be visible with some padding around the content.
	 * In all other cases, the header will be invisible, with no padding.
	 * 
	 * @param aDelegate the delegate filling the header, may be null
	 */
	public void updateHeader(CustomHeaderDelegate aDelegate)
	{
		// Cleared first so the delegate always fills an empty layout, and a refused header keeps
		// no stale children.
		removeAllViews();
		if(aDelegate != null && aDelegate.initHeader(this))
		{
			// setPadding takes pixels, so this is 8 px on each side whatever the screen density.
			setPadding(HEADER_PADDING, HEADER_PADDING, HEADER_PADDING, HEADER_PADDING);
			setVisibility(View.VISIBLE);
		}
		else
		{
			setPadding(0, 0, 0, 0);
			// INVISIBLE still takes part in layout, unlike GONE.
			setVisibility(View.INVISIBLE);
		}
	}
	
}
