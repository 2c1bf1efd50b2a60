/*
 * Process-wide static cache for line colours, commercial stops and physical stops, with lookup
 * indexes built whenever data is stored. setLineColors rebuilds two maps from the colour list.
 * setStops sorts the stops and splits them into the letter sections used by an indexed list, then
 * resets the derived tpg-zone subset. addPhysicalStop and addPhysicalStops grow two maps, keyed by
 * commercial stop id and by physical stop id. Until data is stored, the getters return null, -1 or
 * LINE_COLOR_NOT_FOUND, so callers must handle the not-loaded case.
 */
package ch.tpg.android;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;

import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.stopslist.PhysicalStop;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.stopslist.StopComparator;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.loaders.DatedArrayList;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class ContentManager {

	/**
	 * Stays null until setLineColors receives a non-null list.
	 */
	private static DatedArrayList<LineColor> LINE_COLORS;
	/**
	 * Both indexes are replaced, not merged, on each setLineColors call. For duplicate keys the
	 * later list entry wins.
	 */
	private static HashMap<LineTransporter, LineColor> LINE_COLORS_FROM_LINE_TRANSPORTER;
	private static HashMap<String, LineTransporter> LINE_TRANSPORTER_FROM_LINETECH;
	private static DatedArrayList<Stop> stops;
	/**
	 * Lazily computed subset of stops. Null means not computed yet; setStops sets it back to null.
	 */
	private static DatedArrayList<Stop> stopsZoneTpg;
	/**
	 * Maps a commercial stop id to its physical stops. Each list keeps the timeReceived of the
	 * batch that first created it.
	 */
	private static HashMap<String, DatedArrayList<PhysicalStop>> physicalStopsCom;
	private static HashMap<String, PhysicalStop> physicalStops;	//- Map<phyStopId, PhysicalStop>
	/**
	 * Maps a section letter to its stops. Letters passed over with no stops are stored with a null
	 * value, not an empty list.
	 */
	private static HashMap<String, ArrayList<Stop>> stoplistSections;
	
	/**
	 * Fallback colours returned instead of null, so callers can always draw a line icon.
	 */
	public static final LineColor LINE_COLOR_NOT_FOUND = new LineColor("", "", "", Color.BLACK, Color.WHITE, "tpg");
	public static final LineColor LINE_COLOR_MORE_INDICATOR = new LineColor(Constants.MORE_LINES_INDICATOR, "", "",  Color.WHITE, Color.BLACK, "tpg");
	public static final LineColor LINE_COLOR_PIETON = new LineColor("pieton", "", "", Color.GRAY, Color.BLACK, "");
	
	/**
	 * The 26 letters plus "*". Array order defines the section index used by the position methods,
	 * and the last entry holds the "others" stops.
	 */
	public static String[] STOPLIST_SECTIONS = new String[] {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","*"};
	
	public static DatedArrayList<LineColor> getLineColors() {
		return LINE_COLORS;
	}

	public static boolean hasLineColors() {
		return LINE_COLORS != null && !LINE_COLORS.isEmpty();
	}
	
	/**
	 * A null list is ignored and the previous colours stay in place.
	 */
	public static void setLineColors(DatedArrayList<LineColor> lineColors) {
		if (lineColors == null) return;
		LINE_COLORS = lineColors;

		LINE_COLORS_FROM_LINE_TRANSPORTER = new HashMap<LineTransporter, LineColor>();
		LINE_TRANSPORTER_FROM_LINETECH = new HashMap<String, LineTransporter>();
		for (LineColor lineColor : lineColors) {
			LINE_COLORS_FROM_LINE_TRANSPORTER.put(lineColor.line, lineColor);
			LINE_TRANSPORTER_FROM_LINETECH.put(lineColor.line.getLineTech(), lineColor.line);
		}

	}
	
	public static boolean hasLineColorFromLineTransporter(LineTransporter transporter) {
		return transporter != null && LINE_COLORS_FROM_LINE_TRANSPORTER != null && LINE_COLORS_FROM_LINE_TRANSPORTER.containsKey(transporter);
	}
	
	/**
	 * Checks run in order: missing input or no colours loaded, then the more-lines marker, then an
	 * unknown transporter. Only after all three is the mapped colour returned.
	 */
	public static LineColor getLineColorFromLineTransporter(LineTransporter transporter) {
		
		if (transporter == null || LINE_COLORS_FROM_LINE_TRANSPORTER == null) return LINE_COLOR_NOT_FOUND;
		
		if (transporter.equals(Constants.MORE_LINES_INDICATOR)) return LINE_COLOR_MORE_INDICATOR;
		
		if (!LINE_COLORS_FROM_LINE_TRANSPORTER.containsKey(transporter)) return LINE_COLOR_NOT_FOUND;
		
		return LINE_COLORS_FROM_LINE_TRANSPORTER.get(transporter); 
	}
	
	@Deprecated
	public static LineTransporter getLineTransporterFromLineTech(String lineTech) {
		if (LINE_TRANSPORTER_FROM_LINETECH == null) return null;
		return LINE_TRANSPORTER_FROM_LINETECH.get(lineTech);
	}
	
	public static boolean hasStops() {
		return stops != null;
	}
	
	public static DatedArrayList<Stop> getStops() {
		return stops;
	}
	
	/**
	 * The subset is built once on the first call after setStops, then the same list is returned
	 * until setStops clears it. It returns null while no stops are loaded.
	 */
	public static DatedArrayList<Stop> getStopsZoneTpg() {
		if (stopsZoneTpg == null && stops != null) {
			//- on calcule la liste
			stopsZoneTpg = new DatedArrayList<Stop>();
			for(Stop stop : getStops()) {
				if(stop.isZoneTpg()) {
					stopsZoneTpg.add(stop);
				}
			}
		}
		return stopsZoneTpg;
	}
	
	public static Stop getStop(int stopListPosition) {
		if (stops == null) {
			Logger.warn("getStop: stops null!");
			return null;
		}
		
		if (stopListPosition >= stops.size()) {
			Logger.warn("getStop: no stop for position: " + stopListPosition);
			return null;
		}
		
		return stops.get(stopListPosition);
	}
	
	/**
	 * Linear scan that returns the first stop whose id matches, or null.
	 */
	public static Stop getStop(String stopID) {
		if (stops != null && stopID != null) {
			for(Stop stop : stops) {
				if (stopID.equals(stop.getStopID())) 
					return stop;
			}
		}
		return null;
	}

	public static boolean hasPhysicalStops() {
		return physicalStopsCom != null && !physicalStopsCom.isEmpty();
	}
	
	public static ArrayList<PhysicalStop> getPhysicalStopCom(String comStopId) {
		if (physicalStopsCom == null) return null;
		return physicalStopsCom.get(comStopId);
	}
	
	public static PhysicalStop getPhysicalStop(String phyStopId) {
		if (physicalStops == null) return null;
		Logger.info("Trouvé PhysicalStop : " + physicalStops.get(phyStopId)); 
		return physicalStops.get(phyStopId);
	}
	
	public static DatedArrayList<PhysicalStop> getPhysicalStop(Stop stop) {
		if (physicalStopsCom == null || stop == null) return null;
		return physicalStopsCom.get(stop.getStopID());
	}
	
	public static HashMap<String, DatedArrayList<PhysicalStop>> getPhysicalStopsCom() {
		return physicalStopsCom;
	}
	
	public static HashMap<String, PhysicalStop> getPhysicalStops() {
		return physicalStops;
	}
	
	/**
	 * Both maps are created on demand. A stop already in its group, by PhysicalStop.equals, is
	 * skipped, and then physicalStops is not updated either.
	 */
	public static void addPhysicalStop(String timeReceived, PhysicalStop stop) {
		if (stop == null || stop.getComStopId() == null) return;
		if (physicalStopsCom == null) {
			physicalStopsCom = new HashMap<String, DatedArrayList<PhysicalStop>>();
		}
		if (physicalStops == null) {
			physicalStops = new HashMap<String, PhysicalStop>();
		}
		
		DatedArrayList<PhysicalStop> stops = physicalStopsCom.get(stop.getComStopId());
		if (stops == null) {
			stops = new DatedArrayList<PhysicalStop>();
			// timeReceived is set only when a group is created. Later batches adding to the same
			// group leave it unchanged.
			stops.setTimeReceived(timeReceived);
		}
		
		if (!stops.contains(stop)) {
			stops.add(stop);
			physicalStopsCom.put(stop.getComStopId(), stops);
			physicalStops.put(stop.getPhyStopId(), stop);
		}
	}
	
	/**
	 * Every stop in the batch is stored with the batch's own timeReceived.
	 */
	public static void addPhysicalStops(DatedArrayList<PhysicalStop> stops) {
		if (stops == null || stops.size() == 0) return;
		for(PhysicalStop physicalStop : stops) {
			addPhysicalStop(stops.getTimeReceived(), physicalStop);
		}
	}
	
	/**
	 * Formats the stop list's local timestamp as the device's long date plus its time format, for
	 * example "date time". Returns null when no stops are loaded.
	 */
	public static String getStopsTimestampForDisplay(Context context) {
		if (hasStops()) {
			Date stopTimestamp = new Date(stops.getLocalTimestamp()); 
			String datePart = DateFormat.getLongDateFormat(context.getApplicationContext()).format(stopTimestamp);
			String timePart = DateFormat.getTimeFormat(context.getApplicationContext()).format(stopTimestamp);
			return datePart + " " + timePart;
		} else return null;
	}
	
	/**
	 * Needs non-null input. A null list is logged and leaves the previous stops and sections in
	 * place.
	 */
	public static void setStops(DatedArrayList<Stop> newStops, String webServiceTimestamp) {
		if (newStops == null) {
			Logger.warn("setStops: stops null!");
			return;
		}
		
		// Sorts the caller's list in place. The single forward pass below relies on this order,
		// with names that start with the same letter sitting next to each other.
		Collections.sort(newStops,StopComparator.getInstance() );
		
		HashMap<String, ArrayList<Stop>> stoplistSections = new HashMap<String, ArrayList<Stop>>(STOPLIST_SECTIONS.length);
		
		int stopSectionIndex = 0;
		String currentStopSection = STOPLIST_SECTIONS[stopSectionIndex];
		ArrayList<Stop> stopsInCurrentSection = new ArrayList<Stop>();
		ArrayList<Stop> stopsInOthersCategory = new ArrayList<Stop>();
		
		
		// Example, starting at section A: "Bel-Air" stores A as null and moves to B. "Cornavin"
		// stores B as [Bel-Air] and moves to C. Then "Eaux-Vives" stores C as [Cornavin], stores D
		// as null, and moves to E.
		for(Stop stop : newStops) {
			if (stop.isOthersCategoryStop()) {
				stopsInOthersCategory.add(stop);
			} else if (stop.getStopName().startsWith(currentStopSection)) {
				stopsInCurrentSection.add(stop);
			} else {
				// A section that ended with no stops is stored as null.
				if (stopsInCurrentSection.size()==0) stopsInCurrentSection = null;
				stoplistSections.put(currentStopSection, stopsInCurrentSection);
				stopsInCurrentSection = new ArrayList<Stop>();
				// Scans forward from the next letter. Letters that don't match are stored as null,
				// and the first letter that matches becomes the current section.
				for(int i=stopSectionIndex+1; i<STOPLIST_SECTIONS.length;i++) {
					if (stop.getStopName().startsWith(STOPLIST_SECTIONS[i])) {
						currentStopSection = STOPLIST_SECTIONS[i];
						stopsInCurrentSection.add(stop);
						stopSectionIndex = i;
						break;
					} else if (i==STOPLIST_SECTIONS.length-1) {
						Logger.warn("Category letter not found for: " + stop.getStopName());
						break;
					} else {
						String emptySection = STOPLIST_SECTIONS[i];
						if (stopsInCurrentSection.size()==0) stopsInCurrentSection = null;
						stoplistSections.put(emptySection, stopsInCurrentSection);
						stopsInCurrentSection = new ArrayList<Stop>();
						Logger.info("No stops for category: " + STOPLIST_SECTIONS[i]);
					}
				}
			}
		}
		
		// The last open section is stored only if it holds stops. Letters after it never get a
		// key, and get returns null for them.
		if (stopsInCurrentSection.size() > 0) stoplistSections.put(currentStopSection, stopsInCurrentSection);
		// Others-category stops go under "*", replacing anything stored there during the pass.
		if (stopsInOthersCategory.size() > 0) stoplistSections.put(STOPLIST_SECTIONS[STOPLIST_SECTIONS.length - 1], stopsInOthersCategory);
		// The map is built locally and assigned only once it is complete.
		ContentManager.stoplistSections = stoplistSections;
		webServiceTimestamp.replace("CET", "").replace("CEST", "");
		
		
		ContentManager.stops = newStops;
		// Cleared so that getStopsZoneTpg recomputes from the new list.
		stopsZoneTpg = null;
	}

	
	public static HashMap<String, ArrayList<Stop>> getStoplistSections() {
		return stoplistSections;
	}
	
	/**
	 * Adds up the sizes of all sections before index itemPosition, where null counts as 0.
	 * Example: A=3, B=null, C=2 and itemPosition 2 gives 3. Returns -1 before setStops.
	 */
	public static int getListIndexPositionForSection(int itemPosition) {
		if (stoplistSections == null) return -1;
		int listIndexPosition = 0;
		for (int i=0; i< STOPLIST_SECTIONS.length; i++) {
			if (i >= itemPosition)
			{
				break;
			}
			ArrayList<Stop> subList = stoplistSections.get(STOPLIST_SECTIONS[i]);
			listIndexPosition += subList == null ? 0 : subList.size();
		}
		return listIndexPosition;
	}
	
	/**
	 * Returns the first section index whose running total reaches position. Example: A=3, B=null,
	 * C=2. Position 3 gives 0 and position 4 gives 2. Beyond the total, or with no sections, it
	 * returns -1.
	 */
	public static int getCategoryForListIndexPosition(int position) {
		if (stoplistSections == null || position < 0) return -1;
		int listIndexPosition = 0;
		for (int i=0; i< STOPLIST_SECTIONS.length; i++) {
			ArrayList<Stop> subList = stoplistSections.get(STOPLIST_SECTIONS[i]);
			listIndexPosition += subList == null ? 0 : subList.size();
			if (listIndexPosition >= position )
			{
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * Returns the arithmetic mean of the coordinates of the physical stops that have coordinates,
	 * ignoring the others. Example: (46.20, 6.14) and (46.21, 6.16) give (46.205, 6.15). Returns
	 * null when there is no id, no group, or no coordinates.
	 */
	public static LatLng getLocationForCommersialStopId(String commersialStopId) {
		if (commersialStopId == null) {
			Logger.warn("computeLocationForCommersialStop: stopId null!");
			return null;
		}
		
		ArrayList<PhysicalStop> physicalStops = getPhysicalStopCom(commersialStopId);
		if (physicalStops == null) {
			Logger.warn("computeLocationForCommersialStop: no physical stops for: " + commersialStopId);
			return null;
		}
		
		int physicalStopsWithCoordinatesCount = 0;
		double sumLatitude = 0;
		double sumLongitude = 0;
		for(PhysicalStop physicalStop : physicalStops) {
			if (physicalStop.getLatLng() == null) continue;
			sumLatitude += physicalStop.getLatLng().latitude;
			sumLongitude += physicalStop.getLatLng().longitude;
			physicalStopsWithCoordinatesCount ++;
		}
		if (physicalStopsWithCoordinatesCount > 0) {
			return new LatLng(sumLatitude / physicalStopsWithCoordinatesCount, sumLongitude / physicalStopsWithCoordinatesCount);
		} else {
			Logger.warn("WARNING: No valid physical stop coordinates for: " + commersialStopId);
			return null;
		}
	}
}
