/*
 * Provides a debug screen with a toggle that sets LocationManager's static location-hack flag and
 * a text field for the server address that Parameters stores. The toggle writes the flag as soon
 * as it changes, while the address is written only when Save is tapped. The static helpers read
 * and write strings in a private SharedPreferences file, and any Context can use them without
 * opening this screen.
 */
package ch.tpg.android.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import ch.tpg.android.Parameters;
import ch.tpg.android.R;
import ch.tpg.android.location.LocationManager;
import ch.tpg.android.templateactivities.GenericWebActivity;

public class DebugActivity extends GenericWebActivity {
    /**
     * Name of the private SharedPreferences file that all the static helpers below share.
     */
    private static final String DEBUG_PREFERENCES_KEY = "debug_settings";
    private ToggleButton toggleLocationHack;

    public static final String WS_KEY = "ws";

    private EditText textWs;
    private Button buttonSave;

    /**
     * Has to run after setContentView(R.layout.debug), because the views are looked up in that
     * layout.
     */
    public void initXml() {
        toggleLocationHack = (ToggleButton) findViewById(R.id.toggle_location_hack);
        textWs = (EditText) findViewById(R.id.text_ws);
        buttonSave = (Button) findViewById(R.id.button_save);

    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(DEBUG_PREFERENCES_KEY , Context.MODE_PRIVATE);
    }

    public static void setPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        // commit() writes to storage synchronously before returning, so a read right after this
        // call sees the new value.
        editor.commit();
    }

    public static String getPreference(Context context, String key) {
        // Returns null when the key has never been set.
        return getPreferences(context).getString(key, null);
    }

    public static String getPreference(Context context, String key, String defaultValue ) {
        return getPreferences(context).getString(key, defaultValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug);
        initXml();

        // Toggle Location Hack
        toggleLocationHack.setVisibility(View.VISIBLE);

        // The listener is attached before setChecked, so if the stored flag differs from the
        // toggle's starting state, setChecked fires it and writes the same value back.
        toggleLocationHack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LocationManager.use_location_hack = isChecked;
            }
        });

        // Initialised before the flag is read, so the toggle shows the state LocationManager holds
        // after init.
        LocationManager.init(this);
        toggleLocationHack.setChecked(LocationManager.use_location_hack);

        String ws = Parameters.getServerAddress(this);
        textWs.setText(ws);

        buttonSave.setVisibility(View.VISIBLE);

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the field's text as typed; an empty field stores an empty string.
                Parameters.setServerAddress(DebugActivity.this, textWs.getText().toString());
            }
        });
    }


    @Override
    public String getActivityTitle() {
        return "Debug Settings";
    }
}
