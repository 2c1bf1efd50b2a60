/*
 * Groups the departures falling in one hour into a single list row. Minutes are kept in the order
 * they were added and rendered as one space-separated string.
 */
package ch.tpg.android.timetable;

import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;

import java.util.ArrayList;
import java.util.List;

public class TimetableHourEntry extends DataOrMessage implements Comparable<TimetableHourEntry> {
	
	private int hour;
	private List<TimetableEntry> minutes;
	
	public TimetableHourEntry(int hour) {
		this.hour = hour;
		minutes = new ArrayList<TimetableEntry>();
	}
	
	/**
	 * Null entries and entries from another hour are dropped silently. Nothing is sorted or
	 * deduplicated, so callers add minutes in display order.
	 */
	public void addMinute(TimetableEntry entry) {
		if(entry != null) {
			if(entry.getHour() == hour) {
				minutes.add(entry);
			}
		}
	}
	
	@Override
	public int compareTo(TimetableHourEntry another) {
		if(another == null) {
			return Integer.MIN_VALUE;
		}
		
		// Orders by hour only; the minutes lists play no part.
		return hour - another.hour;
	}

	public List<TimetableEntry> getMinutes() {
		return minutes;
	}

	public int getHour() {
		return hour;
	}
	
	public String getHourString() {
		return toDualDigitString(hour);
	}
	
	/**
	 * Minutes 5, 20 and 45 give "05 20 45"; an empty list gives "".
	 */
	public String getMinutesString() {
		StringBuilder s = new StringBuilder();
		for(TimetableEntry current : minutes){
			if(s.length() > 0) {
				s.append(" ");
			}
			s.append(current.getMinuteString());
		}
		return s.toString();
	}
	
	private static String toDualDigitString(int i) {
		if(i < 10) {
			return "0" + i;
		} else {
			return "" + i;
		}
	}

}
