/*
 * A polyline is the list of its own LatLng points plus a drawing style: color (black by default),
 * width 12 and a dashed flag. PATTERN_DASHED is one static list shared by every dashed line, a 20
 * px dash followed by a 20 px gap.
 */
package ch.tpg.android.templateactivities.maps;

import android.graphics.Color;

import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.ArrayList;
import java.util.List;

public class PolylineModel extends ArrayList<LatLng>
{
	private static final int PATTERN_DASH_LENGTH_PX = 20;
	private static final PatternItem DASH = new Dash(PATTERN_DASH_LENGTH_PX);
	private static final int PATTERN_GAP_LENGTH_PX = 20;
	private static final PatternItem GAP = new Gap(PATTERN_GAP_LENGTH_PX);
	/**
	 * Public and mutable, so changes made through it affect every dashed polyline built
	 * afterwards.
	 */
	public static final List<PatternItem> PATTERN_DASHED = new ArrayList<PatternItem>();

	static
	{
		PATTERN_DASHED.add(DASH);
		PATTERN_DASHED.add(GAP);
	}

	private List<PatternItem> patternItems;
	private ArrayList<LatLng> points = new ArrayList<LatLng>();
	private int color = Color.BLACK;
	private int width = 12;
	private boolean dashed = false;

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public int getWidth()
	{
		return width;
	}

	public void setDashed(boolean dashed)
	{
		this.dashed = dashed;
	}

	public boolean isDashed()
	{
		return dashed;
	}

	public LatLng fisrt()
	{
		// An empty model returns null instead of throwing, and last does the same.
		if (isEmpty())
		{
			return null;
		}
		return get(0);
	}

	public LatLng last()
	{
		if (isEmpty())
		{
			return null;
		}
		return get(size() - 1);
	}
}
