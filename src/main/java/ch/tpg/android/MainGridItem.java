/*
 * One home-screen button, inflated from a layout: it shows a title and an optional icon, starts
 * its item's intent when clicked, and supplies GridLayout parameters. setItem copies the title,
 * icon and stretch flag from a MainMenuItem. getParams uses that stretch flag to span either one
 * column or the whole row.
 */
package ch.tpg.android;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainGridItem extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;
    private boolean stretch;
    private int colSpan;
    
    public MainGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainGridItem(Context context) {
		super(context);
	}
	

    
    /**
     * The root of the inflated layout must be a MainGridItem or the cast fails. The layout is
     * inflated without a parent, and the caller sets the layout params.
     */
    public static MainGridItem createGridItem(Activity activity) {
    	MainGridItem mainGridItem = null;
    	LayoutInflater inflater = activity.getLayoutInflater();
    	mainGridItem = (MainGridItem) inflater.inflate(R.layout.main_grid_item, null);
    	mainGridItem.initFromXml();
    	return mainGridItem;
	}
    
    /**
     * If a lookup or cast throws, the view fields stay null and the setters then do nothing.
     */
    private boolean initFromXml() {
    	boolean success = false;
    	try {
    		iconView = (ImageView) findViewById(R.id.icon); 
    		titleView = (TextView) findViewById(R.id.title);
    		success = true;
    	} catch (Exception e) {}
    
    	return success;
    }
    
    public TextView getTitleView() {
		return titleView;
	}
    
	public ImageView getIconView() {
		return iconView;
	}
    
    public void setTitle(int title) {
    	if (titleView != null) {
    		titleView.setText(title);
    	}
    }
    
    /**
     * A null icon sets the icon view to GONE, so it takes no space.
     */
    public void setIcon(Integer icon) {
    	if (iconView != null) {
    		if (icon != null) {
    			iconView.setVisibility(VISIBLE);
    			iconView.setImageResource(icon);
    			
    		} else {
        		iconView.setVisibility(GONE);
        		
    		}
    	}
    }

    public void setStretch(boolean stretch) {
    	this.stretch = stretch;
    	
    }
    
    /**
     * Uses the stretch flag set by setItem. Example: column 0, row 3, colCount 2 with stretch
     * gives MATCH_PARENT width, columnSpec(0, 2) and rowSpec(3, 1).
     */
    public GridLayout.LayoutParams getParams(int column, int row, int colCount) {
    	GridLayout.LayoutParams params = new GridLayout.LayoutParams();
    	params.width = stretch ? GridLayout.LayoutParams.MATCH_PARENT : GridLayout.LayoutParams.WRAP_CONTENT;
    	params.columnSpec = GridLayout.spec(column, stretch ? colCount : 1);
    	params.rowSpec = GridLayout.spec(row, 1);
	    return params;
    }
    
	/**
	 * A null item leaves the view unchanged and sets no click listener.
	 */
	public void setItem(final MainActivity.MainMenuItem item) {
		if (item != null) {
			setTitle(item.getTitle());
			setIcon(item.getIcon());
			setStretch(item.isStretch());
	    	
	        setOnClickListener(new OnClickListener() {   				
	
				@Override
				public void onClick(View view) {
		    		
					// If the item has no intent, a click does nothing.
					if (item.getIntent() != null) {
		                getContext().startActivity(item.getIntent());    						
		            } 
	                
	    		}        		
	        });
		}
    }

}
