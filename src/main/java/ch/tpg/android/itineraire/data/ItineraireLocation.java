/*
 * Represents one itinerary endpoint: departure, arrival, via or untyped. It may be a stop, a
 * geocoded address, or the device's current location waiting for a fix. createFrom and the other
 * factories build instances from list items, stops and addresses. Position is kept as latitude and
 * longitude strings, which are what gets serialized and compared, plus a LatLng built from them on
 * demand. Equality and hashing use address, coordinates and stop id only, and compareTo puts stops
 * before other places. A JSON round trip keeps address, stop id, coordinates and the
 * current-location flag, but not the type or the saved flag.
 */
package ch.tpg.android.itineraire.data;

import android.content.Context;
import android.location.Address;

import ch.tpg.android.ContentManager;
import ch.tpg.android.R;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.Tools;
import ch.tpg.android.utils.geocoding.AddressUtils;
import ch.tpg.android.utils.geocoding.AddressWrapper;

import com.google.android.gms.maps.model.LatLng;

import java.text.Collator;

import org.json.JSONException;
import org.json.JSONObject;

public class ItineraireLocation implements JSONSerializable, Comparable<ItineraireLocation> {
	public static final int LOCATION_TYPE_NONE = 0;
	public static final int LOCATION_TYPE_DEPARTURE = 1;
	public static final int LOCATION_TYPE_ARRIVAL = 2;
	public static final int LOCATION_TYPE_VIA = 3;

	/**
	 * One of the LOCATION_TYPE_ constants; it picks the default map pin.
	 */
	private int locationType = LOCATION_TYPE_NONE;

	private String address = null;
	private String stopId = null;
	/**
	 * These strings are the serialized and compared form of the position; latLng caches them as a
	 * LatLng.
	 */
	private String latitude = null;
	private String longitude = null;

	private boolean currentLocation = false;
	private boolean saved = false;

	/**
	 * Address captured by setStartEditingAddress, so setAddress can ignore an edit that changes
	 * nothing.
	 */
	private String preEditAddress = null;
	private LatLng latLng = null;

	/**
	 * -1 means no override; any positive resource id replaces the pin chosen by type.
	 */
	private int mapDrawableResource = -1;
	/**
	 * -1 means not computed; hasComputedDistance accepts 0 and above.
	 */
	private int computedDistance = -1;

	public static final String JSON_SERIALIZATION_KEY_ADDRESS = "address";
	public static final String JSON_SERIALIZATION_KEY_STOPID = "stopId";
	public static final String JSON_SERIALIZATION_KEY_LATITUDE = "latitude";
	public static final String JSON_SERIALIZATION_KEY_LONGITUDE = "longitude";
	public static final String JSON_SERIALIZATION_KEY_CURRENTLOCATION = "currentLocation";

	public ItineraireLocation(int locationType) {
		this.locationType = locationType;
	}

	public ItineraireLocation(JSONObject json) {
		JSONDeserialize(json);
	}

	/**
	 * Deserializes first and then sets the type, since JSONDeserialize does not touch it.
	 */
	public ItineraireLocation(JSONObject json, int locationType) {
		JSONDeserialize(json);
		this.locationType = locationType;
	}

	/**
	 * Returns null, with a warning, for null or an unhandled type. A DataOrMessage with message
	 * "CL" requests the current location. An ItineraireLocation is returned as the same object,
	 * not a copy, so later changes affect the caller's item. The other branches build locations of
	 * type NONE.
	 */
	public static ItineraireLocation createFrom(Object item) {
		if (item == null) {
			return null;
		}
		else if (item instanceof DataOrMessage && "CL".equals(((DataOrMessage) item).getMessage())) {
			// SPECIAL CASE: "CURRENT LOCATION" requested
			return createCurrentLocation(LOCATION_TYPE_NONE);
		}
		else if (item instanceof ItineraireLocation) {
			return (ItineraireLocation)item;
		}
		else if (item instanceof ItineraireSavedItem) {
			return ((ItineraireSavedItem)item).getLocation();
		}
		else if (item instanceof Stop) {
			return createStop((Stop)item, LOCATION_TYPE_NONE);
		}
		else if (item instanceof AddressWrapper) {
			return createAddress(((AddressWrapper)item).getAddress(), LOCATION_TYPE_NONE);
		}
		else {
			Logger.warn("UNEXPECTED OBJECT TYPE FOR LOCATION CONVERSION! " + item.getClass().getSimpleName());
			return null;
		}
	}

	public static ItineraireLocation createCurrentLocation(int locationType) {
		ItineraireLocation currentLocation = new ItineraireLocation(locationType);
		currentLocation.setCurrentLocation(true);
		return currentLocation;
	}

	/**
	 * The stop name becomes the address, and the position comes from ContentManager by stop id; if
	 * that lookup gives null, the location has no position.
	 */
	public static ItineraireLocation createStop(Stop stop, int locationType) {
		ItineraireLocation newLocation = new ItineraireLocation(locationType);
		newLocation.address = stop.getStopName();
		newLocation.setStopId(stop.getStopID());

		newLocation.setLatLng(ContentManager.getLocationForCommersialStopId(newLocation.getStopId()));
		return newLocation;
	}

	public static ItineraireLocation createAddress(String displayText, LatLng latlng, int locationType) {
		ItineraireLocation newLocation = new ItineraireLocation(locationType);
		newLocation.address = displayText;
		newLocation.setLatLng(latlng);
		return newLocation;
	}

	/**
	 * Address lines are joined with ", " for display; the coordinates go through strings into
	 * Tools.getLatLng.
	 */
	public static ItineraireLocation createAddress(Address address, int locationType) {
		String displayText = AddressUtils.getStringFromAddress(address, ", ");
		LatLng latlng = Tools.getLatLng("" + address.getLatitude(), "" + address.getLongitude());
		return createAddress(displayText, latlng, locationType);
	}

	/**
	 * Copies everything except mapDrawableResource and computedDistance, which restart at -1. The
	 * position passes through getLatLng, so the clone's coordinate strings are derived again from
	 * the LatLng.
	 */
	@Override
	public ItineraireLocation clone() {
		ItineraireLocation clone = new ItineraireLocation(locationType);
		clone.address = address;
		clone.setStopId(stopId);
		clone.setCurrentLocation(currentLocation);
		clone.setLatLng(getLatLng());

		clone.setSaved(saved);
		clone.preEditAddress = preEditAddress;
		return clone;
	}

	/**
	 * locationType is not copied. The old position is cleared first, so a source with no LatLng
	 * leaves this one with none.
	 */
	public void copyFrom(ItineraireLocation source) {
		this.address = source.address;
		this.stopId = source.stopId;
		this.currentLocation = source.currentLocation;

		// setLatLng leaves the strings alone when given null, so without this step the old
		// coordinate strings would survive. mapDrawableResource and computedDistance keep their
		// own values.
		clearPosition();

		setLatLng(source.getLatLng());
		this.saved = source.saved;
		this.preEditAddress = source.preEditAddress;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public boolean isCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(boolean currentLocation) {
		this.currentLocation = currentLocation;
	}

	/**
	 * The current location was requested, but no coordinate has been stored yet.
	 */
	public boolean isWaitingForCurrentLocation() {
		return currentLocation && latitude == null;
	}

	/**
	 * The position of the current location is known, but no address has been resolved for it.
	 */
	public boolean isWaitingForAddress() {
		return currentLocation && latLng != null && address == null;
	}

	public int getLocationType() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	public String getAddress() {
		return address;
	}

	public void setStartEditingAddress() {
		preEditAddress = address;
	}

	/**
	 * When onEdit is set, text equal, ignoring case, to the value saved by setStartEditingAddress
	 * is dropped entirely. Any other edit clears stopId so the location stops pointing at the old
	 * stop. If setStartEditingAddress was never called, preEditAddress is null and every edit
	 * clears stopId.
	 */
	public void setAddress(String address, boolean onEdit) {
		if (onEdit) {
			if (preEditAddress != null && preEditAddress.equalsIgnoreCase(address)) {
				Logger.warn("same address, ignored: " + address);
				return; // IGNORE: NO CHANGE
			}
			stopId = null;
		}

		this.address = address;
	}

	public String getStopId() {
		return stopId;
	}

	/**
	 * Looks the stop up in ContentManager on each call; null or empty stop ids give null.
	 */
	public Stop getStop() {
		if (hasStopID()) {
			return ContentManager.getStop(stopId);
		}
		else {
			return null;
		}
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public boolean hasStopID() {
		return (stopId != null && stopId.length() > 0);
	}

	/**
	 * Stricter than hasCoordinates: empty strings count as missing.
	 */
	public boolean hasValidCoordinate() {
		return (latitude != null && latitude.length() > 0 && longitude != null && longitude.length() > 0);
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getCoordinateText() {
		return latitude + "," + longitude;
	}

	public boolean hasCoordinates() {
		return latitude != null && longitude != null;
	}

	public boolean hasLatLng() {
		return getLatLng() != null;
	}

	/**
	 * Builds the LatLng from the strings on first use and reuses it until setLatLng or
	 * clearPosition replaces it.
	 */
	public LatLng getLatLng() {
		if (latLng == null && latitude != null && longitude != null) {
			latLng = Tools.getLatLng(latitude, longitude);
		}
		return latLng;
	}

	/**
	 * A null argument clears only the cache; the strings stay, so getLatLng can rebuild a position
	 * from them.
	 */
	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;

		if (latLng != null) {
			this.latitude = Tools.getLatFromLatLng(latLng);
			this.longitude = Tools.getLonFromLatLng(latLng);
		}
	}

	public void clearPosition() {
		latLng = null;
		latitude = null;
		longitude = null;
	}

	/**
	 * A positive override wins; otherwise the pin color follows the type, and NONE or an unknown
	 * type gets grey.
	 */
	public int getMapDrawableResource() {
		if (mapDrawableResource > 0) {
			return mapDrawableResource;
		}
		else {
			// NORMAL CASES
			switch (locationType) {
			case LOCATION_TYPE_DEPARTURE:
				return R.drawable.map_pin_green;

			case LOCATION_TYPE_ARRIVAL:
				return R.drawable.map_pin_orange;

			case LOCATION_TYPE_VIA:
				return R.drawable.map_pin_blue;

			default:
				return R.drawable.map_pin_grey;
			}
		}
	}

	public void setMapDrawableResource(int mapDrawableResource) {
		this.mapDrawableResource = mapDrawableResource;
	}

	public int getComputedDistance() {
		return computedDistance;
	}

	public boolean hasComputedDistance() {
		return computedDistance >= 0;
	}

	/**
	 * For the current location this always shows the fixed label; otherwise it falls back from
	 * address to coordinates to "".
	 */
	public String getDisplayText(Context context) {
		if (isCurrentLocation()) {
			return context.getString(R.string.DIRECTIONS_MESSAGE_CURRENT_LOCATION);
		}
		else if (address != null && address.length() > 0) {
			return address;
		}
		else if (longitude != null && latitude != null) {
			return longitude + ", " + latitude;
		}
		else {
			return "";
		}
	}

	/**
	 * This differs from the one-argument version only for the current location, where a resolved
	 * address replaces the fixed label once it is set.
	 */
	public String getDisplayText(Context context, boolean ignoreSaved) {
		if (isCurrentLocation()) {
			if (address != null) {
				return address; // UPDATED ADDRESS AFTER RESOLUTION
			}
			else {
				return context.getString(R.string.DIRECTIONS_MESSAGE_CURRENT_LOCATION);
			}
		}
		else if (address != null && address.length() > 0) {
			return address;
		}
		else if (longitude != null && latitude != null) {
			return longitude + ", " + latitude;
		}
		else {
			return "";
		}
	}

	///////////////////////////////////////////
	// JSON SERIALIZATION
	///////////////////////////////////////////
	@Override
	public void JSONDeserialize(JSONObject jsonObject) {
		// A null object leaves the location unchanged; currentLocation defaults to false, and the
		// latLng cache is not reset here.
		if (jsonObject != null) {
			this.address = JSONHelper.getStringFromJSON(jsonObject, JSON_SERIALIZATION_KEY_ADDRESS);
			this.stopId = JSONHelper.getStringFromJSON(jsonObject, JSON_SERIALIZATION_KEY_STOPID);
			this.latitude = JSONHelper.getStringFromJSON(jsonObject, JSON_SERIALIZATION_KEY_LATITUDE);
			this.longitude = JSONHelper.getStringFromJSON(jsonObject, JSON_SERIALIZATION_KEY_LONGITUDE);
			this.currentLocation = JSONHelper.getBool(jsonObject, JSON_SERIALIZATION_KEY_CURRENTLOCATION, false);
		}
	}

	@Override
	public JSONObject JSONSerialize() {
		JSONObject result = new JSONObject();

		try {
			// A null value removes the key in org.json, so absent fields are omitted.
			result.put(JSON_SERIALIZATION_KEY_ADDRESS, this.address);
			result.put(JSON_SERIALIZATION_KEY_STOPID, this.stopId);
			result.put(JSON_SERIALIZATION_KEY_LATITUDE, this.latitude);
			result.put(JSON_SERIALIZATION_KEY_LONGITUDE, this.longitude);
			result.put(JSON_SERIALIZATION_KEY_CURRENTLOCATION, this.currentLocation);

		} catch (JSONException e) {
			Logger.error("JSONSerialize Exception: ", e);
		}

		return result;
	}

	/**
	 * Uses the same four fields as equals, so the two stay consistent; type and flags are ignored,
	 * so a departure and an arrival at the same place are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
		result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
		result = prime * result + ((stopId == null) ? 0 : stopId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItineraireLocation other = (ItineraireLocation) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		if (latitude == null) {
			if (other.latitude != null)
				return false;
		} else if (!latitude.equals(other.latitude))
			return false;
		if (longitude == null) {
			if (other.longitude != null)
				return false;
		} else if (!longitude.equals(other.longitude))
			return false;
		if (stopId == null) {
			if (other.stopId != null)
				return false;
		} else if (!stopId.equals(other.stopId))
			return false;
		return true;
	}

	@Override
	public int compareTo(ItineraireLocation another) {
		// PRIMARY strength compares base letters only, so case and accent differences are ignored
		// under the default locale.
		Collator nameComparer = Collator.getInstance();
		nameComparer.setStrength(Collator.PRIMARY);

		// Locations whose stop resolves sort before others; stops sort by stop name and the rest
		// by address, with null treated as "". Each getStop call repeats the lookup.
		if (getStop() == null && another.getStop() != null) {
			return 1;
		}
		else if (getStop() != null && another.getStop() != null) {
			return nameComparer.compare(getStop().getStopName(), another.getStop().getStopName());
		}
		else if (getStop() != null && another.getStop() == null) {
			return -1;
		}
		else {
			return nameComparer.compare(getAddress() == null ? "" : getAddress(),
					another.getAddress() == null ? "" : another.getAddress());
		}
	}

	/**
	 * Shows the serialized JSON, so only address, stop id, coordinates and the current-location
	 * flag appear.
	 */
	@Override
	public String toString() {
		return JSONSerialize().toString();
	}
}
