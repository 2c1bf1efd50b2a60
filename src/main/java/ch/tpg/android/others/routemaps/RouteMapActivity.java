/*
 * Displays one route map as a grid of image tiles, taking its size, tile size, title and file
 * pattern from a RouteMapData passed in the starting intent. Each getter checks that data first
 * and closes the activity when it is missing, returning an empty or zero value.
 */
package ch.tpg.android.others.routemaps;

import android.content.Intent;
import android.os.Bundle;

import ch.tpg.android.templateactivities.GenericWebTileActivity;

public class RouteMapActivity extends GenericWebTileActivity
{

	public static final String INTENT_ID_ROUTE_MAP_DATA = "ROUTE_MAP_DATA";

	private static final int TILE_INDEX_DIGITS = 3;

	private RouteMapData mapData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Reading the data before super.onCreate means the getters below already see it if they
		// are called during that call.
		restoreData(savedInstanceState);

		super.onCreate(savedInstanceState);
	}

	private void restoreData(Bundle savedInstanceState)
	{
		// restauration des paramètres de l'activité
		Intent intent = getIntent();

		if(intent != null)
		{
			mapData = intent.getParcelableExtra(INTENT_ID_ROUTE_MAP_DATA);
		}
		else
		{
			// With no intent the activity closes, and mapData stays null, so validateData ends
			// every getter with its fallback.
			finish();
		}
	}

	private boolean validateData()
	{
		if(mapData == null)
		{
			finish();
			return false;
		}

		return true;
	}

	@Override
	public String getActivityTitle()
	{
		return validateData() ? getResources().getString(mapData.getNameResourceID()) : "";
	}

	@Override
	public String getFilePattern()
	{
		// The %col% and %row% markers are appended literally after the base path and are not
		// filled in here.
		return validateData() ? mapData.getFilePatternBase() + "%col%_%row%.jpg" : "";
	}

	@Override
	public int getNbRows()
	{
		// Rounded up so a partial tile still counts: a height of 3307 with 256-pixel tiles gives
		// 12.92, so 13 rows. Columns work the same way, so a width of 3858 gives 16.
		return validateData() ? (int) Math.ceil(((double) mapData.getMapHeight()) / ((double) mapData.getTileSize())) : 0;
	}

	@Override
	public int getNbCols()
	{
		return validateData() ? (int) Math.ceil(((double) mapData.getMapWidth()) / ((double) mapData.getTileSize())) : 0;
	}

	@Override
	public int getTileSize()
	{
		return validateData() ? mapData.getTileSize() : 0;
	}

	@Override
	public int getWidth()
	{
		return validateData() ? mapData.getMapWidth() : 0;
	}

	@Override
	public int getHeight()
	{
		return validateData() ? mapData.getMapHeight() : 0;
	}

	@Override
	public int getTileNumberSize()
	{
		return TILE_INDEX_DIGITS;
	}
}
