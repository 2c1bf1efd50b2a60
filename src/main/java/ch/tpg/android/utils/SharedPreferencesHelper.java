/*
 * Static wrappers that write, remove or clear SharedPreferences entries through an editor and
 * commit each change immediately. Every method does nothing when prefs is null, and each keyed
 * method also does nothing when the key is null, so callers get no sign that a write was skipped.
 */
package ch.tpg.android.utils;

import android.content.SharedPreferences;

public class SharedPreferencesHelper {

    /** Stores a string preference */
    public static void setStringPreference(SharedPreferences prefs, String key, String value) {
        if(prefs != null && key != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            // commit writes to storage synchronously on the calling thread before returning; its
            // boolean result is not checked.
            editor.commit();
        }
    }

    /** Stores a boolean preference */
    public static void setBooleanPreference(SharedPreferences prefs, String key, boolean value) {
        if(prefs != null && key != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /** Stores a long preference */
    public static void setLongPreference(SharedPreferences prefs, String key, long value) {
        if(prefs != null && key != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /** Stores a int preference */
    public static void setIntPreference(SharedPreferences prefs, String key, int value) {
        if(prefs != null && key != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Same pattern as the setters above, storing a float under the key.
     */
    public static void setFloatPreference(SharedPreferences prefs, String key, float value) {
        if(prefs != null && key != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    /**
     * Deletes only the given key; other entries in the same preferences file are kept.
     */
    public static void removePreference(SharedPreferences prefs, String key) {
        if(prefs != null && key != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * Removes every entry in this preferences file, not just keys written through this helper.
     */
    public static void clearPreference(SharedPreferences prefs) {
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
    }
}
