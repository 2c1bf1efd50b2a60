/*
 * Reads and writes an on/off flag for each transport mode in the app's default SharedPreferences,
 * keyed by the mode ids declared here. getOptionsList turns those flags into the ten
 * ItineraireOption rows that the options screen shows, and saveItineraireTravelMode stores one
 * row's state. getOptionsModeStringRequest turns the same flags into a comma-separated list of
 * mode numbers for route requests. A mode that has never been saved counts as active.
 */
package ch.tpg.android.itineraire.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ch.tpg.android.R;

import java.util.ArrayList;

public class ItineraireOptionsManager {

	/**
	 * Cached on first use from whichever Context is passed first, then shared by every later call
	 * for the rest of the process.
	 */
	private static SharedPreferences preferences;

	public static final String OPTIONS_SORT_MODE_CORRESPONDANCES = "correspondances";
	public static final String OPTIONS_SORT_MODE_DURATION = "duree";
	public static final String OPTIONS_SORT_MODE_DEPART = "depart";
	public static final String OPTIONS_SORT_MODE_ARRIVAL = "arrivee";
	private static final String KEY_OPTION_SORT_MODE_INDEX = "sort_mode";
	private static final String OPTION_DISABLED_ID = null;
	private static final String DEFAULT_SORT_MODE_INDEX = OPTION_DISABLED_ID;

	/**
	 * These ids are the preference keys for each mode's flag and also the option ids of the rows,
	 * so renaming one loses its stored value.
	 */
	public static final String OPTIONS_SORT_MODE_ICE = "ICE";
	public static final String OPTIONS_SORT_MODE_IC = "IC";
	public static final String OPTIONS_SORT_MODE_IR_D = "IR_D";
	public static final String OPTIONS_SORT_MODE_RE_RB = "RE_RB";
	public static final String OPTIONS_SORT_MODE_SHIP = "SHIP";
	public static final String OPTIONS_SORT_MODE_S = "S";
	public static final String OPTIONS_SORT_MODE_BUS = "BUS";
	public static final String OPTIONS_SORT_MODE_AERIAL = "AERIAL";
	public static final String OPTIONS_SORT_MODE_METRO = "METRO";
	public static final String OPTIONS_SORT_MODE_TRAM = "TRAM";


	/**
	 * Get all transport modes that can be activate
	 *
	 * @param context
	 * @return array list of travel option
	 */
	public static ArrayList<ItineraireOption> getOptionsList(final Context context) {
		// Order matters: the options screen picks each row's icon by its position in this list,
		// and the request string below numbers the modes 0 to 9 in the same order. The same string
		// is used for both the title and the content description.
		final ArrayList<ItineraireOption> ItineraireOptionList = new ArrayList<>();
		ItineraireOptionList.add(new ItineraireOption(OPTIONS_SORT_MODE_ICE, ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_ICE), context.getString(R.string.DIRECTIONS_MODE_ICE), context.getString(R.string.DIRECTIONS_MODE_ICE)));
		ItineraireOptionList.add(new ItineraireOption(OPTIONS_SORT_MODE_IC, ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_IC), context.getString(R.string.DIRECTIONS_MODE_IC), context.getString(R.string.DIRECTIONS_MODE_IC)));
		ItineraireOptionList.add(new ItineraireOption(OPTIONS_SORT_MODE_IR_D, ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_IR_D), context.getString(R.string.DIRECTIONS_MODE_IR_D), context.getString(R.string.DIRECTIONS_MODE_IR_D)));
		ItineraireOptionList.add(new ItineraireOption(OPTIONS_SORT_MODE_RE_RB, ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_RE_RB), context.getString(R.string.DIRECTIONS_MODE_RE_RB), context.getString(R.string.DIRECTIONS_MODE_RE_RB)));

		ItineraireOptionList.add(new ItineraireOption(OPTIONS_SORT_MODE_SHIP, ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_SHIP), context.getString(R.string.DIRECTIONS_MODE_SHIP), context.getString(R.string.DIRECTIONS_MODE_SHIP)));
		ItineraireOptionList.add(new ItineraireOption(OPTIONS_SORT_MODE_S, ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_S), context.getString(R.string.DIRECTIONS_MODE_S), context.getString(R.string.DIRECTIONS_MODE_S)));

		ItineraireOptionList.add(new ItineraireOption(OPTIONS_SORT_MODE_BUS, ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_BUS), context.getString(R.string.DIRECTIONS_MODE_BUS), context.getString(R.string.DIRECTIONS_MODE_BUS)));
		ItineraireOptionList.add(new ItineraireOption(OPTIONS_SORT_MODE_AERIAL, ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_AERIAL), context.getString(R.string.DIRECTIONS_MODE_AERIAL), context.getString(R.string.DIRECTIONS_MODE_AERIAL)));
		ItineraireOptionList.add(new ItineraireOption(OPTIONS_SORT_MODE_METRO, ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_METRO), context.getString(R.string.DIRECTIONS_MODE_METRO), context.getString(R.string.DIRECTIONS_MODE_METRO)));
		ItineraireOptionList.add(new ItineraireOption(OPTIONS_SORT_MODE_TRAM, ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_TRAM), context.getString(R.string.DIRECTIONS_MODE_TRAM), context.getString(R.string.DIRECTIONS_MODE_TRAM)));

		return ItineraireOptionList;
	}


	/**
	 * Build transport modes filters string for the URL request
	 *
	 * @param context
	 * @return transport modes filters string
	 */
	public static String getOptionsModeStringRequest(final Context context) {
		String optionsMode = "";

		// Each active mode adds its number followed by a comma, with numbers following the order
		// of the list above.
		optionsMode += ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_ICE) ? "0," : "";
		optionsMode += ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_IC) ? "1," : "";
		optionsMode += ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_IR_D) ? "2," : "";
		optionsMode += ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_RE_RB) ? "3," : "";
		optionsMode += ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_SHIP) ? "4," : "";
		optionsMode += ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_S) ? "5," : "";
		optionsMode += ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_BUS) ? "6," : "";
		optionsMode += ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_AERIAL) ? "7," : "";
		optionsMode += ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_METRO) ? "8," : "";
		optionsMode += ItineraireOptionsManager.isItineraireTravelModeActive(context, OPTIONS_SORT_MODE_TRAM) ? "9," : "";
		// Ten active modes give exactly twenty characters, "0,1,2,3,4,5,6,7,8,9,", which becomes
		// an empty string, the same result as when no mode is active. Any other mix keeps its
		// trailing comma; for example, ICE and tram alone give "0,9,".
		optionsMode = optionsMode.length() == 20 ? "" : optionsMode;

		return optionsMode;
	}


	/**
	 * Change the current status of a transport mode
	 *
	 * @param context
	 * @param option selected item of the transport mode list
	 */
	public static void saveItineraireTravelMode(final Context context, final ItineraireOption option) {
		final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		// The key is the option id and the value is its selected flag. commit writes to storage
		// before returning, on the calling thread.
		editor.putBoolean(option.getOptionId(), option.isSelected()).commit();
	}


	/**
	 * Get the status of a transport mode
	 *
	 * @param context
	 * @param optionsSortMode id of the transport mode
	 */
	public static boolean isItineraireTravelModeActive(final Context context, final String optionsSortMode) {
		// Defaults to true, so a key that is missing, for example before the first save, reads as
		// active.
		return getSharedPreferences(context).getBoolean(optionsSortMode, true);
	}


	public static SharedPreferences getSharedPreferences(final Context context) {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return preferences;
	}
}
