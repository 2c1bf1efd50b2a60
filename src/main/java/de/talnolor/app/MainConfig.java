/*
 * Typed accessors over a key/value config source: each method reads one named key with a default
 * and maps the string, int or boolean to a result or enum. The constructor publishes itself in the
 * static instance field, which other classes such as AppSettingsManager read, so a config must be
 * built before they run. Most unknown string values fall back to a default, but an unknown
 * NAVIGATION_MODE throws. Server filter names are looked up from resources and cached in
 * serverFilterCache.
 */
package de.talnolor.app;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import de.talnolor.proguard.Keep;
import de.talnolor.proguard.KeepFields;
import de.talnolor.utils.TalnolorTextUtils;

import talnolor.ActiveConnectionHolder;
import talnolor.BaseConfig;
import talnolor.ConfigSource;
import talnolor.JourneyRequestParams;
import talnolor.StationTableRequestParams;

import java.util.HashMap;

public class MainConfig extends BaseConfig {

    public static MainConfig instance;


    public MainConfig(ConfigSource config) {
        super(config);
        // Every construction overwrites the shared instance, so the most recently built config is
        // the one static readers see.
        instance = this;
    }

    public enum AutoStartMode {
        MANUAL_ONLY,
        ANY_INPUT,
        AUTOMATIC_START
    }

    /**
     * Tariff list display mode.
     */
    @Keep
    public enum TariffListMode {
        OFF,
        UNGROUPED,
        GROUPED,
        EXPANDABLE,
        AUTO_EXPAND_FIRST
    }

    @KeepFields
    public enum TariffRefreshMode {
        OFF,
        CON_DETAILS
    }

    @Keep
    public enum TariffLayoutMode {
        DEFAULT,
        SIMPLE
    }

    @KeepFields
    public enum RequestInitCurrentPosMode {
        OFF,
        APP_START,
        ON_DEMAND
    }

    @Keep
    public enum OverviewSortLayoutMode {
        MENU,
        BUTTONS
    }

    public enum DelayedTimeFormat {
        SCHEDULED_DELAY,
        SCHEDULED_REAL,
        REAL_ICON
    }

    public enum SearchMethod {
        ONLINE, OFFLINE, HYBRID
    }

    private static final int NAVIGATION_OFF = 1;
    private static final int NAVIGATION_BACKGROUND = 2;

    /**
     * A missing key counts as "OFF"; only "OFF" and "BACKGROUND" are accepted, and any other value
     * throws a RuntimeException.
     */
    public final int getNavigationMode() {
        switch (getString("NAVIGATION_MODE", "OFF")) {
            case "OFF":
                return NAVIGATION_OFF;
            case "BACKGROUND":
                return NAVIGATION_BACKGROUND;
            default:
                throw new RuntimeException("Illegal config value for NAVIGATION_ENABLED: " + getString("NAVIGATION_MODE", null));
        }
    }

    /**
     * Matching is exact and case-sensitive, so anything other than "OFFLINE" or "HYBRID", such as
     * "offline" or a missing key, yields ONLINE.
     */
    public final SearchMethod getSearchMethod() {
        String searchMethod = getString("SEARCH_METHOD", "ONLINE");
        if ("OFFLINE".equals(searchMethod)) {
            return SearchMethod.OFFLINE;
        }
        if ("HYBRID".equals(searchMethod)) {
            return SearchMethod.HYBRID;
        }
        return SearchMethod.ONLINE;
    }

    public boolean isUnsupported() {
        throw null;
    }

    /**
     * True for both OFFLINE and HYBRID.
     */
    public final boolean isNotOnline() {
        return getSearchMethod() != SearchMethod.ONLINE;
    }

    /**
     * REFRESH_MODE is shared with isPullToRefreshEnabled: HYBRID_REFRESH enables both the button
     * and pull-to-refresh, BUTTON_REFRESH_ONLY and PULL_TO_REFRESH_ONLY enable one each, and
     * missing or unknown values enable neither.
     */
    public final boolean shouldShowRefreshButton() {
        switch (getString("REFRESH_MODE", "")) {
            case "HYBRID_REFRESH":
            case "BUTTON_REFRESH_ONLY":
                return true;
            default:
                return false;
        }
    }

    @Override
    public final int getMaxVias() {
        return getInt("MAX_VIAS", 2);
    }

    @Override
    public final int getMaxAntiVias() {
        return getInt("MAX_ANTI_VIAS", 0);
    }

    public final boolean isMultiStationTableEnabled() {
        return getBoolean("MULTI_STATIONTABLE_ENABLED", false);
    }

    public final boolean isPullToRefreshEnabled() {
        switch (getString("REFRESH_MODE", "")) {
            case "PULL_TO_REFRESH_ONLY":
            case "HYBRID_REFRESH":
                return true;
            default:
                return false;
        }
    }

    public final boolean isTakeMeThereEnabled() {
        return getBoolean("TAKEMETHERE_ENABLED", false);
    }

    /**
     * On SDK level 34 and above this is always false, whatever the config says.
     */
    public final boolean isDetailsRemindersEnabled() {
        return Build.VERSION.SDK_INT < 34 && getBoolean("DETAILS_REMINDERS_ENABLED", false);
    }

    /**
     * Only "TABBED_GROUPS" gives two columns; every other or missing mode gives one.
     */
    public final int getConnectionGroupColumns() {
        return "TABBED_GROUPS".equals(getString("CONNECTION_GROUP_MODE", "")) ? 2 : 1;
    }

    public final boolean isPreventTripSearchCall() {
        return getBoolean("PREVENT_TRIPSEARCH_CALL", false);
    }

    /**
     * A missing key reads as "OFF", not as defaultValue; defaultValue is returned only when the
     * stored string is not an exact enum constant name, for example "grouped".
     */
    public final TariffListMode getTariffListMode(String key, TariffListMode defaultValue) {
        try {
            return TariffListMode.valueOf(getString(key, "OFF"));
        } catch (IllegalArgumentException e) {
            Log.e("Config", "Illegal value for ".concat(key), e);
            return defaultValue;
        }
    }

    public final boolean isPushShowEmptyGroups() {
        return getBoolean("PUSH_SHOW_EMPTY_GROUPS", true);
    }

    /**
     * notificationType is a bit mask tested against ENABLE_PUSH; for example, ENABLE_PUSH 5
     * (binary 101) enables types 1 and 4 but not 2.
     */
    public final boolean isPushEnabledFor(int notificationType) {
        return (getInt("ENABLE_PUSH", 0) & notificationType) != 0;
    }

    // Push flag 4 must be enabled and the configured journey push mode must match.
    public final boolean isJourneyPushForMode(int journeyPushMode) {
        // Any mode other than 1 or 2 never matches, so JOURNEY_PUSH_MODE 0 turns journey push off
        // even with flag 4 set.
        int pushMode = getInt("JOURNEY_PUSH_MODE", 0);
        return isPushEnabledFor(4) &&
                (pushMode == 1 && journeyPushMode == 1 ||
                pushMode == 2 && journeyPushMode == 2);
    }

    /**
     * Any nonzero ENABLE_PUSH value, or the separate ENABLE_LINE_PUSH flag, counts as enabled.
     */
    public final boolean isPushEnabled() {
        return getInt("ENABLE_PUSH", 0) != 0 || getBoolean("ENABLE_LINE_PUSH", false);
    }

    public final DelayedTimeFormat getDelayedTimeFormat() {
        switch (getString("DELAYED_TIME_FORMAT", "SCHEDULED_DELAY")) {
            case "SCHEDULED_REAL":
                return DelayedTimeFormat.SCHEDULED_REAL;
            case "REAL_ICON":
                return DelayedTimeFormat.REAL_ICON;
            default:
                return DelayedTimeFormat.SCHEDULED_DELAY;
        }
    }

    /**
     * Maps a filter key to its resource string; null results are not kept, so a missing resource
     * is looked up again on every call.
     */
    public final HashMap serverFilterCache = new HashMap();

    /**
     * The resource name is "haf_map_server_filter_" plus the key, for example
     * "haf_map_server_filter_bus" for key "bus".
     */
    public final String getServerFilterName(Context context, String key) {
        if (serverFilterCache.get(key) == null) {
            serverFilterCache.put(key, TalnolorTextUtils.getResourceStringByName(context, "haf_map_server_filter_" + key, null));
        }
        return (String) serverFilterCache.get(key);
    }

    /**
     * Any exception while parsing, including an unknown name, is logged and yields DEFAULT.
     */
    public final TariffLayoutMode getTariffLayoutMode() {
        try {
            return TariffLayoutMode.valueOf(getString("TARIFF_LAYOUT_MODE", "DEFAULT"));
        } catch (Exception e) {
            Log.e("Config", "Illegal value for TARIFF_LAYOUT_MODE", e);
            return TariffLayoutMode.DEFAULT;
        }
    }

    /**
     * "UNDER" gives 1, "ABOVE" gives 2, and anything else, including the default "INVISIBLE",
     * gives 3.
     */
    public final int getTakeMeThereBarPosition() {
        switch (getString("TAKEMETHERE_BAR_POSITION", "INVISIBLE")) {
            case "UNDER":
                return 1;
            case "ABOVE":
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Needs both the flag and a profile type of exactly "planner" or "mobilitymap"; a null profile
     * type gives false.
     */
    public final boolean shouldHideActionBar(String profileType) {
        return getBoolean("MAP_SCREEN_HIDE_ACTIONBAR", false) && ("planner".equals(profileType) || "mobilitymap".equals(profileType));
    }

    /**
     * ActiveConnectionHolder is checked first, so an object that is also a
     * StationTableRequestParams uses the connection key; null and other types give false.
     */
    public final boolean shouldShowProductsDescription(JourneyRequestParams journeyRequestParams) {
        if (journeyRequestParams instanceof ActiveConnectionHolder) {
            return getBoolean("ALWAYS_SHOW_CONNECTION_PRODUCTS_DESCRIPTION", false);
        }
        if (journeyRequestParams instanceof StationTableRequestParams) {
            return getBoolean("ALWAYS_SHOW_STATIONTABLE_PRODUCTS_DESCRIPTION", false);
        }
        return false;
    }

    public final boolean shouldHideStopsWithNoTimes() {
        return getBoolean("HIDE_STOPS_WITH_NO_TIMES", false);
    }
}
