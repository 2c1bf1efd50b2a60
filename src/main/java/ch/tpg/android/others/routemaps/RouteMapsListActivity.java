/*
 * Lists the fixed set of route maps and opens the chosen one in RouteMapActivity. createItems
 * turns each table entry, in table order, into an item labelled by the map's name resource whose
 * intent carries that RouteMapData as a parcelable extra.
 */
package ch.tpg.android.others.routemaps;

import android.content.Intent;

import ch.tpg.android.R;
import ch.tpg.android.templateactivities.GenericIntentListActivity;

public class RouteMapsListActivity extends GenericIntentListActivity
{

	/**
	 * Each entry gives name resource, tile path base, full width and height in pixels, and a
	 * 256-pixel tile size. RouteMapActivity derives the grid from these, so the zones map gives
	 * ceil(1654/256) = 7 columns by ceil(1169/256) = 5 rows.
	 */
	private static final RouteMapData[] ROUTE_MAPS = { new RouteMapData(R.string.routemaps_schematic, "tpg_2021-12_schematique/tpg_2021-12_schematique_000_", 3858, 3307, 256),
					new RouteMapData(R.string.routemaps_geographic, "tpg_2021-12_geographique/tpg_2021-12_geographique_000_", 3937, 6638, 256),
					new RouteMapData(R.string.routemaps_nocturnal_urban, "tpg_2021-12_noctambus_urbain/tpg_2021-12_noctambus_urbain_000_", 3598, 2504, 256),
					new RouteMapData(R.string.routemaps_nocturnal_regional, "tpg_2021-12_nocturne_regional/tpg_2021-12_nocturne_regional_000_", 3622, 2457, 256),
					new RouteMapData(R.string.routemaps_zones, "tpg_2021-12_zones/tpg_2021-12_zones_000_", 1654, 1169, 256) };

	@Override
	public IntentItem[] createItems()
	{
		IntentItem[] intentItems = new IntentItem[ROUTE_MAPS.length];

		for(int i = 0; i < ROUTE_MAPS.length; i++)
		{
			intentItems[i] = getIntentForRouteMap(ROUTE_MAPS[i]);
		}

		return intentItems;
	}

	private IntentItem getIntentForRouteMap(RouteMapData mapData)
	{
		Intent intent = new Intent(this, RouteMapActivity.class);

		// Stored under the key RouteMapActivity reads in restoreData. Without it, that activity
		// would find no data and close.
		intent.putExtra(RouteMapActivity.INTENT_ID_ROUTE_MAP_DATA, mapData);

		return new IntentItem(mapData.getNameResourceID(), intent);
	}

	@Override
	public String getActivityTitle()
	{
		return getResources().getString(R.string.more_routemaps);
	}
}
