/*
 * Models one traffic disruption, filled in one of two ways. createFromWsJSON reads the
 * webservice's raw JSON, splits its combined date-time strings into separate date and time Dates,
 * and derives display strings from them. The JSON constructor and JSONDeserialize instead read the
 * form that JSONSerialize writes under the JSON_SERIALIZATION_KEY_ constants, copying the readable
 * strings as stored. getMessage joins readableHeure, arret, lieu, nature and consequence into one
 * cached line of text.
 */
package ch.tpg.android.trafficinfo;

import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a traffic information item.
 */
public class Perturbation implements JSONSerializable{

	/**
	 * Keys for the app's own serialized form. They hold the same strings createFromWsJSON reads,
	 * except readableDate and readableHeure, which createFromWsJSON computes instead of reading.
	 */
	public static final String JSON_SERIALIZATION_KEY_ARRET = "arret";
	public static final String JSON_SERIALIZATION_KEY_CONSEQUENCE = "consequence";
	public static final String JSON_SERIALIZATION_KEY_DATE = "date";
	public static final String JSON_SERIALIZATION_KEY_DATEEXPLOITATION = "dateExploitation";
	public static final String JSON_SERIALIZATION_KEY_HEURE = "heure";
	public static final String JSON_SERIALIZATION_KEY_ID = "id";
	public static final String JSON_SERIALIZATION_KEY_INFOINTERNE = "infoInterne";
	public static final String JSON_SERIALIZATION_KEY_LIEU = "lieu";
	public static final String JSON_SERIALIZATION_KEY_NATURE = "nature";
	public static final String JSON_SERIALIZATION_KEY_NUMERO = "numero";
	public static final String JSON_SERIALIZATION_KEY_READABLEDATE = "readableDate";
	public static final String JSON_SERIALIZATION_KEY_READABLEHEURE = "readableHeure";
	public static final String JSON_SERIALIZATION_KEY_TPGCONCERNE = "tpgConcerne";
	
	private String arret;
	private String consequence;	
	private Date date;
	private String readableDate;
	private Date dateExploitation;
	private Date heure;
	private String readableHeure;
	private int id;
	private String infoInterne;
	private String lieu;
	private String nature;
	private int numero;
	private int tpgConcerne;
	
	//cached message
	private String message;
	
	//formats for parsing the webservice's date and time
	private static SimpleDateFormat wsDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The Z pattern expects a numeric offset without a colon, such as +0100, which is why optHeure
	 * removes the colons from the offset before parsing.
	 */
	private static SimpleDateFormat wsHeureFormat = new SimpleDateFormat("HH:mm:ssZ");

	//Used for generating the readable date/heure 
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	private static final SimpleDateFormat heureFormat = new SimpleDateFormat("HH:mm");
	
	
	/**
	 * Creates a traffic information from a JSON object returned by the webservice.
	 */
	public static Perturbation createFromWsJSON(JSONObject jobj){
		// Uses the no-argument constructor, so any field not set below stays null or 0.
		Perturbation perturbation = new Perturbation();
		
		perturbation.arret = jobj.optString("arret");
		perturbation.consequence = jobj.optString("consequence");
		perturbation.date = optDate(jobj, "date");
		// Readable strings fall back to "" when the value is missing or unparsable, so getMessage
		// skips them.
		perturbation.readableDate = perturbation.date == null ? "" : Perturbation.dateFormat.format(perturbation.date);
		perturbation.dateExploitation = optDate(jobj, "dateExploitation");
		perturbation.heure = optHeure(jobj, "heure");
		perturbation.readableHeure = perturbation.heure == null ? "" : Perturbation.heureFormat.format(perturbation.heure);
		// optInt gives 0 when the key is missing or not numeric.
		perturbation.id = jobj.optInt("id");
		perturbation.infoInterne = jobj.optString("infoInterne");
		perturbation.lieu = jobj.optString("lieu");
		perturbation.nature = jobj.optString("nature");
		perturbation.numero = jobj.optInt("numero");
		perturbation.tpgConcerne = jobj.optInt("tpgConcerne");

		
		return perturbation;
	}
	
	/**
	 * Parse the date part of a value encoded as "dateString"T"timeString"
	 */
	private static Date optDate(JSONObject jobj, String key) {
		// A missing object, key or value gives null. Only the text before the first "T" is parsed,
		// and a value without "T" is parsed whole.
		if(null == jobj || null == key || null == jobj.opt(key)){
			return null;
		}
		String[] datetimeArray = jobj.optString(key).split("T");
		
        try {
        	return Perturbation.wsDateFormat.parse(datetimeArray[0]);
        } catch (ParseException e) {
            return null;
        }
	}

	/**
	 * Parse the time part (with its zone offset) of a value encoded as "dateString"T"timeString"
	 */
	private static Date optHeure(JSONObject jobj, String key) {
		if(null == jobj || null == jobj.opt(key)){
			return null;
		}
		String[] datetimeArray = jobj.optString(key).split("T");
		// Needs a time part of at least eight characters, the length of HH:mm:ss; otherwise the
		// result is null.
		if(datetimeArray.length < 2 || datetimeArray[1].length() < 8){
			return null;
		}
		// Despite its name, date holds the clock part. For a time part "08:30:00+01:00", date is
		// "08:30:00" and heure is "+0100", which are parsed together as "08:30:00+0100".
		String date = datetimeArray[1].substring(0, 8);
		String heure = datetimeArray[1].substring(8).replace(":", "");
		
        try {
               // The result carries only a time of day. heureFormat later renders it in the
               // device's default time zone, shifted from the parsed offset.
               return Perturbation.wsHeureFormat.parse(date + heure);
        } catch (ParseException e) {
            return null;
        }
	}

	public Perturbation() {
	}
	
	public Perturbation(JSONObject json) {
		JSONDeserialize(json);
	}
	
	/**
	 * Pieces appear in the order readableHeure, arret, lieu, nature, consequence, and null or
	 * empty ones are skipped. For example, "08:30", "", "A", "B", "" gives "08:30 - A - B".
	 */
	public String getMessage() {
		if(message == null) {
			StringBuilder s = new StringBuilder();
			append(s, readableHeure);
			append(s, arret);
			append(s, lieu);
			append(s, nature);
			append(s, consequence);
			message = s.toString();
		}
		return message;
	}
	
	private void append(StringBuilder s, String content) {
		if(content != null && content.length() > 0) {
			// The separator goes only between two non-empty pieces, never first or last.
			if(s.length() > 0) {
				s.append(" - "); //separator
			}
			s.append(content);
		}
	}

	/**
	 * @return the arret
	 */
	public String getArret() {
		return arret;
	}
	
	/**
	 * @return the consequence
	 */
	public String getConsequence() {
		return consequence;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @return the readableDate
	 */
	public String getReadableDate() {
		return readableDate;
	}

	/**
	 * @return the dateExploitation
	 */
	public Date getDateExploitation() {
		return dateExploitation;
	}

	/**
	 * @return the heure
	 */
	public Date getHeure() {
		return heure;
	}

	/**
	 * @return the readableHeure
	 */
	public String getReadableHeure() {
		return readableHeure;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the infoInterne
	 */
	public String getInfoInterne() {
		return infoInterne;
	}

	/**
	 * @return the lieu
	 */
	public String getLieu() {
		return lieu;
	}

	/**
	 * @return the nature
	 */
	public String getNature() {
		return nature;
	}

	/**
	 * @return the numero
	 */
	public int getNumero() {
		return numero;
	}

	/**
	 * @return the tpgConcerne
	 */
	public int getTpgConcerne() {
		return tpgConcerne;
	}

	@Override
	public void JSONDeserialize(JSONObject json) {
		// A null object leaves every field as it was.
		if(json == null) {
			return;
		}
		arret = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_ARRET);
		consequence = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_CONSEQUENCE);
		// Dates are read through JSONHelper, matching the encoding JSONSerialize writes with
		// getDateAsJSONString.
		date = JSONHelper.getDateFromJSON(json, JSON_SERIALIZATION_KEY_DATE);
		// Readable strings are read back as stored, not rebuilt from the dates.
		readableDate = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_READABLEDATE);
		dateExploitation = JSONHelper.getDateFromJSON(json, JSON_SERIALIZATION_KEY_DATEEXPLOITATION);
		heure = JSONHelper.getDateFromJSON(json, JSON_SERIALIZATION_KEY_HEURE);
		readableHeure = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_READABLEHEURE);
		id = JSONHelper.getInt(json, JSON_SERIALIZATION_KEY_ID);
		infoInterne = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_INFOINTERNE);
		lieu = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_LIEU);
		nature = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_NATURE);
		numero = JSONHelper.getInt(json, JSON_SERIALIZATION_KEY_NUMERO);
		tpgConcerne = JSONHelper.getInt(json, JSON_SERIALIZATION_KEY_TPGCONCERNE);
	}

	@Override
	public JSONObject JSONSerialize() {
		JSONObject json = new JSONObject();
		try {
			json.put(JSON_SERIALIZATION_KEY_ARRET, arret);
			json.put(JSON_SERIALIZATION_KEY_CONSEQUENCE, consequence);
			json.put(JSON_SERIALIZATION_KEY_DATE, JSONHelper.getDateAsJSONString(date));
			json.put(JSON_SERIALIZATION_KEY_READABLEDATE, readableDate);
			json.put(JSON_SERIALIZATION_KEY_DATEEXPLOITATION, JSONHelper.getDateAsJSONString(dateExploitation));
			json.put(JSON_SERIALIZATION_KEY_HEURE, JSONHelper.getDateAsJSONString(heure));
			json.put(JSON_SERIALIZATION_KEY_READABLEHEURE, readableHeure);
			json.put(JSON_SERIALIZATION_KEY_ID, id);
			json.put(JSON_SERIALIZATION_KEY_INFOINTERNE, infoInterne);
			json.put(JSON_SERIALIZATION_KEY_LIEU, lieu);
			json.put(JSON_SERIALIZATION_KEY_NATURE, nature);
			json.put(JSON_SERIALIZATION_KEY_NUMERO, numero);
			json.put(JSON_SERIALIZATION_KEY_TPGCONCERNE, tpgConcerne);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}


}
