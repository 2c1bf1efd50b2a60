/*
 * Shared marker strings, display strings and numeric limits for the app, all static final and read
 * by other classes. In the code shown, only ContentManager uses one of them: MORE_LINES_INDICATOR.
 */
package ch.tpg.android;

public class Constants {

	public static final String TIME_IS_UNRELIABLE_ID = "T";
	public static final String DEPARTURE_DEVIATION_ID = "O";
	public static final String TIME_IS_NOW = "00";
	
	public static final String TIME_HOUR_SEPARATOR_DEFAULT = ":";
	public static final int GPS_DEFAULT_ACCURACY = 100;	// en mètres
	public static final int MAX_NUMBER_OF_HISTORY_ITEMS = 10;
	public static final String UNRELIABLE_UNIT_INDICATOR = "~";
	public static final String DISTANCE_UNIT_METERS_INDICATOR = "m";
	public static final String DISTANCE_UNIT_KILOMETERS_INDICATOR = "km";
	public static final String DESTINATION_ALL = "all";
	public static final String SEARCH_OTHERS_ID = "OTHERS";
	public static final int MAX_CHARACTERS_STOPNAME = 16;
	public static final int MAX_CHARACTERS_BASIC_PERTURBATION_MESSAGE = 50;
	
	public static final String PERTURBATION_MESSAGE_DIVIDER = " - ";
	public static final int MAX_NUMBER_OF_LINE_ICONS = 6;
	public static final String MORE_LINES_ICON_ID = "more";
	/**
	 * ContentManager uses this both as the line name of LINE_COLOR_MORE_INDICATOR and as the value
	 * that getLineColorFromLineTransporter compares a transporter against before the map lookup.
	 */
	public static final String MORE_LINES_INDICATOR = "...";
	public static final String TIME_MORE_THAN_AN_HOUR = ">1h";
	public static final String TIME_NO_MORE_BUS = "no more";
	public static final String MINUTE_INDICATOR = "'";
	public static final String LAST_STOP_OF_THERMOMETER_ID = "last";
	public static final String LAST_STOP_OF_THERMOMETER_VALUE = "true";

	public static final int UNDEFINED_RESOURCE_ID = -1;
	
	
}
