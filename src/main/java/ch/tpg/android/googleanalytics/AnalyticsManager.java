/*
 * Wraps a single FirebaseAnalytics instance created by initialize and sends screen views and
 * custom events through it. Every report method first checks the privacy settings in Parameters
 * and returns silently when analytics are off. initialize must run before any report: reportScreen
 * calls the instance directly, while doReportEvent catches the failure and only prints it. Extra
 * parameters are joined with underscores into one tpg_parameters string, and custom event names
 * get a tpg_ prefix.
 */
package ch.tpg.android.googleanalytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import ch.tpg.android.Parameters;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends usage data to Firebase Analytics.
 */
public class AnalyticsManager {

    /**
     * Placed between parameter values by getParamValues.
     */
    private static String PARAMETER_SEPARATOR = "_";

    // GROUP APP
    public static final String KEY_EVENT_ANALYTICS_DISABLED = "Analytics_Disabled";
    public static final String KEY_EVENT_ANALYTICS_ENABLED = "Analytics_Enabled";
    public static final String KEY_EVENT_EPUB_DISABLED = "Epub_Disabled";
    public static final String KEY_EVENT_EPUB_ENABLED = "Epub_Enabled";
    public static final String KEY_EVENT_EPUB_PERSO_DISABLED = "Epub_Perso_Disabled";
    public static final String KEY_EVENT_EPUB_PERSO_ENABLED = "Epub_Perso_Enabled";

    // GROUP AUTRES
    public static final String KEY_PAGE_CONDITIONS_DE_VENTE = "ConditionsDeVente";
    public static final String KEY_PAGE_MORE = "Autres";
    public static final String KEY_PAGE_MORE_LEGALS = "Autres_Legales";
    public static final String KEY_PAGE_MORE_MAP = "Autres_Map";
    public static final String KEY_PAGE_MORE_TRANSPORT = "Autres_ConditionsTransport";
    public static final String KEY_PAGE_MORE_CONTACT = "Autres_Contact";
    public static final String KEY_EVENT_MORE_CONTACT_CALL = "Autres_Contact_appel";
    public static final String KEY_EVENT_MORE_CONTACT_CLICK = "Autres_Contact_clic";
    public static final String KEY_EVENT_MORE_EMPTY_FAVORITES = "Autres_ViderFavoris";
    public static final String KEY_EVENT_MORE_EMPTY_HISTORY = "Autres_ViderHist";
    public static final String KEY_EVENT_MORE_QUICK_SEARCH = "Autres_RechRapide";
    public static final String KEY_EVENT_MORE_START_PAGE_SELECTED = "Autres_PageDemar";

    // GROUP ARRET
    public static final String KEY_PAGE_STOPS_FAVORITES = "Arrets_Favoris";
    public static final String KEY_PAGE_STOPS_HISTORY = "Arrets_Historique";
    public static final String KEY_PAGE_STOPS_LIST = "Arrets_Liste";
    public static final String KEY_PAGE_TIMETABLE = "DepartsDuJour";
    public static final String KEY_EVENT_STOPS_UPDATE = "Arrets_MAJ";
    public static final String KEY_PAGE_NEXT_DEPARTURES = "Departs";
    public static final String KEY_PAGE_MAP = "Carte";
    public static final String KEY_EVENT_MAP_LOAD_STOPS = "Carte_Arrets";
    public static final String KEY_EVENT_MAP_SEARCH = "Carte_Recherche";
    public static final String KEY_EVENT_MAP_SEARCH_NOT_FOUND = "Carte_Recherche_NA";

    // GROUP ITINERAIRE
    public static final String KEY_PAGE_DIRECTIONS = "Itineraire";
    public static final String KEY_EVENT_NO_ACTIVITY_FOR_INTENT = "IntentActivityError";
    // GROUP ITINERAIRE - RECHERCHE
    public static final String KEY_PAGE_RI_SEARCH = "RI_Recherche";
    public static final String KEY_PAGE_RI_OPTIONS = "RI_Options";
    public static final String KEY_EVENT_DIRECTIONS_SEARCH = "Itineraire_Recherche";
    public static final String KEY_PAGE_RI_SELECT_LOCATION = "RI_ChoixPosition";
    // GROUP ITINERAIRE - ROUTES
    public static final String KEY_PAGE_RI_ROUTES = "RI_Routes";
    public static final String KEY_PAGE_RI_ROUTE = "RI_Route";
    public static final String KEY_PAGE_RI_MAP = "RI_Carte";
    public static final String KEY_PAGE_RI_FAVORIS = "RI_Favoris";
    public static final String KEY_EVENT_RI_ROUTE_SHARE = "RI_Route_Partager";
    /**
     * Same string as KEY_PAGE_RI_SEARCH; the two stay apart in reports because page names go into
     * screen_name while event names get the tpg_ prefix.
     */
    public static final String KEY_EVENT_RI_SEARCH_PARAMS = "RI_Recherche";
    public static final String KEY_EVENT_RI_SELECT_OPTION = "RI_Option";
    public static final String KEY_EVENT_RI_ERROR_API = "RI_Error_API";
    public static final String KEY_EVENT_RI_ERROR_LOCATION_VALIDATION = "RI_Error_LocationValidation";

    // GROUP MENU
    public static final String KEY_PAGE_MAIN_MENU = "MainMenu";
    // GROUP TICKETS
    public static final String KEY_PAGE_SMS_TICKET = "Ticket";
    public static final String KEY_PAGE_SMS_TICKETS = "Tickets";
    /**
     * Shares its value with KEY_PAGE_SMS_TICKET and is kept apart the same way.
     */
    public static final String KEY_EVENT_SMS_TICKET = "Ticket";
    public static final String KEY_EVENT_SMS_TICKET_ERROR = "TicketError";

    // GROUP THERMOMETRE
    public static final String KEY_PAGE_THERMOMETER = "Thermo";
    public static final String KEY_EVENT_THERMOMETER_TOGGLE = "Thermo_toggle";

    // GROUP PROXIMITÉ
    public static final String KEY_PAGE_PROXIMITY = "Proximite";
    public static final String KEY_EVENT_PROXIMITY_TILT = "Proximite_Tilt";

    // GROUP LOCALISATION
    public static final String KEY_EVENT_GPS_ERROR = "GpsError";
    public static final String KEY_EVENT_GPS_SUCCESS = "GpsSuccess";

    // GROUP WIDGET
    public static final String KEY_PAGE_WIDGET_CONFIGURATION = "WidgetConfig";

    // GROUP INFO TRAFIC
    public static final String KEY_PAGE_TRAFFIC_INFO = "InfoTrafic";

    /**
     * Shared by all report methods; null until initialize runs.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Creates the instance only on the first call; later calls return the stored one whatever
     * context they pass.
     */
    public static FirebaseAnalytics initialize(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return firebaseAnalytics;
    }

    /**
     * Tracking stays on until the privacy notice has been shown and then follows the analytics
     * setting; for example, notice shown and analytics off gives false.
     */
    private static boolean isEnabled(Context context) {
        // If unset, default to true (these features are allowed to run)
        return !Parameters.wasPrivacyDisplayed(context) || Parameters.isAnalyticsOn(context);
    }

    public static void reportScreen(Context context, String screenName) {
        reportScreen(context, screenName, null);
    }

    /**
     * Sends a screen_view event carrying the screen name and, when there are parameters, the
     * joined string; a null or empty array adds no tpg_parameters entry. This call is not wrapped
     * in a try, so an uninitialized instance throws here.
     */
    public static void reportScreen(Context context, String screenName, String[] params) {

        if (!isEnabled(context)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);

        String paramsWithSeparator = getParamValues(params);

        if (paramsWithSeparator.length() > 0) {
            bundle.putString("tpg_parameters", paramsWithSeparator);
        }
        firebaseAnalytics.logEvent("screen_view", bundle);
    }

    /**
     * Passes null parameters, so tpg_parameters is stored as a null string, while the
     * three-argument overload with a null array stores an empty string.
     */
    public static void reportEvent(Context context, String eventCategoryKey) {
        if (!isEnabled(context)) {
            return;
        }
        doReportEvent(context, eventCategoryKey, null);
    }

    /**
     * Logs the full stack trace as the only parameter of an event named tpg_TPG EXCEPTION,
     * trailing space included; reportEvent repeats the privacy check.
     */
    public static void reportException(Context context, Throwable t) {

        if (!isEnabled(context)) {
            return;
        }
        if (t == null) {
            return;
        }

        reportEvent(context,
                "TPG EXCEPTION ",
                new String[] { Log.getStackTraceString(t) });

    }

    public static void reportEvent(Context context, String eventCategoryKey, String[] parameters) {

        if (!isEnabled(context)) {
            return;
        }
        String paramsWithSeparator = getParamValues(parameters);
        doReportEvent(context, eventCategoryKey, paramsWithSeparator);
    }

    /**
     * Joins values with PARAMETER_SEPARATOR and no trailing separator: {stop, 42} gives stop_42, a
     * single value is returned unchanged, and a null or empty array gives an empty string. A null
     * element is appended as the text null.
     */
    private static String getParamValues(String[] params) {
        String paramsWithSeparator = "";
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                paramsWithSeparator += params[i] + ((i + 1 == params.length) ? "" : PARAMETER_SEPARATOR);
            }
        }

        return paramsWithSeparator;
    }

    /**
     * Prefixes the key, so KEY_EVENT_GPS_ERROR is logged as tpg_GpsError. Any exception, including
     * one from an uninitialized instance, is printed and dropped.
     */
    private static void doReportEvent(Context context, String eventCategoryKey, String paramsWithSeparator) {
        try {
            eventCategoryKey = "tpg_" + eventCategoryKey;
            Bundle bundle = new Bundle();
            bundle.putString("tpg_parameters", paramsWithSeparator);
            firebaseAnalytics.logEvent(eventCategoryKey, bundle);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }
}
