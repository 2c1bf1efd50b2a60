/*
 * Converts the values the itinerary code receives and shows: coordinates from JSON or platform
 * locations, "HH:mm"-style time strings, minute counts, dates, and encoded polylines into point
 * lists. Time strings are read by fixed positions: hours at 0–2, minutes at 3–5 and seconds at
 * 6–8. The minute arithmetic built on getTotalMinutesFromTime treats a gap that crosses midnight
 * as running into the next day. The static date formats use the default time zone and are shared
 * by every method here and by callers. Two helpers at the end build simple views for itinerary
 * screens.
 */
package ch.tpg.android.itineraire;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.Tools;

import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ItineraireTools {
	public static final SimpleDateFormat timeFormatHHMM = new SimpleDateFormat("HH:mm", Locale.FRENCH);
	public static final SimpleDateFormat timeFormatHHMMSS = new SimpleDateFormat("HH:mm:ss", Locale.FRENCH);
	public static final SimpleDateFormat timeFormatDateOnly = new SimpleDateFormat("dd.MM.yyyy");
	public static final SimpleDateFormat timeFormatHHMM_12H = new SimpleDateFormat("hh:mma", Locale.ENGLISH);
	/**
	 * getDateFromJSON parses with this pattern and getDateAsString writes with it, so the two use
	 * the same text form.
	 */
	public static final SimpleDateFormat timeFormatDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	/**
	 * Reads the "coordinates" child and its "latitude"/"longitude" strings, the layout
	 * Arret.JSONSerialize writes; a null argument gives null.
	 */
	public static LatLng getLatLngFromJSON(JSONObject fromJsonObject) {
		JSONObject coordinate = JSONHelper.getJSONObjectFromJSON(fromJsonObject, "coordinates");

		LatLng stopLatLng = null;

		if (fromJsonObject != null) {
			stopLatLng = Tools.getLatLng(JSONHelper.getStringFromJSON(coordinate, "latitude"), JSONHelper.getStringFromJSON(coordinate, "longitude"));
		}

		return stopLatLng;
	}

	/**
	 * Accepts either an object holding a "location" child or the location object itself, and reads
	 * its "lat" and "lng" values.
	 */
	public static LatLng getLatLngFromGoogleJSON(JSONObject fromJsonObject) {
		if (fromJsonObject == null) return null;

		JSONObject location = JSONHelper.getJSONObjectFromJSON(fromJsonObject, "location");
		if (location != null) {
			fromJsonObject = location;
		}

		Logger.debug("getLatLngFromGoogleJSON: " + fromJsonObject.toString());
		return JSONHelper.getCoordinateFromJSON(fromJsonObject, "lat", "lng");
	}

	/**
	 * location must be non-null; only latitude and longitude are kept.
	 */
	public static LatLng getLatLngFromLocation(Location location) {
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		return latLng;
	}

	/**
	 * null gives ""; encoding is UTF-8 form encoding, so "a b&c" becomes "a+b%26c".
	 */
	public static String getUrlParamEncoded(String param) {
		String result = "";

		if (param == null) {
			return result;
		}

		try {
			result = URLEncoder.encode(param, "utf-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Keeps the first five characters, so "14:05:59" gives "14:05"; shorter strings come back
	 * unchanged.
	 */
	public static String getTimeStringSecondsRounded(String timeString) {
		if (timeString == null) {
			return "";
		}
		else if (timeString.length() < 5) {
			return timeString;
		}
		else {
			return timeString.substring(0, 5);
		}
	}

	/**
	 * Rounds to the nearest minute: 90 s is 1.5 and gives "2", while 89 s gives "1".
	 */
	public static String getSecondsToMinutes(int seconds) {
		float minutes = seconds / 60.0f;

		return "" + (Math.round(minutes));
	}

	/**
	 * Text that is not a whole number, including null, gives "".
	 */
	public static String getSecondsStringToMinutes(String secondsStr) {
		try {
			int seconds = Integer.parseInt(secondsStr);
			return getSecondsToMinutes(seconds);

		} catch (NumberFormatException e) {
			return "";
		}
	}

	public static String getTimeStringFromDate(Date date) {
		return timeFormatHHMM.format(date);
	}

	public static String getDateStringFromDate(Date date) {
		return timeFormatDateOnly.format(date);
	}

	/**
	 * Formats now as a date and parses it back to get local midnight, then adds the minutes of
	 * timeString, so "08:30" gives today at 08:30; an invalid time adds 0.
	 */
	public static Date getTodaysDateWithTimeString(String timeString) {
		Date now = new Date();
		Date result;
		try {
			String date = timeFormatDateOnly.format(now);
			result = timeFormatDateOnly.parse(date);
			long timeMillis = (long)getTotalMinutesFromTime(timeString) * 60 * 1000;

			result = new Date(result.getTime() + timeMillis);
			return result;

		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return new Date();
	}

	public static String getTimeStringFromDate(Date date, boolean includeSeconds) {
		if (!includeSeconds) {
			return getTimeStringFromDate(date);
		}
		else {
			return timeFormatHHMMSS.format(date);
		}
	}

	/**
	 * The input is lowercased first, so strings without "am"/"pm" and strings that fail to parse
	 * come back lowercased. "02:15PM" gives "14:15".
	 */
	public static String get24HTimeFrom12HTime(String timeString) {
		if (timeString == null) {
			return null;
		}
		else {
			timeString = timeString.toLowerCase(Locale.ENGLISH);
		}

		if (timeString.contains("am") || timeString.contains("pm")) {
			try {
				Date date = timeFormatHHMM_12H.parse(timeString);
				return timeFormatHHMM.format(date);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return timeString;
	}

	/**
	 * Both this and getMinuteStringFromTimeString assume "HH:mm" positions; null or fewer than
	 * five characters gives null.
	 */
	public static String getHourStringFromTimeString(String timeString) {
		if (timeString == null || timeString.length() < 5) {
			return null;
		}
		else {
			return timeString.substring(0, 2);
		}
	}

	public static String getMinuteStringFromTimeString(String timeString) {
		if (timeString == null || timeString.length() < 5) {
			return null;
		}
		else {
			return timeString.substring(3, 5);
		}
	}

	/**
	 * minutesString must be a number, one character, then "m", such as "15 min": indexOf("m") is
	 * 3, so characters 0–1 give 15. "23:50" plus "15 min" gives 65 minutes, hour 24, which wraps
	 * to "00:05". Invalid or non-numeric input returns timeString unchanged.
	 */
	public static String getTimeStringWithMinutesAdded(String timeString, String minutesString) {
		try {
			if (timeString == null || timeString.length() < 5 || minutesString == null) {
				Logger.warn("WARNING: invalid time: " + timeString + " minutes: " + minutesString);
				return timeString;
			}

			int hours = Integer.parseInt(timeString.substring(0, 2));
			int minutes = Integer.parseInt(timeString.substring(3, 5));
			minutes += Integer.parseInt(minutesString.substring(0, minutesString.indexOf("m") - 1));

			if (minutes >= 60) {
				hours += minutes / 60;
				minutes %= 60;
				if (hours >= 24) {
					hours %= 24;
				}
			}

			StringBuilder sb = new StringBuilder();

			// Zero padding keeps the "HH:mm" shape that the fixed-position readers here rely on.
			if (hours < 10) {
				sb.append('0');
			}

			sb.append(hours);
			sb.append(':');

			if (minutes < 10) {
				sb.append('0');
			}
			sb.append(minutes);

			return sb.toString();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return timeString;
	}

	/**
	 * Returns hours*60+minutes, adding one minute when seconds exceed 30, so "14:05:45" gives 846.
	 * Null, short or non-numeric input gives 0.
	 */
	public static int getTotalMinutesFromTime(String timeString) {
		if (timeString == null || timeString.length() < 5) {
			Logger.warn("WARNING: invalid time: " + timeString);
			return 0;
		}

		try {
			int hours = Integer.parseInt(timeString.substring(0, 2));
			int minutes = Integer.parseInt(timeString.substring(3, 5));

			if (timeString.length() >= 8) {
				int seconds = Integer.parseInt(timeString.substring(6, 8));
				if (seconds > 30) {
					minutes++; // QUICK ROUNDING HACK
				}
			}

			return (hours * 60) + minutes;

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * When the end is earlier than the start and moving it to the next day leaves a gap under 12
	 * hours, midnight is taken as crossed: "23:50" to "00:10" gives 20. Otherwise the result is
	 * negative: "10:00" to "09:00" gives -60.
	 */
	public static int getMinutesDifference(String fromTimeString, String toTimeString) {
		int minutesStart = ItineraireTools.getTotalMinutesFromTime(fromTimeString);
		int minutesEnd = ItineraireTools.getTotalMinutesFromTime(toTimeString);

		if (minutesStart > minutesEnd) {
			if (minutesEnd + 24 * 60 - minutesStart < 12 * 60) {
				// CHANGED DAY, minutes are larger post-midnight
				minutesEnd += 24 * 60;
			}
		}

		int result = minutesEnd - minutesStart;
		return result;
	}

	public static int getMinutesFromNowUntilTime(String timeString) {
		// Includes seconds so that getTotalMinutesFromTime can round the current time.
		String now = getTimeStringFromDate(new Date(), true);
		return getMinutesDifference(now, timeString);
	}

	/**
	 * Any arrival earlier than startMinute is moved to the next day, with no 12-hour limit: start
	 * 1430 and "00:15" give 15+1440 = 1455.
	 */
	public static int getTotalMinutesForArrivalTime(String arrivalTimeStr, int startMinute) {
		int minutes = getTotalMinutesFromTime(arrivalTimeStr);

		if (startMinute > minutes) { // switched day
			minutes += 24 * 60;
		}

		return minutes;
	}

	/**
	 * Compares the calendar dates formatted in the default time zone.
	 */
	public static boolean isSameDay(Date firstDate, Date secondDate) {
		String fromDate = getDateStringFromDate(firstDate);
		String toDate = getDateStringFromDate(secondDate);
		return fromDate.equals(toDate);
	}

	/**
	 * Today's times show only "HH:mm"; other days show date and time.
	 */
	public static SimpleDateFormat getFormatForDate(Date dateTime) {
		if (isSameDay(dateTime, new Date())) {
			// TODAY
			return timeFormatHHMM;
		}
		else {
			// OTHER DAYS
			return timeFormatDateTime;
		}
	}

	public static String getDateAsString(Date date) {
		if (date == null) {
			return "";
		}

		return timeFormatDateTime.format(date);
	}

	/**
	 * The value must match "dd.MM.yyyy HH:mm"; a missing, empty or unparseable value gives null.
	 */
	public static Date getDateFromJSON(JSONObject json, String jsonKey) {
		Date date = null;

		String dateString = JSONHelper.getStringFromJSON(json, jsonKey);
		if (dateString != null && dateString.length() > 0) {
			try {
				date = timeFormatDateTime.parse(dateString);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	/**
	 *  Convert an encoded polyline string into a list of points.
	 *  @return the list of points
	 */
	public static List<LatLng> decodePolyline(String encodedPolyline) {
		// Each value is a zigzag-coded difference in 5-bit chunks offset by 63, with bit 0x20
		// marking that another chunk follows. Latitude and longitude alternate and add up in lat
		// and lng as degrees times 1e5. The input must be non-null, and a string that stops
		// partway through a pair throws StringIndexOutOfBoundsException.
		List<LatLng> polylinePointArray = new ArrayList<LatLng>();

		int len = encodedPolyline.length();
		int index = 0;
		int lat = 0;
		int lng = 0;

		while (index < len) {
			int b;
			int shift = 0;
			int result = 0;

			do {
				b = encodedPolyline.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);

			// The low bit carries the sign: an odd result is inverted after the shift, so 3 gives
			// ~1 = -2 and 4 gives 2.
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encodedPolyline.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);

			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// Dividing by 1e5 turns the running integer totals back into degrees.
			double latDouble = (((double) lat / 1E5));
			double lngDouble = (((double) lng / 1E5));
			LatLng p = new LatLng(latDouble, lngDouble);

			polylinePointArray.add(p);
		}

		return polylinePointArray;
	}

	////////////////////////////
	// LAYOUT UTILITY METHODS:
	////////////////////////////
	public static View createCopyrightView(Context context, String copyText) {
		// Padding values are in pixels, as setPadding takes them.
		TextView copyrightView = new TextView(context);
		copyrightView.setTextColor(context.getResources().getColor(R.color.grey));
		copyrightView.setPadding(4, 10, 4, 10);
		copyrightView.setText(copyText);
		return copyrightView;
	}

	public static View createWarningView(Context context, String text) {
		// A vertical LinearLayout wraps the single TextView so the warning background surrounds
		// the message.
		LinearLayout warningView = new LinearLayout(context);
		warningView.setOrientation(LinearLayout.VERTICAL);
		warningView.setBackgroundResource(R.drawable.itineraire_warning);

		TextView msgTextView = new TextView(context);
		msgTextView.setText(text);
		warningView.addView(msgTextView);

		return warningView;
	}
}
