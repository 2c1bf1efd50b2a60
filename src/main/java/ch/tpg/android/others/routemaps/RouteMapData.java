/*
 * Carries one route map's description (title resource, tile path base, pixel size, tile size)
 * between activities as a Parcelable. writeToParcel flattens all five values into one string
 * array, and the Parcel constructor reads them back in the same order, turning the numbers into
 * ints again.
 */
package ch.tpg.android.others.routemaps;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteMapData implements Parcelable
{

	private int nameResourceID;
	private String filePatternBase;
	private int mapWidth, mapHeight;
	private int tileSize;

	public RouteMapData(int nameResourceID, String filePatternBase, int mapWidth, int mapHeight, int tileSize)
	{
		this.nameResourceID = nameResourceID;
		this.filePatternBase = filePatternBase;
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		this.tileSize = tileSize;
	}

	public RouteMapData(Parcel map)
	{
		// The array has five slots to match the five strings written by writeToParcel. Positions
		// 0, 2, 3 and 4 hold numbers, and parseInt throws NumberFormatException if one is not
		// numeric.
		String[] stringData = new String[5];

		map.readStringArray(stringData);

		nameResourceID = Integer.parseInt(stringData[0]);
		filePatternBase = stringData[1];
		mapWidth = Integer.parseInt(stringData[2]);
		mapHeight = Integer.parseInt(stringData[3]);
		tileSize = Integer.parseInt(stringData[4]);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Numbers are written as decimal strings. The order here must stay identical to the
		// indexes read in the Parcel constructor.
		dest.writeStringArray(new String[] { "" + nameResourceID, filePatternBase, "" + mapWidth, "" + mapHeight, "" + tileSize });
	}

	public static final Parcelable.Creator<RouteMapData> CREATOR = new Parcelable.Creator<RouteMapData>()
	{
		public RouteMapData createFromParcel(Parcel p)
		{
			return new RouteMapData(p);
		}

		public RouteMapData[] newArray(int size)
		{
			return new RouteMapData[size];
		}
	};

	public int getNameResourceID()
	{
		return nameResourceID;
	}

	public String getFilePatternBase()
	{
		return filePatternBase;
	}

	public int getMapWidth()
	{
		return mapWidth;
	}

	public int getMapHeight()
	{
		return mapHeight;
	}

	public int getTileSize()
	{
		return tileSize;
	}
}
