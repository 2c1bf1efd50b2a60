/*
 * Holds one transit stop: its codes, name, reference and optional coordinates, and converts it to
 * and from JSON. JSONSerialize nests the position under "coordinates" with "latitude" and
 * "longitude" keys. JSONDeserialize reads that same layout back through
 * ItineraireTools.getLatLngFromJSON.
 */
package ch.tpg.android.itineraire.data;

import ch.tpg.android.itineraire.ItineraireTools;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;
import ch.tpg.android.utils.Logger;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class Arret implements JSONSerializable {
	private String mnemo;
	private String mnemo4;
	private String nom;
	private String refArret;


	/**
	 * The field is named like its type; it is null for stops built from codes only.
	 */
	private LatLng LatLng;

	public static final String JSON_SERIALIZATION_KEY_MNEMO = "mnemo";
	public static final String JSON_SERIALIZATION_KEY_MNEMO4 = "mnemo4";
	public static final String JSON_SERIALIZATION_KEY_NOM = "nom";
	public static final String JSON_SERIALIZATION_KEY_REFARRET = "refArret";
	public static final String JSON_SERIALIZATION_KEY_COORDINATE = "coordinates";


	
	public Arret(String mnemo, String mnemo4, String nom, String refArret) {
		this.mnemo = mnemo;
		this.mnemo4 = mnemo4;
		this.nom = nom;
		this.refArret = refArret;
	}

	/**
	 * Builds a stop from a description and a position; the codes and reference stay null.
	 */
	public Arret(String desc, LatLng geo) {
		this.nom = desc;
		this.LatLng = geo;
	}

	public Arret(JSONObject jsonObj) {
		JSONDeserialize(jsonObj);
	}
	
	public void initXml() {
		
	}

	/**
	 * @return the mnemo
	 */
	public String getMnemo() {
		return mnemo;
	}

	/**
	 * @param mnemo the mnemo to set
	 */
	public void setMnemo(String mnemo) {
		this.mnemo = mnemo;
	}

	/**
	 * @return the mnemo4
	 */
	public String getMnemo4() {
		return mnemo4;
	}

	/**
	 * @param mnemo4 the mnemo4 to set
	 */
	public void setMnemo4(String mnemo4) {
		this.mnemo4 = mnemo4;
	}

	/**
	 * @return the nom
	 */
	public String getNom() {
		return nom;
	}

	/**
	 * @param nom the nom to set
	 */
	public void setNom(String nom) {
		this.nom = nom;
	}

	/**
	 * @return the refArret
	 */
	public String getRefArret() {
		return refArret;
	}

	/**
	 * @param refArret the refArret to set
	 */
	public void setRefArret(String refArret) {
		this.refArret = refArret;
	}

	/**
	 * @return the coordinates
	 */
	public LatLng getLatLng() {
		return LatLng;
	}

	/**
	 * @param geo the coordinates to set
	 */
	public void setLatLng(LatLng geo) {
		this.LatLng = geo;
	}


	///////////////////////////////////////////
	// JSON SERIALIZATION
	///////////////////////////////////////////
	@Override
	public void JSONDeserialize(JSONObject jsonObject) {
		// A null object leaves the stop unchanged; otherwise every field, coordinates included, is
		// replaced by what JSONHelper reads.
		if (jsonObject != null) {
			this.LatLng = ItineraireTools.getLatLngFromJSON(jsonObject);

			this.mnemo = JSONHelper.getStringFromJSON(jsonObject, JSON_SERIALIZATION_KEY_MNEMO);
			this.mnemo4 = JSONHelper.getStringFromJSON(jsonObject, JSON_SERIALIZATION_KEY_MNEMO4);

			this.nom = JSONHelper.getStringFromJSON(jsonObject, JSON_SERIALIZATION_KEY_NOM);
			this.refArret = JSONHelper.getStringFromJSON(jsonObject, JSON_SERIALIZATION_KEY_REFARRET);
		}
	}

	@Override
	public JSONObject JSONSerialize() {
		JSONObject result = new JSONObject();

		try {
			// The "coordinates" key is written only when a position exists.
			if (this.LatLng != null) {
				JSONObject latLngJson = new JSONObject();
				latLngJson.put("latitude", this.LatLng.latitude);
				latLngJson.put("longitude", this.LatLng.longitude);

				result.put(JSON_SERIALIZATION_KEY_COORDINATE, latLngJson);
			}

			// org.json's put removes the key for a null value, so null fields are left out of the
			// result.
			result.put(JSON_SERIALIZATION_KEY_MNEMO, this.mnemo);
			result.put(JSON_SERIALIZATION_KEY_MNEMO4, this.mnemo4);

			result.put(JSON_SERIALIZATION_KEY_NOM, this.nom);
			result.put(JSON_SERIALIZATION_KEY_REFARRET, this.refArret);

		} catch (JSONException e) {
			Logger.error("JSONSerialize Exception: ", e);
		}

		return result;
	}
}
