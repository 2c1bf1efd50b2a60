/*
 * Builds the settings screen from a header resource that lists two fragments, General and
 * Accessibility, and lets only those two fragment classes be opened by name. General stores its
 * values in the PARAMETERS file that Parameters reads, while Accessibility keeps the default
 * preference file.
 */
package ch.tpg.android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import ch.tpg.android.utils.AppCompatPreferenceActivity;

import java.util.List;

@SuppressLint("NewApi")
public class ParametersActivityNew extends AppCompatPreferenceActivity {

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // The headers fill the given list, which the framework shows as the top-level settings
        // entries.
        loadHeadersFromResource(R.xml.application_preferences_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Any other fragment name is refused, so an intent that names a different class cannot
        // open it inside this activity.
        return General.class.getName().equals(fragmentName)
                || Accessibility.class.getName().equals(fragmentName);
    }

    /**
     * This fragment shows general preferences only.
     */
    public static class General extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The general settings are read by Parameters from its own file, not the default one.
            getPreferenceManager().setSharedPreferencesName("PARAMETERS");
            addPreferencesFromResource(R.xml.application_preferences_general);
        }
    }

    /**
     * This fragment shows accessibility preferences only.
     */
    public static class Accessibility extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.application_preferences_accessibility);
        }
    }
}
