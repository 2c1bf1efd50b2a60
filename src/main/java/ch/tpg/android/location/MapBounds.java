/*
 * Holds fixed map settings for the Geneva area: a default center and zoom levels, plus a latitude
 * and longitude bounding box.
 */
package ch.tpg.android.location;

import com.google.android.gms.maps.model.LatLng;

public class MapBounds {

	public static final double DEFAULT_LATITUDE = 46.198318;
	public static final double DEFAULT_LONGITUDE = 6.142161;
	public static final int DEFAULT_ZOOM = 18;
	public static final int DEFAULT_ZOOM_GENEVA = 14;

	public static final double MIN_LATITUDE = 46.088110;
	public static final double MAX_LATITUDE = 46.458079;
	public static final double MIN_LONGITUDE = 5.943390;
	public static final double MAX_LONGITUDE = 6.352013;

	private static LatLng GENEVA_CENTER;

	/**
	 * The LatLng is built on first call and then returned as the same instance each time.
	 */
	public static LatLng getGenevaCenter() {
		if (GENEVA_CENTER == null) {
			GENEVA_CENTER = new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
		}
		return GENEVA_CENTER;
	}

}
