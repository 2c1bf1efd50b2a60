/*
 * Wraps one disruption entry as an optional Perturbation and an optional PerturbationLine, read
 * from the "perturbation" and "ligne" keys of a JSON object. The fromWebService flag chooses
 * between Perturbation.createFromWsJSON and the Perturbation JSON constructor, and serialization
 * writes back only the parts that are present.
 */
package ch.tpg.android.itineraire.data;

import ch.tpg.android.trafficinfo.Perturbation;
import ch.tpg.android.trafficinfo.PerturbationLine;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VoyagePerturbation implements JSONSerializable {

    private Perturbation perturbation;
    private PerturbationLine line;

    private final static String JSON_SERIALIZATION_KEY_PERTURBATION = "perturbation";
    private final static String JSON_SERIALIZATION_KEY_LINE = "ligne";

    public VoyagePerturbation(JSONObject JSONSerializedObject, boolean fromWebService) {
        JSONDeserialize(JSONSerializedObject, fromWebService);
    }

    /**
     * The interface form assumes the JSON was written by JSONSerialize, so it passes false.
     */
    @Override
    public void JSONDeserialize(JSONObject JSONSerializedObject) {
        JSONDeserialize(JSONSerializedObject, false);
    }

    public Perturbation getPerturbation() {
        return perturbation;
    }

    public PerturbationLine getLine() {
        return line;
    }

    public void JSONDeserialize(JSONObject JSONSerializedObject, boolean fromWebService) {
        // A null object leaves both fields unchanged.
        if (JSONSerializedObject == null) return;

        JSONObject perturbationJSON = JSONHelper.getJSONObjectFromJSON(JSONSerializedObject, JSON_SERIALIZATION_KEY_PERTURBATION);
        // A missing key gives a null perturbation whatever the flag is.
        perturbation = (perturbationJSON == null) ? null : fromWebService ? Perturbation.createFromWsJSON(perturbationJSON) : new Perturbation(perturbationJSON);
        JSONObject lineJSON = JSONHelper.getJSONObjectFromJSON(JSONSerializedObject, JSON_SERIALIZATION_KEY_LINE);
        line = (lineJSON != null) ? new PerturbationLine(lineJSON) : null;
    }

    @Override
    public JSONObject JSONSerialize() {
        JSONObject serializedObject = new JSONObject();
        try {
            if (perturbation != null) {serializedObject.put(JSON_SERIALIZATION_KEY_PERTURBATION, perturbation.JSONSerialize());}
            if (line != null) {serializedObject.put(JSON_SERIALIZATION_KEY_LINE, line.JSONSerialize());}
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return serializedObject;
    }
}
