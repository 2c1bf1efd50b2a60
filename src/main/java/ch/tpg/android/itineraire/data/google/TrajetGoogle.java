/*
 * Models one leg of an itinerary, either walking or on a transit line, on top of the Trajet base
 * fields. JSONDeserialize accepts two shapes. This class's own serialized form is handed to Trajet
 * and then read from flat keys. A directions step, recognised by a transit_details object or a
 * non-empty steps array, is read from nested distance, duration, polyline and transit objects. In
 * that case the encoded polyline is also decoded into a list of point-only Arret stops. getColor
 * and getShareMessage then branch on the pieton flag that deserialization sets.
 */
package ch.tpg.android.itineraire.data.google;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import ch.tpg.android.R;
import ch.tpg.android.itineraire.ItineraireTools;
import ch.tpg.android.itineraire.data.Arret;
import ch.tpg.android.itineraire.data.Trajet;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.Logger;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrajetGoogle extends Trajet {

    public static final String JSON_SERIALIZATION_KEY_DISTANCE = "distance";
    public static final String JSON_SERIALIZATION_KEY_DURATION = "duration";
    public static final String JSON_SERIALIZATION_KEY_POLYLINE = "polyline";

    public static final String JSON_SERIALIZATION_KEY_HEADSIGN = "headsign";
    public static final String JSON_SERIALIZATION_KEY_LINE_GOOGLE = "line_google";
    /**
     * The camelCase keys ("numStops", "travelMode") belong to the own serialized form. Their
     * snake_case counterparts below ("num_stops", "travel_mode") are read only from directions
     * steps.
     */
    public static final String JSON_SERIALIZATION_KEY_NUMSTOPS = "numStops";
    public static final String JSON_SERIALIZATION_KEY_TRAVELMODE = "travelMode";
    public static final String JSON_SERIALIZATION_KEY_HTML_INSTRUCTIONS = "html_instructions";
    
    public static final String JSON_SERIALIZATION_KEY_TRANSIT_DETAILS = "transit_details";

    public static final String JSON_SERIALIZATION_KEY_TRAVEL_MODE = "travel_mode";
    public static final String TRAVEL_MODE_PIETON = "WALKING";
    public static final String JSON_SERIALIZATION_KEY_ARRIVAL_TIME = "arrival_time";
    public static final String JSON_SERIALIZATION_KEY_START_LOCATION = "start_location";
    public static final String JSON_SERIALIZATION_KEY_END_LOCATION = "end_location";
    public static final String JSON_SERIALIZATION_KEY_DEPARTURE_TIME = "departure_time";
    public static final String JSON_SERIALIZATION_KEY_LINE = "line";
    public static final String JSON_SERIALIZATION_KEY_NUM_STOPS = "num_stops";
    public static final String JSON_SERIALIZATION_KEY_DEPARTURE_STOP = "departure_stop";
    public static final String JSON_SERIALIZATION_KEY_WALKING_STEPS = "steps";
    public static final String JSON_SERIALIZATION_KEY_ARRIVAL_STOP = "arrival_stop";

    /**
     * Holds the encoded point string in both input shapes. In a directions step it is taken from
     * the "points" member of the polyline object.
     */
    private String polyline;
    private String headsign;

    private LineGoogle lineGoogle;

    /**
     * Stays 0 for walking steps, because they are never given a stop count.
     */
    private int numStops;
    private String travelMode;
    private String htmlInstructions;

    public TrajetGoogle(JSONObject json)
    {
        JSONDeserialize(json);
    }
    
    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public String getHeadsign() {
        return headsign;
    }

    public void setHeadsign(String headsign) {
        this.headsign = headsign;
    }
    

    public LineGoogle getLineGoogle() {
        return lineGoogle;
    }

    public void setLineGoogle(LineGoogle lineGoogle){
        this.lineGoogle=lineGoogle;
    }

    public int getNumStops() {
        return numStops;
    }

    public void setNumStops(int numStops) {
        this.numStops = numStops;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    public String getHtmlInstructions() { return htmlInstructions; }

    public void setHtmlInstructions(String htmlInstructions) { this.htmlInstructions = htmlInstructions; }

    @Override
    public View getIconView(Context context, boolean isOnCurrentItinerary)
    {
        return super.getIconView(context, isOnCurrentItinerary);
    }

    @Override
    public LineColor getColor()
    {
        // Walking legs get a fixed gray background with black text. Any other leg needs lineGoogle
        // to have been set, either from a line object in the input or through setLineGoogle.
        if(isPieton())
            return new LineColor("pieton",
                    "",
                    "",
                    Color.GRAY,
                    Color.BLACK,
                    ""
                    );
        else
            return lineGoogle.getLineColor();
    }

    @Override
    public void JSONDeserialize(JSONObject json) {
        if (json == null){
            Logger.warn("TrajetGoogle.JSONDeserialize null!");
            return;
        }
        
        htmlInstructions = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_HTML_INSTRUCTIONS);
        
        JSONObject transitDetailsJSON = JSONHelper.getJSONObjectFromJSON(json,JSON_SERIALIZATION_KEY_TRANSIT_DETAILS);
        JSONArray stepsJSON = JSONHelper.getJSONarrayFromJSONObject(json,JSON_SERIALIZATION_KEY_WALKING_STEPS);
        // Takes the own-format branch only when there are no transit details and the steps array
        // is missing or empty. JSONSerialize adds no transit_details key, so its output normally
        // comes back through this branch.
        if ( transitDetailsJSON == null && ( stepsJSON == null || stepsJSON.length() <= 0 ) ) {
            super.JSONDeserialize(json);
            // Here the polyline is a plain string, whereas the other branch reads it from a nested
            // object.
            polyline = JSONHelper.getStringFromJSON(json,JSON_SERIALIZATION_KEY_POLYLINE);
            headsign = JSONHelper.getStringFromJSON(json,JSON_SERIALIZATION_KEY_HEADSIGN);
            JSONObject lineGoogleJSON=JSONHelper.getJSONObjectFromJSON(json, JSON_SERIALIZATION_KEY_LINE_GOOGLE);
            if (lineGoogleJSON !=null){
                lineGoogle = new LineGoogle(lineGoogleJSON);
                // Copies the line tech onto the base Trajet. The directions branch sets the line
                // name through setLigne instead.
                setLineTech(lineGoogle.getLineTech());
            }
            // Falls back to 0 when the "numStops" key is absent.
            numStops = JSONHelper.getInt(json,JSON_SERIALIZATION_KEY_NUMSTOPS,0);
            travelMode = JSONHelper.getStringFromJSON(json,JSON_SERIALIZATION_KEY_TRAVELMODE);   
        } else {
            JSONObject distanceJSON = JSONHelper.getJSONObjectFromJSON(json, JSON_SERIALIZATION_KEY_DISTANCE);
            String distanceText = JSONHelper.getStringFromJSON(distanceJSON, "text");
            Integer distanceMeter = JSONHelper.getInt(distanceJSON, "value");
            // The meter count is preferred over the text. For example, a value of 350 gives "350
            // m", and the text is used only when there is no integer value.
            setDistance( distanceMeter != null ? distanceMeter + " m" : distanceText );
            
            JSONObject durationJSON = JSONHelper.getJSONObjectFromJSON(json,JSON_SERIALIZATION_KEY_DURATION);
            // The duration is stored as the provider's display text, not as a number.
            setDuree( JSONHelper.getStringFromJSON(durationJSON, "text") );
            
            JSONObject polylineJSON= JSONHelper.getJSONObjectFromJSON(json,JSON_SERIALIZATION_KEY_POLYLINE);
            polyline = JSONHelper.getStringFromJSON(polylineJSON, "points");
            travelMode = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_TRAVEL_MODE);
            
            Logger.debug("GOOGLE TRAJET: "+travelMode);
            
            // A walking leg skips all transit details, so lineGoogle, the stops, the times and the
            // headsign stay unset.
            if (TRAVEL_MODE_PIETON.equals(travelMode)){
                setPieton(true);
            } else {
                // Each transit sub-object is read only when present, so a partial transit_details
                // object fills what it can and leaves the other fields unchanged.
                JSONObject departureStopJSON = JSONHelper.getJSONObjectFromJSON(transitDetailsJSON, JSON_SERIALIZATION_KEY_DEPARTURE_STOP);
                if ( departureStopJSON != null ) {
                    setStartLocation( JSONHelper.getStringFromJSON(departureStopJSON, "name") );
                }
                JSONObject arrivalStopJSON = JSONHelper.getJSONObjectFromJSON(transitDetailsJSON, JSON_SERIALIZATION_KEY_ARRIVAL_STOP);
                if ( arrivalStopJSON != null ) {
                    setEndLocation( JSONHelper.getStringFromJSON(arrivalStopJSON, "name") );
                }
                JSONObject arrivalTimeJSON = JSONHelper.getJSONObjectFromJSON(transitDetailsJSON, JSON_SERIALIZATION_KEY_ARRIVAL_TIME);
                if ( arrivalTimeJSON != null ) {
                    // The value is in seconds and is multiplied by 1000 for Date's milliseconds,
                    // so 3600 becomes 3,600,000 ms. optLong yields 0 when "value" is missing.
                    setHeureArrivee( ItineraireTools.timeFormatHHMM.format(new Date(arrivalTimeJSON.optLong("value")*1000)) );
                } else { Logger.warn("arrivalTimeJSON NOT FOUND"); }
                JSONObject departureTimeJSON = JSONHelper.getJSONObjectFromJSON(transitDetailsJSON, JSON_SERIALIZATION_KEY_DEPARTURE_TIME);
                if ( departureTimeJSON != null ) {
                    setHeureDepart( ItineraireTools.timeFormatHHMM.format(new Date(departureTimeJSON.optLong("value")*1000)) );
                } else { Logger.warn("departureTimeJSON NOT FOUND"); }
                
                // The headsign also becomes the base Trajet destination.
                headsign = JSONHelper.getStringFromJSON(transitDetailsJSON, JSON_SERIALIZATION_KEY_HEADSIGN);
                setDestination( headsign );
                
                JSONObject lineJSON = JSONHelper.getJSONObjectFromJSON(transitDetailsJSON, JSON_SERIALIZATION_KEY_LINE);
                if ( lineJSON != null ) {
                    lineGoogle = new LineGoogle(lineJSON);
                    // The displayed line name is the line's short name.
                    setLigne( lineGoogle.getShortName() );
                }
                // A local copy that hides the field, so the field is assigned through this
                // explicitly. A missing count becomes 0.
                final Integer numStops = JSONHelper.getInt(transitDetailsJSON, JSON_SERIALIZATION_KEY_NUM_STOPS);
                if (numStops == null){
                    this.numStops = 0;
                } else {
                    this.numStops = numStops.intValue();
                }
            }
            //create arret based on poly line points
            ArrayList<Arret> newArrets = new ArrayList<Arret>();
            // Each decoded point becomes an Arret with no name and only a position, so the stops
            // trace the drawn path rather than the actual transit stops. When there is no
            // polyline, the list stays empty.
            if (polyline != null) {
                List<LatLng> polyPoints = ItineraireTools.decodePolyline(this.polyline);
                Arret intermediateArret;
                for (LatLng polyLL : polyPoints) {
                    intermediateArret = new Arret(null, polyLL);
                    newArrets.add(intermediateArret);
                }
            }
            // The stops are replaced only in this branch. In the own-format branch they are
            // whatever Trajet.JSONDeserialize sets.
            setEtapes(newArrets);
        }
    }

    @Override
    public JSONObject JSONSerialize() {
        // Starts from Trajet's JSON and adds the own-format keys that the first branch of
        // JSONDeserialize reads back.
        JSONObject json = super.JSONSerialize();
        try {
            json.put(JSON_SERIALIZATION_KEY_POLYLINE, polyline);
            json.put(JSON_SERIALIZATION_KEY_HEADSIGN,headsign);
            if (lineGoogle!=null){
                json.put(JSON_SERIALIZATION_KEY_LINE_GOOGLE,lineGoogle.JSONSerialize());
            }
            // Written as "numStops", the key that the own-format branch reads, so the count
            // survives a round trip in either input shape.
            json.put(JSON_SERIALIZATION_KEY_NUMSTOPS,numStops);
            json.put(JSON_SERIALIZATION_KEY_TRAVELMODE,travelMode);

            json.put(JSON_SERIALIZATION_KEY_HTML_INSTRUCTIONS, htmlInstructions);
            
        } catch (JSONException e) {
            Logger.error("JSONSerialize Exception: ", e);
        }
        return json;
    }
    public String getShareMessage(Context context, final boolean isConnection)
    {
        // A walking leg is shared as its instructions followed by the duration and an apostrophe,
        // for example "Walk to the stop" followed by a line with "5'". The text is used as is,
        // without stripping any HTML.
        if (isPieton())
        {
            return htmlInstructions + "\n " + this.getDuree() + "'";
        }
        
        // Both resource strings receive the same five arguments in the same order: line, start,
        // end, departure time and arrival time. Only the template differs, depending on
        // isConnection.
        return isConnection 
                ? context.getString(R.string.DIRECTIONS_SHARE_MESSAGE_ETAPE_CONNEXION,
                                    this.getLigne(),
                                    this.getStartLocation(),
                                    this.getEndLocation(),
                                    this.getHeureDepart(),
                                    this.getHeureArrivee())
                : context.getString(R.string.DIRECTIONS_SHARE_MESSAGE_ETAPE,
                                    this.getLigne(),
                                    this.getStartLocation(),
                                    this.getEndLocation(),
                                    this.getHeureDepart(),
                                    this.getHeureArrivee())
                ;
    }
}
