/*
 * Stores the app's settings in a private preferences file named PARAMETERS, using generic static
 * getters and setters plus typed accessors for the voice, privacy, analytics, ad and quick-search
 * flags. Each setter commits at once, so a read that follows a write returns the new value. The
 * server address is cached in a static field after its first read and replaced on every write, and
 * each write also rebuilds the application's web services. The daily interstitial flag is stored
 * as today's date text, not a boolean, so it lapses when the day changes. Only the PMR flag is
 * read from the default preferences file.
 */
package ch.tpg.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Parameters {
    private static final String KEY_VOCAL_ON = "vocal_on";
    private static final boolean DEFAULT_VOCAL_ON = true;

    private static final String KEY_VOCAL_AUTO = "vocal_auto";
    private static final boolean DEFAULT_VOCAL_AUTO = false;

    private static final String KEY_SERVER_ADDRESS = "server_address";

    private static final String KEY_PMR = "pmr";
    private static final boolean DEFAULT_PMR = true;

    //Privacy
    private static final String KEY_PRIVACY_DISPLAYED = "privacy";
    private static final boolean DEFAULT_PRIVACY_DISPLAYED = false;

    //Analytics
    private static final String KEY_ANALYTICS = "analytics";
    private static final boolean DEFAULT_ANALYTICS = false;

    //Ad
    private static final String KEY_ADS = "ads";
    private static final boolean DEFAULT_ADS = false;

    private static final String KEY_QDS_PERSO = "ads-perso";
    private static final boolean DEFAULT_QDS_PERSO = false;

    private static final String KEY_AD_LAST_INTERSTITIAL_SHOWN = "ad_last_interstitial_shown";

    private static final String KEY_SHOW_QUICK_SEARCH_INFO = "quick_search_info";
    private static final boolean DEFAULT_SHOW_QUICK_SEARCH_INFO = true;

    /**
     * Formats only year, month and day in the device's default locale and time zone, so two
     * instants on the same local day give equal text.
     */
    private static final SimpleDateFormat DATE_ONLY = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Cache for getServerAddress. Null means not loaded yet; once set, it keeps its value for the
     * life of the process unless setServerAddress replaces it.
     */
    private static String SERVER_ADDRESS = null;

    /**
     * All values except the PMR flag live in this one file; the General settings screen points its
     * preference manager at the same name, so values edited there are read here.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("PARAMETERS", Context.MODE_PRIVATE);
    }

    public static Intent getParametersActivityIntent(Context context) {

        Parameters.getSharedPreferences(context);

        return new Intent(context, ParametersActivityNew.class);
    }

    public static Integer getInt(Context context, String key, int defValue) {
        return getSharedPreferences(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        final SharedPreferences sp = getSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // commit writes synchronously before returning; its success result is ignored.
        editor.commit();
    }

    public static boolean getBool(Context context, String key, boolean defValue) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void setBool(Context context, String key, boolean value) {
        final SharedPreferences sp = getSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * The int default is widened to long, so a default of 0 yields 0L when the key is missing.
     */
    public static Long getLong(Context context, String key, int defValue) {
        return getSharedPreferences(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        final SharedPreferences sp = getSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        final SharedPreferences sp = getSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static boolean isVocalOn(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_VOCAL_ON, DEFAULT_VOCAL_ON);
    }

    public static boolean isVocalAuto(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_VOCAL_AUTO, DEFAULT_VOCAL_AUTO);
    }

    public static boolean isPmrOn(Context context) {

        // Read from the default preferences file, not PARAMETERS; the Accessibility settings
        // screen keeps that default file because it does not rename it.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PMR, DEFAULT_PMR);
    }

    public static boolean wasPrivacyDisplayed(Context context) {

        return getBool(context, KEY_PRIVACY_DISPLAYED, DEFAULT_PRIVACY_DISPLAYED);
    }

    public static void setPrivacyDisplayed(Context context, boolean value) {
        setBool(context, KEY_PRIVACY_DISPLAYED, value);
    }

    public static void setAnalyticsOn(Context context, boolean value) {
        setBool(context, KEY_ANALYTICS, value);
    }

    public static boolean isAnalyticsOn(Context context) {
        return getBool(context, KEY_ANALYTICS, DEFAULT_ANALYTICS);
    }

    public static boolean isAdOn(Context context) {


        return getBool(context, KEY_ADS, DEFAULT_ADS);
    }

    public static void setAdsOn(Context context, boolean value) {
        setBool(context, KEY_ADS, value);
    }

    public static boolean isAdPersoOn(Context context) {

        return getBool(context, KEY_QDS_PERSO, DEFAULT_QDS_PERSO);
    }

    public static void setAdsPersoOn(Context context, boolean value) {

        setBool(context, KEY_QDS_PERSO, value);
    }

    /**
     * Compares the stored day text with today's. A value saved by setAdInterstitialShown on an
     * earlier day no longer matches, so this returns false and a new interstitial may be shown. A
     * missing key also returns false.
     */
    public static boolean isAdInterstitialShown(Context context) {
        String value = getString(context, KEY_AD_LAST_INTERSTITIAL_SHOWN, null);

        if (value == null) {
            return false;
        }

        Date current = new Date();
        return value.equals(DATE_ONLY.format(current));
    }

    public static void setAdInterstitialShown(Context context) {
        String current = DATE_ONLY.format(new Date());
        Parameters.setString(context, Parameters.KEY_AD_LAST_INTERSTITIAL_SHOWN, current);
    }

    public static void clearAdInterstitialShown(Context context){
        // Storing null for the key makes the getter fall back to its null default, so
        // isAdInterstitialShown returns false afterwards.
        Parameters.setString(context, Parameters.KEY_AD_LAST_INTERSTITIAL_SHOWN,null);
    }

    public static String getServerAddress(Context context) {

        // Only the first call reads storage; later calls return the cached text even if the stored
        // value is changed through setString.
        if (SERVER_ADDRESS == null) {
            SERVER_ADDRESS = getSharedPreferences(context).getString(KEY_SERVER_ADDRESS,
                    context.getString(R.string.server_address_default));

            //strip any spaces from the stored address
            SERVER_ADDRESS = SERVER_ADDRESS.replaceAll(" ", "");
        }

        return SERVER_ADDRESS;
    }

    public static void setServerAddress(Context context, String address) {

        // Spaces are removed before saving so the stored value and the cached value match what
        // getServerAddress would produce; for example, "a b" becomes "ab".
        address = address.replaceAll(" ", "");
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_SERVER_ADDRESS, address);
        editor.commit();
        // The cache is updated before the web services are rebuilt, so any of them that read
        // getServerAddress while being built get the new address.
        SERVER_ADDRESS = address;

        TpgApplication.initWebServices();
    }

    public static boolean shouldShowQuickSearchInfo(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SHOW_QUICK_SEARCH_INFO, DEFAULT_SHOW_QUICK_SEARCH_INFO);
    }

    /**
     * Only ever sets the flag to false; no method here sets it back to true.
     */
    public static void setIgnoreQuickSearchInfo(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_QUICK_SEARCH_INFO, false);
        editor.commit();
    }
}
