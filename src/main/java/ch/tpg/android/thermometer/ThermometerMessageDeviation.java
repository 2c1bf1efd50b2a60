/*
 * A thermometer row that also holds the start and end stop names of a deviation and formats them
 * into a localized message.
 */
package ch.tpg.android.thermometer;

import android.content.Context;

import ch.tpg.android.R;

import org.json.JSONObject;

public class ThermometerMessageDeviation extends ThermometerStop {

    private String deviationStopStart, deviationStopEnd;

    public ThermometerMessageDeviation(JSONObject jsonobject, String heureArrivee, String deviationStopStart, String deviationStopEnd) {
        // With false as the last argument, a visible row is flagged as the departure rather than
        // as after it.
        super(jsonobject, heureArrivee, false);

        this.deviationStopStart = deviationStopStart;
        this.deviationStopEnd = deviationStopEnd;
    }

    public String getDeviationStopStart() {
        return deviationStopStart;
    }

    public String getDeviationStopEnd() {
        return deviationStopEnd;
    }

    public String getDeviationMessage(Context context) {
        // The start and end names fill the placeholders of the KEY_THERMOMETER_DEVIATION string
        // resource, in that order.
        return "" + context.getResources().getString(R.string.KEY_THERMOMETER_DEVIATION, deviationStopStart, deviationStopEnd);
    }
}
