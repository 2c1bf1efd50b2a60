/*
 * Models one transit line read from a JSON object: its agencies, colors, short and long names,
 * transporter, line tech, shape and vehicle. JSONDeserialize fills the fields, builds AgenceGoogle
 * and VehicleGoogle children, and flags the line as TPG when an agency name matches. JSONSerialize
 * writes the same keys back, so the output can be fed to the JSON constructor again.
 * getLineTransporter combines shortName, lineTech and transporter into the key that getLineColor
 * uses to look up a color registered in ContentManager before it falls back to the line's own
 * colors.
 */
package ch.tpg.android.itineraire.data.google;

import android.graphics.Color;

import ch.tpg.android.ContentManager;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;
import ch.tpg.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineGoogle implements JSONSerializable {

    /**
     * Compared against each agency name after lowercasing, so "Transports Publics Genevois" also
     * matches.
     */
    private static final String AGENCY_ID_TPG = "transports publics genevois";
    /**
     * Not written by JSONSerialize. It is recomputed from the agency names whenever serialized
     * output is read back, and JSONDeserialize only ever sets it to true.
     */
    private boolean isTPG= false;

    public static final String JSON_SERIALIZATION_KEY_AGENCIES = "agencies";
    public static final String JSON_SERIALIZATION_KEY_COLOR = "color";
    public static final String JSON_SERIALIZATION_KEY_SHORT_NAME = "short_name";
    public static final String JSON_SERIALIZATION_KEY_TRANSPORTER = "transporter";
    public static final String JSON_SERIALIZATION_KEY_LINE_TECH = "lineTech";
    public static final String JSON_SERIALIZATION_KEY_SHAPE = "shape";
    public static final String JSON_SERIALIZATION_KEY_LONG_NAME = "long_name";
    public static final String JSON_SERIALIZATION_KEY_TEXT_COLOR = "text_color";
    public static final String JSON_SERIALIZATION_KEY_VEHICLE = "vehicle";

    private ArrayList<AgenceGoogle> agencies;
    private String color;
    private String shortName;
    private String transporter;
    private String lineTech;
    private String shape;
    private String longName;
    private String textColor;
    private VehicleGoogle vehicle;

    public LineGoogle(JSONObject json){
        JSONDeserialize(json);
    }

    public ArrayList<AgenceGoogle> getAgencies() {
        return agencies;
    }

    public void setAgencies(ArrayList<AgenceGoogle> agencies) {
        this.agencies = agencies;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getTransporter() {
        return transporter;
    }

    public void setTransporter(String transporter) {
        this.transporter = transporter;
    }

    /**
     * Returns null only while transporter is null. After deserialization transporter comes from
     * optString, which gives an empty string for a missing key, so a transporter object is still
     * built in that case.
     */
    public LineTransporter getLineTransporter() {
        if (transporter == null)
            return null;
        return new LineTransporter(shortName, lineTech, transporter);
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public VehicleGoogle getVehicle() {
        return vehicle;
    }

    public void setVehicle(VehicleGoogle vehicle) {
        this.vehicle = vehicle;
    }
    public boolean isTPG(){
        return isTPG;
    }
    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getLineTech() {
        return lineTech;
    }

    public String getShape() {
        return shape;
    }

    /**
     * A color registered in ContentManager for this line takes precedence. Otherwise a missing color
     * falls back to black and a missing textColor to white; a present color or textColor must be a
     * string Color.parseColor accepts, such as "#RRGGBB", or it throws.
     */
    public LineColor getLineColor() {
        LineTransporter lineTransporter = getLineTransporter();
        if (ContentManager.hasLineColorFromLineTransporter(lineTransporter)) {
            return ContentManager.getLineColorFromLineTransporter(lineTransporter);
        } else {
            return new LineColor(shortName, lineTech, transporter,
                    color != null ? Color.parseColor(color) : Color.BLACK,
                    textColor != null ? Color.parseColor(textColor) : Color.WHITE, shape);
        }
    }

    @Override
    public void JSONDeserialize(JSONObject json) {
        if (json == null){
            return;
        }
        // The list is replaced on every deserialization, so it is empty rather than null when the
        // input has no agencies array.
        agencies = new ArrayList<AgenceGoogle>();
        JSONArray array = JSONHelper.getJSONarrayFromJSONObject(json, JSON_SERIALIZATION_KEY_AGENCIES);
        if (array != null){
            try {
                // A JSONException part way through, for example an element that is not an object,
                // ends the loop. The agencies added so far are kept, and the remaining fields are
                // still read below.
                for (int i = 0; i < array.length(); i++) {
                    AgenceGoogle agenceGoogle = new AgenceGoogle(array.getJSONObject(i));
                    agencies.add(agenceGoogle);
                    String agencyName = agenceGoogle.getName();
                    // A single matching agency is enough to mark the whole line as TPG.
                    if (agencyName != null && agencyName.toLowerCase().equals(AGENCY_ID_TPG)){
                        isTPG=true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        color = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_COLOR);
        shortName = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_SHORT_NAME);
        lineTech = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_LINE_TECH);
        // Unlike the other fields, this one is read with optString rather than JSONHelper.
        transporter = json.optString(JSON_SERIALIZATION_KEY_TRANSPORTER);
        longName = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_LONG_NAME);
        textColor = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_TEXT_COLOR);
        shape = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_SHAPE);

        // vehicle is only replaced when a vehicle object is present, so a missing key leaves any
        // previous value in place.
        JSONObject vehicleJson = JSONHelper.getJSONObjectFromJSON(json,JSON_SERIALIZATION_KEY_VEHICLE);
        if (vehicleJson != null){
            vehicle = new VehicleGoogle(vehicleJson);
        }
    }

    @Override
    public JSONObject JSONSerialize() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // A null agencies list is written as an empty array, so the key is always present in
            // the output.
            if (agencies != null){
                for (int i = 0; i < agencies.size(); i++) {
                    array.put(agencies.get(i).JSONSerialize());
                }
            }
            jsonObject.put(JSON_SERIALIZATION_KEY_AGENCIES, array);
            jsonObject.put(JSON_SERIALIZATION_KEY_COLOR,color);
            jsonObject.put(JSON_SERIALIZATION_KEY_SHORT_NAME,shortName);
            jsonObject.put(JSON_SERIALIZATION_KEY_TRANSPORTER, transporter);
            jsonObject.put(JSON_SERIALIZATION_KEY_LINE_TECH, lineTech);
            jsonObject.put(JSON_SERIALIZATION_KEY_SHAPE, shape);
            jsonObject.put(JSON_SERIALIZATION_KEY_LONG_NAME,longName);
            jsonObject.put(JSON_SERIALIZATION_KEY_TEXT_COLOR, textColor);
            // The vehicle key is omitted when there is no vehicle, and JSONDeserialize then leaves
            // vehicle untouched.
            if (vehicle != null){
                jsonObject.put(JSON_SERIALIZATION_KEY_VEHICLE,vehicle.JSONSerialize());
            }
        } catch (JSONException e) {
            Logger.error("JSONSerialize Exception: ", e);
        }
        return jsonObject;
    }
}
