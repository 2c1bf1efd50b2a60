/*
 * Describes one line touched by a traffic disruption, holding three strings read from and written
 * to JSON under the mnemo, mnemoCom and nom keys. getLineTransporter resolves mnemo to a
 * LineTransporter through ContentManager on first use and keeps the result.
 */
package ch.tpg.android.trafficinfo;

import ch.tpg.android.ContentManager;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Represents a line item in a traffic information item.
 * 
 */
public class PerturbationLine implements JSONSerializable{

	public static final String JSON_SERIALIZATION_KEY_MNEMO = "mnemo";
	public static final String JSON_SERIALIZATION_KEY_MNEMOCOM = "mnemoCom";
	public static final String JSON_SERIALIZATION_KEY_NOM = "nom";

    private LineTransporter lineTransporter;

	/**
	 * These fields are public and writable, so code may set them directly; the cached value in
	 * getLineTransporter does not follow later changes to mnemo.
	 */
	public String mnemo;
	public String mnemoCom;
	public String nom;
		
	public PerturbationLine(JSONObject json) {
		JSONDeserialize(json);
	}

    public LineTransporter getLineTransporter() {
        // The lookup runs only while the cached value is null, so a null result is looked up again
        // on the next call.
        if (lineTransporter == null) {
            lineTransporter = ContentManager.getLineTransporterFromLineTech(mnemo);
        }
        return lineTransporter;
    }
	
	public String getMnemo(){
		return mnemo;
	}

	public String getMnemoCom(){
		return mnemoCom;
	}

	public String getNom(){
		return nom;
	}
	
	@Override
	public void JSONDeserialize(JSONObject json) {
		
		// A null object leaves all fields null.
		if(json == null) {
			return;
		}
		
		mnemo = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_MNEMO);
		// The literal matches JSON_SERIALIZATION_KEY_MNEMOCOM, so writing and reading use the same
		// key.
		mnemoCom = JSONHelper.getStringFromJSON(json, "mnemoCom");
		nom = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_NOM);
	}

	@Override
	public JSONObject JSONSerialize() {
		JSONObject json = new JSONObject();
		try {
			json.put(JSON_SERIALIZATION_KEY_MNEMO, mnemo);
			json.put("mnemoCom", mnemoCom);
			json.put(JSON_SERIALIZATION_KEY_NOM, nom);
		} catch (JSONException e) {
			// On a JSONException the stack trace is printed and the partly filled object is
			// returned.
			e.printStackTrace();
		}
		return json;
	}
	
}
