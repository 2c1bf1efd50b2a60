/*
 * Holds one leg of an itinerary, either a walk or a ride on a line, with times, duration, wait and
 * distance kept as strings and its stops as Arret objects. JSON deserialization accepts both the
 * flat keys that JSONSerialize writes and a shape with nested arretDep, arretArr and course
 * objects, reading either into the same fields. For display, getIconView builds and caches a walk
 * icon or a line badge. getColor and getPolylineModel derive the map line's colour, dash style and
 * points. TrajetGoogle subclasses it and supplies an encoded polyline in place of stops.
 */
package ch.tpg.android.itineraire.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.tpg.android.ContentManager;
import ch.tpg.android.R;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.itineraire.ItineraireTools;
import ch.tpg.android.itineraire.data.google.TrajetGoogle;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.lines.LineView;
import ch.tpg.android.templateactivities.maps.PolylineModel;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;
import ch.tpg.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trajet implements JSONSerializable
{
	/**
	 * Shared cache for getIconView; a new view replaces it whenever caching is refused or nothing
	 * is cached yet.
	 */
	protected View iconView = null;

	public static final String JSON_SERIALIZATION_KEY_STARTLOCATION = "startLocation";
	public static final String JSON_SERIALIZATION_KEY_ENDLOCATION = "endLocation";
	public static final String JSON_SERIALIZATION_KEY_PIETON = "pieton";
	public static final String JSON_SERIALIZATION_KEY_DISTANCE = "distance";
	public static final String JSON_SERIALIZATION_KEY_HEUREDEPART = "heureDepart";
	public static final String JSON_SERIALIZATION_KEY_HEUREARRIVEE = "heureArrivee";
	public static final String JSON_SERIALIZATION_KEY_DUREE = "duree";
	public static final String JSON_SERIALIZATION_KEY_ATTENTE = "attente";
	public static final String JSON_SERIALIZATION_KEY_LIGNE = "ligne";
	public static final String JSON_SERIALIZATION_KEY_DESTINATION = "destination";
	public static final String JSON_SERIALIZATION_KEY_POIDS = "poids";
	public static final String JSON_SERIALIZATION_KEY_ETAPES = "etapes";

	private String startLocation;
	private String endLocation;
	private boolean pieton;
	private String distance;
	private String heureDepart;
	private String heureArrivee;
	private String duree;
	private String attente;
	private String ligne;
	/**
	 * Used only by getColor to pick the transporter colour. Neither the constructors nor the JSON
	 * methods set it, so it stays null until setLineTech is called.
	 */
	private String lineTech;
	private String destination;
	private String poids;

	private ArrayList<Arret> etapes;

	public Trajet() {
	}


	/**
	 * Sets every field except lineTech and iconView; the etapes list is stored by reference, not
	 * copied.
	 */
	public Trajet(String startLocation, String endLocation, boolean pieton, String distance, String heureDepart, String heureArrivee, String duree,
			String attente, String ligne, String destination, String poids, ArrayList<Arret> etapes) {
		this.startLocation = startLocation;
		this.endLocation = endLocation;
		this.pieton = pieton;
		this.distance = distance;
		this.heureDepart = heureDepart;
		this.heureArrivee = heureArrivee;
		this.duree = duree;
		this.attente = attente;
		this.ligne = ligne;
		this.destination = destination;
		this.poids = poids;
		this.etapes = etapes;

	}
	
	public Trajet(JSONObject json) {
		JSONDeserialize(json);
	}

	public String getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(String startLocation) {
		this.startLocation = startLocation;
	}

	public String getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(String endLocation) {
		this.endLocation = endLocation;
	}

	public boolean isPieton() {
		return pieton;
	}

	public void setPieton(boolean pieton) {
		this.pieton = pieton;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getHeureDepart() {
		return heureDepart;
	}

	public void setHeureDepart(String heureDepart) {
		this.heureDepart = heureDepart;
	}

	public String getHeureArrivee() {
		return heureArrivee;
	}

	public void setHeureArrivee(String heureArrivee) {
		this.heureArrivee = heureArrivee;
	}

	public String getDuree() {
		return duree;
	}

	public void setDuree(String duree) {
		this.duree = duree;
	}

	public String getAttente() {
		return attente;
	}

	public void setAttente(String attente) {
		this.attente = attente;
	}

	public String getLigne() {
		return ligne;
	}

	public void setLigne(String ligne) {
		this.ligne = ligne;
	}

	public String getLineTech() {
		return lineTech;
	}


	public void setLineTech(String lineTech) {
		this.lineTech = lineTech;
	}


	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getPoids() {
		return poids;
	}

	public void setPoids(String poids) {
		this.poids = poids;
	}

	public ArrayList<Arret> getEtapes() {
		return etapes;
	}

	public void setEtapes(ArrayList<Arret> etapes) {
		this.etapes = etapes;
	}

	public void initXml()
	{

	}
	public View getIconView(Context context, boolean allowCaching) {
		View parent;
		// With caching allowed the stored view is reused as is, so it keeps the line and colour it
		// was built with even if ligne or lineTech changed since.
		if (allowCaching && iconView != null) {
			;
		} else {
			if (pieton) {

				ImageView footView = new ImageView(context);
				footView.setImageResource(R.drawable.itineraire_walk);
				iconView = footView;
			} else {

				LineView line = new LineView(context);
				line.init(1.0);
				line.updateLine(ligne, getColor());
				iconView = line;
			}
		}

		// A reused view may still be attached to an earlier container. Android refuses to add a
		// view that already has a parent, so it is detached before being handed back.
		parent = (ViewGroup) iconView.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(iconView);
		}
		return iconView;
	}

	public LineColor getColor() {
		// The lookup runs for every leg, but its result matters only for line legs; walking legs
		// always get LINE_COLOR_PIETON.
		LineTransporter lineTransporter = ContentManager.getLineTransporterFromLineTech(lineTech);
		return pieton?ContentManager.LINE_COLOR_PIETON:ContentManager.getLineColorFromLineTransporter(lineTransporter);
	}

	public PolylineModel getPolylineModel()
	{
		PolylineModel polyline = new PolylineModel();
		polyline.setColor(getColor().backgroundColor);

		// Walking legs are drawn dashed so they stand apart from rides, which stay solid.
		if (isPieton()) {
			polyline.setDashed(true);
		}
		// Google legs carry an encoded polyline that is decoded into points. Other legs draw
		// straight segments between their stops in etapes order, so etapes must be set for them.
		if(this instanceof TrajetGoogle){
			polyline.addAll(ItineraireTools.decodePolyline(((TrajetGoogle)this).getPolyline()));
		} else {
			for (Arret arretCoord : getEtapes()) {
				polyline.add(arretCoord.getLatLng());
			}
		}
		return polyline;
	}

	@Override
	public void JSONDeserialize(JSONObject json) {
			if (json != null) {
				// A missing pieton key reads as false, so a leg without it is treated as a line
				// ride.
				pieton = JSONHelper.getBool(json, JSON_SERIALIZATION_KEY_PIETON, false);
				distance = JSONHelper.getStringFromJSON(json, Trajet.JSON_SERIALIZATION_KEY_DISTANCE);
				heureDepart = JSONHelper.getStringFromJSON(json, Trajet.JSON_SERIALIZATION_KEY_HEUREDEPART);
				heureArrivee = JSONHelper.getStringFromJSON(json, Trajet.JSON_SERIALIZATION_KEY_HEUREARRIVEE);
				duree = JSONHelper.getStringFromJSON(json, Trajet.JSON_SERIALIZATION_KEY_DUREE);
				attente = JSONHelper.getStringFromJSON(json, Trajet.JSON_SERIALIZATION_KEY_ATTENTE);
				ligne = JSONHelper.getStringFromJSON(json, Trajet.JSON_SERIALIZATION_KEY_LIGNE);
				destination = JSONHelper.getStringFromJSON(json, Trajet.JSON_SERIALIZATION_KEY_DESTINATION);
				poids = JSONHelper.getStringFromJSON(json, Trajet.JSON_SERIALIZATION_KEY_POIDS);

				JSONArray etapesJSON = JSONHelper.getJSONarrayFromJSONObject(json,Trajet.JSON_SERIALIZATION_KEY_ETAPES);

				// Stops are replaced only when the array is present. On a JSONException the stops
				// parsed before the bad entry are kept and the rest are dropped.
				if(etapesJSON!=null){
					ArrayList<Arret> etapes = new ArrayList<Arret>();
					try {
						for (int i=0; i<etapesJSON.length(); i++) {
							etapes.add(
									new Arret(
											etapesJSON.getJSONObject(i)
											)
									);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					this.etapes = etapes;
				}

				// Fall back on the destination given by the course
				if (destination == null) {
					JSONObject course = JSONHelper.getJSONObjectFromJSON(json, "course");
					if (course != null) {
						destination = JSONHelper.getStringFromJSON(course, "nomDestination");
					} else {
						destination = JSONHelper.getStringFromJSON(course, "destination");
					}
				}

				// Start and end names prefer the nested stop object's nom and fall back on the
				// flat keys JSONSerialize writes, so both JSON shapes load into the same fields.
				JSONObject arretDep = JSONHelper.getJSONObjectFromJSON(json, "arretDep");
				if (arretDep != null) {
					startLocation = JSONHelper.getStringFromJSON(arretDep, "nom");
				} else {
					startLocation = JSONHelper.getStringFromJSON(json, Trajet.JSON_SERIALIZATION_KEY_STARTLOCATION);
				}
				
				JSONObject arretArr = JSONHelper.getJSONObjectFromJSON(json, "arretArr");
				if (arretArr != null) {
					endLocation = JSONHelper.getStringFromJSON(arretArr, "nom");
				} else {
					endLocation = JSONHelper.getStringFromJSON(json, Trajet.JSON_SERIALIZATION_KEY_ENDLOCATION);
				}
			}
	}

	@Override
	public JSONObject JSONSerialize() {
		// Writes only flat keys, never arretDep, arretArr or course, so a saved leg reloads
		// through the fallback branches. org.json drops a key whose value is null, and lineTech
		// and iconView are not written.
		JSONObject json = new JSONObject();
		try {
			json.put(Trajet.JSON_SERIALIZATION_KEY_STARTLOCATION,startLocation);
			json.put(Trajet.JSON_SERIALIZATION_KEY_ENDLOCATION, endLocation);
			json.put(Trajet.JSON_SERIALIZATION_KEY_PIETON, pieton);
			json.put(Trajet.JSON_SERIALIZATION_KEY_DISTANCE, distance);
			json.put(Trajet.JSON_SERIALIZATION_KEY_HEUREDEPART, heureDepart);
			json.put(Trajet.JSON_SERIALIZATION_KEY_HEUREARRIVEE, heureArrivee);
			json.put(Trajet.JSON_SERIALIZATION_KEY_DUREE, duree);
			json.put(Trajet.JSON_SERIALIZATION_KEY_ATTENTE, attente);
			json.put(Trajet.JSON_SERIALIZATION_KEY_LIGNE, ligne);
			json.put(Trajet.JSON_SERIALIZATION_KEY_DESTINATION, destination);
			json.put(Trajet.JSON_SERIALIZATION_KEY_POIDS, poids);
			// Without stops the etapes key is left out, so deserializing keeps etapes null rather
			// than empty.
			if(etapes!=null){
				JSONArray etapesJSON = new JSONArray();
				for (Arret arret : etapes) {
					etapesJSON.put(arret.JSONSerialize());
				}
				json.put(Trajet.JSON_SERIALIZATION_KEY_ETAPES, etapesJSON);
			}
		} catch (JSONException e) {
			Logger.error("JSONSerialize Exception: ", e);
		}
		return json;
	}
}
