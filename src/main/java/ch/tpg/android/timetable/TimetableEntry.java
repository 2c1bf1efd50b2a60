/*
 * Holds one departure time as an integer hour and minute, plus course, line and destination
 * strings when built from JSON, and orders entries chronologically.
 */
package ch.tpg.android.timetable;

import ch.tpg.android.utils.JSONHelper;

import org.json.JSONObject;

public class TimetableEntry implements Comparable<TimetableEntry>{
	
	private int hour;
	private int minute;
	private String courseRef;
	private String ligne;
	private String destination;
	
	/**
	 * A value that fails to parse leaves its field at 0; hour is parsed first, so "7" and "x" give
	 * 7:00.
	 */
	public TimetableEntry(String hourStr, String minuteStr) {
		try {
			hour = Integer.parseInt(hourStr);
			minute = Integer.parseInt(minuteStr);
		} catch(NumberFormatException e) {
			//unparsable values are ignored
		}
	}
	
	public TimetableEntry(JSONObject jobj) {
		// The "heure" value is split on colons, so "14:05" gives hour 14 and minute 5; any seconds
		// part is ignored.
		String[] timeTab = JSONHelper.getStringFromJSON(jobj, "heure").split(":");
		try {
			hour = Integer.parseInt(timeTab[0]);
			minute = Integer.parseInt(timeTab[1]);
		} catch(NumberFormatException e) {
			//unparsable values are ignored
		}
		courseRef = JSONHelper.getStringFromJSON(jobj, "courseRef");
		ligne = JSONHelper.getStringFromJSON(jobj, "ligne");
		destination = JSONHelper.getStringFromJSON(jobj, "destination");
	}
	
	
	
	public int getHour() {
		return hour;
	}
	
	public String getHourString() {
		return toDualDigitString(hour);
	}
	
	/**
	 * Pads to two digits: 7 gives "07", 12 gives "12".
	 */
	private static String toDualDigitString(int i) {
		if(i < 10) {
			return "0" + i;
		} else {
			return "" + i;
		}
	}

	public String getMinuteString() {
		return toDualDigitString(minute);
	}
	
	public int getMinute() {
		return minute;
	}

	public String getCourseRef() {
		return courseRef;
	}

	public String getLigne() {
		return ligne;
	}

	public String getDestination() {
		return destination;
	}

	@Override
	public int compareTo(TimetableEntry another) {
		if(another == null) {
			return Integer.MIN_VALUE;
		}
		
		// Returns the difference in minutes. For 14:05 against 13:50 this is 1*60 + (-45) = 15,
		// which is positive, so the later time sorts after. A null argument yields
		// Integer.MIN_VALUE.
		return (hour - another.hour)*60 + (minute - another.minute);
	}

}
