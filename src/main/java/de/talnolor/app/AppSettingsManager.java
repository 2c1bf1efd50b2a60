/*
 * Lazily created singleton that reads and writes user settings in two storage areas opened through
 * StorageProvider at construction, falling back to MainConfig values when nothing is stored.
 * Boolean settings are kept as the strings "1" and "0". MainConfig.instance must already be set
 * before the first getInstance call, because the constructor and isOfflineMode read it.
 */
package de.talnolor.app;

import talnolor.StorageProvider;
import talnolor.Tracker;

public final class AppSettingsManager {
    public static AppSettingsManager instance;

    public String selectedGroup;

    public final Tracker rmsOnOffSettings;
    public final Tracker appSettings;
    public final boolean persistSelectedGroup;

    /**
     * Creates the manager on the first call and returns that same object on later calls.
     */
    public static AppSettingsManager getInstance() {
        if (instance == null) {
            instance = new AppSettingsManager();
        }

        return instance;
    }

    public AppSettingsManager() {
        rmsOnOffSettings = StorageProvider.open("rmsonoffmode");
        appSettings = StorageProvider.open("AppSettings");
        persistSelectedGroup = MainConfig.instance.getBoolean("CONNECTION_GROUPS_PERSIST_SELECTED_GROUP", false);
    }

    /**
     * OFFLINE and ONLINE decide directly; for HYBRID the stored "rmsonoffmode" value must be "1",
     * and then isNotOnline() yields true. For example, HYBRID with "1" stored gives true, but
     * HYBRID with nothing stored gives false.
     */
    public boolean isOfflineMode() {
        if (MainConfig.instance.getSearchMethod() == MainConfig.SearchMethod.OFFLINE) {
            return true;
        }

        if (MainConfig.instance.getSearchMethod() == MainConfig.SearchMethod.ONLINE) {
            return false;
        }

        String firstState = rmsOnOffSettings.get("rmsonoffmode");
        return (firstState == null || !firstState.equals("1"))
                ? false
                : MainConfig.instance.isNotOnline();
    }

    public void setSubGroupVisible(String subGroupName, boolean isVisible) {
        appSettings.put("subGroupVisible_" + subGroupName, isVisible ? "1" : "0");
    }

    /**
     * Returns null when nothing is stored, so callers can tell an unset group from a hidden one;
     * any stored value other than "1" reads as false.
     */
    public Boolean getSubGroupVisible(String subGroupName) {
        String key = "subGroupVisible_" + subGroupName;
        String isGroupVisible = appSettings.get(key);
        return isGroupVisible == null ? null : isGroupVisible.equals("1");
    }

    /**
     * A missing "tracking" entry falls back to TRACKING_ENABLED_DEFAULT, which defaults to true;
     * any stored value other than "1" means disabled.
     */
    public boolean isTrackingEnabled() {
        String isTrackingValue = appSettings.get("tracking");
        if (isTrackingValue == null) {
            return MainConfig.instance.getBoolean("TRACKING_ENABLED_DEFAULT", true);
        }
        return "1".equals(isTrackingValue);
    }
}
