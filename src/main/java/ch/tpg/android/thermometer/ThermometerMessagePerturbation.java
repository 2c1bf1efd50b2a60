/*
 * A thermometer row that also holds a perturbation message given at construction and otherwise
 * behaves like a ThermometerStop.
 */
package ch.tpg.android.thermometer;

import org.json.JSONObject;

public class ThermometerMessagePerturbation extends ThermometerStop {

    private String perturbationMessage;

    public ThermometerMessagePerturbation(JSONObject jsonobject, String heureArrivee, String perturbationMessage) {
        // As with deviation rows, false makes a visible row count as the departure.
        super(jsonobject, heureArrivee, false);

        this.perturbationMessage = perturbationMessage;
    }

    public String getPerturbationMessage() {
        return perturbationMessage;
    }
}
