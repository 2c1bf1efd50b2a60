package ch.tpg.android.itineraire.webservice;

import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;
import ch.tpg.android.utils.Logger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing the search data for the Itineraire search
 * 
 * It contains the departure, arrival and via {@link ItineraireLocation} objects and information about time
 * (is now, is departure time, timestamp, etc)
 */
public class ItineraireSearchData implements JSONSerializable {
	public static final String JSON_SERIALIZATION_KEY_DEPARTURE = "departure";
	public static final String JSON_SERIALIZATION_KEY_ARRIVAL = "arrival";
	public static final String JSON_SERIALIZATION_KEY_VIA = "via";
	public static final String JSON_SERIALIZATION_KEY_ISDEPARTURETIME = "isDepartureTime";
	public static final String JSON_SERIALIZATION_KEY_ISNOW = "isNow";
	public static final String JSON_SERIALIZATION_KEY_TIMESTAMP = "timeStamp";
	public static final String JSON_SERIALIZATION_KEY_ORIGINAL_TIMESTAMP = "originalTimeStamp";

	private ItineraireLocation departure;
	private ItineraireLocation arrival;
	private ItineraireLocation via;
	private Boolean            isDepartureTime;
	private Boolean            isNow;
	/**
	 * originalTimestampSeconds keeps the time set at creation. setTimeStampSeconds and
	 * setTimeStampOffset change only timestampSeconds.
	 */
	private String             originalTimestampSeconds;
	private String             timestampSeconds;

	/**
	 * Constructor
	 */
	public ItineraireSearchData(ItineraireLocation departure, ItineraireLocation arrival, ItineraireLocation via, Boolean isDepartureTime, Boolean isNow,
			Date date) {
		this.departure = departure;
		this.arrival = arrival;
		this.via = via;
		this.isDepartureTime = isDepartureTime;
		this.isNow = isNow;
		// A null date means the current time.
		if (date == null) {
			date = new Date();
		}
		// The value is whole seconds since the epoch, as a decimal string. For example,
		// 1700000000123 ms becomes "1700000000".
		timestampSeconds = "" + (date.getTime() / 1000);
		originalTimestampSeconds = timestampSeconds;
	}

	/**
	 * Constructor to rebuild the object from a {@link JSONObject} (Deserialize)
	 */
	public ItineraireSearchData(JSONObject jsonObject) {
		// Keys absent from the JSON leave departure, arrival and via null. A null jsonObject
		// leaves every field unset.
		JSONDeserialize(jsonObject);
	}

	/**
	 * Gets the departure
	 * 
	 * @return ItineraireLocation
	 */
	public ItineraireLocation getDeparture() {
		return departure;
	}

	/**
	 * Sets the departure
	 * 
	 * @param departure the departure to set
	 */
	public void setDeparture(ItineraireLocation departure) {
		this.departure = departure;
	}

	/**
	 * Get the arrival.
	 * 
	 * @return ItineraireLocation
	 */
	public ItineraireLocation getArrival() {
		return arrival;
	}

	/**
	 * Sets the arrival
	 * 
	 * @param arrival the arrival to set
	 */
	public void setArrival(ItineraireLocation arrival) {
		this.arrival = arrival;
	}
	
	/**
	 * Indicates if there is a valid via tag
	 */
	public boolean hasValidVia() {
		// A via without a valid coordinate counts as no via, so getUrl sends no via parameter.
		return (via != null && via.hasValidCoordinate());
	}

	/**
	 * Gets the via.
	 *
	 * @return ItineraireLocation the via
	 */
	public ItineraireLocation getVia() {
		return via;
	}

	/**
	 * Sets the via.
	 * 
	 * @param via the via to set
	 */
	public void setVia(ItineraireLocation via) {
		this.via = via;
	}

	/**
	 * Is the search made for a departure time or arrival time
	 * 
	 * @return boolean is it a departure time or not
	 */
	public boolean isDepartureTime() {
		// A null flag counts as an arrival-time search.
		return ((isDepartureTime != null) && (isDepartureTime));
	}

	/**
	 * Sets whether the search is made for a departure time or arrival time
	 * 
	 * @param isDepartureTime is it a departure time or not
	 */
	public void setIsDepartureTime(Boolean isDepartureTime) {
		this.isDepartureTime = isDepartureTime;
	}

	/**
	 * has the search been done with the Now string or a time stamp?
	 * 
	 * @return boolean is the search for now?
	 */
	public boolean isNow() {
		// A null flag counts as not now.
		return (isNow != null) && (isNow);
	}

	/**
	 * set search for now?
	 * 
	 * @param isNow is the search for now
	 */
	public void setIsNow(Boolean isNow) {
		this.isNow = isNow;
	}

	/**
	 * Get the time stamp for the search, transformed into a java Date
	 * 
	 * @return Date
	 */
	public Date getDateTime() {
		if (timestampSeconds != null) {
			try {
				// The stored value is in seconds and is multiplied in long arithmetic. A null or
				// non-numeric value falls back to the current date.
				return new Date(Long.parseLong(timestampSeconds) * 1000);
			} catch (NumberFormatException e) {
				// falls back to the current date
			}
		}
		return new Date();
	}

	/**
	 * get the current time stamp, as a String
	 * 
	 * @return String
	 */
	public String getTimeStampSeconds() {
		return timestampSeconds;
	}

	/**
	 * set a new time stamp
	 * 
	 * @param timestampSeconds
	 */
	public void setTimeStampSeconds(String timestampSeconds) {
		this.timestampSeconds = timestampSeconds;
	}

	/**
	 * apply a time delta for the API request
	 * 
	 * @param offsetSeconds
	 */
	public void setTimeStampOffset(long offsetSeconds) {
		long value = 0;
		try {
			value = Long.parseLong(timestampSeconds);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Only a positive, parseable timestamp is shifted. Otherwise it is left unchanged and an
		// error is logged. For example, "1700000000" with an offset of -600 becomes "1699999400".
		// isNow is also switched off, so the request carries an explicit time.
		if (value > 0) {
			timestampSeconds = "" + (value + offsetSeconds);
			this.setIsNow(false);
		} else {
			Logger.error("Unable to set Timestamp Offset! " + timestampSeconds + " + " + offsetSeconds);
		}
	}

	/**
	 * Deserialize method - re-sets the current object's members
	 * 
	 * @param jsonObject
	 */
	@Override
	public void JSONDeserialize(JSONObject jsonObject) {
		if (jsonObject != null) {
			JSONObject jsonDep = JSONHelper.getJSONObjectFromJSON(jsonObject, JSON_SERIALIZATION_KEY_DEPARTURE);
			departure = (jsonDep != null) ? new ItineraireLocation(jsonDep, 1) : null;

			JSONObject jsonArr = JSONHelper.getJSONObjectFromJSON(jsonObject, JSON_SERIALIZATION_KEY_ARRIVAL);
			arrival = (jsonArr != null) ? new ItineraireLocation(jsonArr, 2) : null;

			JSONObject jsonVia = JSONHelper.getJSONObjectFromJSON(jsonObject, JSON_SERIALIZATION_KEY_VIA);
			via = (jsonVia != null) ? new ItineraireLocation(jsonVia, 3) : null;
			
			isDepartureTime = JSONHelper.getBool(jsonObject, JSON_SERIALIZATION_KEY_ISDEPARTURETIME);
			isNow = JSONHelper.getBool(jsonObject, JSON_SERIALIZATION_KEY_ISNOW);
			timestampSeconds = JSONHelper.getStringFromJSON(jsonObject, JSON_SERIALIZATION_KEY_TIMESTAMP);
			originalTimestampSeconds = JSONHelper.getStringFromJSON(jsonObject, JSON_SERIALIZATION_KEY_ORIGINAL_TIMESTAMP);
		}
	}

	@Override
	public JSONObject JSONSerialize() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (departure != null)
				jsonObject.put(JSON_SERIALIZATION_KEY_DEPARTURE, departure.JSONSerialize());
			if (arrival != null)
				jsonObject.put(JSON_SERIALIZATION_KEY_ARRIVAL, arrival.JSONSerialize());
			if (via != null)
				jsonObject.put(JSON_SERIALIZATION_KEY_VIA, via.JSONSerialize());
			if (isDepartureTime != null)
				jsonObject.put(JSON_SERIALIZATION_KEY_ISDEPARTURETIME, isDepartureTime);
			if (isNow != null)
				jsonObject.put(JSON_SERIALIZATION_KEY_ISNOW, isNow);
			// The timestamps are written even when null. In org.json, putting a null removes the
			// key, so a null timestamp is simply absent.
			jsonObject.put(JSON_SERIALIZATION_KEY_TIMESTAMP, timestampSeconds);
			jsonObject.put(JSON_SERIALIZATION_KEY_ORIGINAL_TIMESTAMP, originalTimestampSeconds);
		} catch (JSONException e) {
			Logger.error("JSONSerialize Exception: ", e);
		}
		return jsonObject;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// timestampSeconds and isNow are left out, as in equals, so a search moved by
		// setTimeStampOffset keeps the same hash as before.
		result = prime * result + ((arrival == null) ? 0 : arrival.hashCode());
		result = prime * result + ((departure == null) ? 0 : departure.hashCode());
		result = prime * result + ((isDepartureTime == null) ? 0 : isDepartureTime.hashCode());
		result = prime * result + ((originalTimestampSeconds == null) ? 0 : originalTimestampSeconds.hashCode());
		result = prime * result + ((via == null) ? 0 : via.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItineraireSearchData other = (ItineraireSearchData) obj;
		// Compares arrival, departure, isDepartureTime, originalTimestampSeconds and via.
		// timestampSeconds is ignored, so shifting the time does not make two searches unequal.
		if (arrival == null) {
			if (other.arrival != null)
				return false;
		} else if (!arrival.equals(other.arrival))
			return false;
		if (departure == null) {
			if (other.departure != null)
				return false;
		} else if (!departure.equals(other.departure))
			return false;
		if (isDepartureTime == null) {
			if (other.isDepartureTime != null)
				return false;
		} else if (!isDepartureTime.equals(other.isDepartureTime))
			return false;
		if (originalTimestampSeconds == null) {
			if (other.originalTimestampSeconds != null)
				return false;
		} else if (!originalTimestampSeconds.equals(other.originalTimestampSeconds))
			return false;
		if (via == null) {
			if (other.via != null)
				return false;
		} else if (!via.equals(other.via))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ItineraireSearchData [departure=" + departure + ", arrival=" + arrival + ", via=" + via + ", isDepartureTime=" + isDepartureTime + ", isNow="
				+ isNow + ", originalTimestampSeconds=" + originalTimestampSeconds + ", timestampSeconds=" + timestampSeconds + "]";
	}
}
