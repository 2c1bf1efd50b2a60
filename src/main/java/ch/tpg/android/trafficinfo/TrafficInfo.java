/*
 * Turns one JSON traffic record into an entry that a list cell can show. The record holds a
 * Perturbation, whose date and time fields are parsed, and the affected lines, each reduced to a
 * LineTransporter. The constructor collects lines from a single "ligne" object and from a "lignes"
 * array. onLinesUpdated then copies that list into the array returned by getLineTransporters, and
 * merge does the same after adding another entry's lines without duplicates. If parsing throws,
 * the entry becomes the "no disturbances" marker. The int constructor builds such marker entries
 * directly.
 */
package ch.tpg.android.trafficinfo;

import android.annotation.SuppressLint;

import ch.tpg.android.ContentManager;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficInfo extends DataOrMessage implements Comparable<TrafficInfo>{

	/**
	 * Marker value for the entry meaning "no disturbances"; isNoDisturbance tests for it, and the
	 * activity creates one when the loader returns no list.
	 */
	public static final int SPECIAL_TRAFFIC_INFO_ID_NO_DISTURBACES = 0;
	public static final int SPECIAL_TRAFFIC_INFO_ID_NONE = -1;
	
	private ArrayList<Ligne> lignes;
	private Perturbation perturbation;
	private LineTransporter lineTransporters[];
	/**
	 * Stays NONE for entries parsed without error; set to the marker by the catch below or by the
	 * int constructor.
	 */
	private int specialID = SPECIAL_TRAFFIC_INFO_ID_NONE;
	
	
	public TrafficInfo(JSONObject data){
		try {
			// A missing or non-object "perturbation" throws here, so the catch turns the entry
			// into the no-disturbance marker.
			perturbation = new Perturbation(data.getJSONObject("perturbation"));
			lignes = new ArrayList<TrafficInfo.Ligne>();

			// Either key, both or neither may be present; with neither, the entry has an empty
			// line list.
			JSONObject ligne = data.optJSONObject("ligne");
			if (ligne != null)
				lignes.add(new Ligne(ligne));

			JSONArray jLignes = data.optJSONArray("lignes");
			if (jLignes != null) {
				for (int i = 0; i < jLignes.length(); i++) {
					lignes.add(new Ligne(jLignes.getJSONObject(i)));
				}
			}
			onLinesUpdated();

		} catch (JSONException e) {
			specialID = SPECIAL_TRAFFIC_INFO_ID_NO_DISTURBACES;
		}
	}
	
	private String infoMessage = null;
	/**
	 * Built once and cached. Null or empty parts are skipped, so with readableHeure "14:05", an
	 * empty arret and lieu "Gare", the message is "14:05 - Gare".
	 */
	public String getInfoMessage(){
		if(infoMessage == null){
			StringBuilder builder = new StringBuilder();
			append(builder, perturbation.readableHeure);
			append(builder,perturbation.arret);
			append(builder,perturbation.lieu);
			append(builder,perturbation.nature);
			append(builder,perturbation.consequence);
			infoMessage = builder.toString();
		}

		return infoMessage;
	}

	/**
	 * Checks if this object represents the "no disturbances" message
     */
	public boolean isNoDisturbance()
	{
		return specialID == SPECIAL_TRAFFIC_INFO_ID_NO_DISTURBACES;
	}

	private void append(StringBuilder builder, String message){
		if(message != null && message.length() > 0){
			if(builder.length() > 0) {
				builder.append(" - ");
			}
			builder.append(message);
		}
	}
	
	/**
	 * Builds an entry with no perturbation and no lines, used for marker cells.
	 */
	public TrafficInfo(int id){
		this.specialID = id;
	}
	
	@Override
	public int compareTo(TrafficInfo info) {
		try{
			Date d = perturbation.heure, other = info.perturbation.heure;
			// The operands are swapped so the newest sorts first: with this heure at 08:00 and the
			// other at 09:00, the result is positive and this entry comes after. A missing
			// perturbation or heure lands in the catch and counts as equal.
			return other.compareTo(d);	
		}catch(NullPointerException e){
			return 0;
		}
		
	}

	/**
	 * One affected line; equality and hash use only its LineTransporter, which is what lets
	 * addLineUnique drop duplicates whatever the display name.
	 */
	static class Ligne {
		public Ligne(JSONObject data) {
			nom = data.optString("nom");

			String mnemo = data.optString("mnemo");
			String mnemoCom = data.optString("mnemoCom");

			String transporter = data.optString("transporteur");

			if (transporter == null || transporter.length() == 0) {
				/*
					The transporter is missing, we try to retrieve
					it from the local dataset
				 */
				LineTransporter lt = ContentManager.getLineTransporterFromLineTech(mnemo);
				if (lt != null) {
					transporter = lt.getTransporter();
				}

				// If it's still null or empty, we put TPG as default
				if (transporter == null || transporter.length() == 0) {
					transporter = "tpg";
				}

			}

			lineTransporter = new LineTransporter(mnemoCom, mnemo, transporter);
		}

		public LineTransporter lineTransporter;
		public String nom;

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null || getClass() != obj.getClass()) return false;

			Ligne other = (Ligne) obj;

			// Compare only the line transporter, not the display name
			return lineTransporter.equals(other.lineTransporter);
		}

		@Override
		public int hashCode() {
			return this.lineTransporter.hashCode();
		}
	}

	@SuppressLint("SimpleDateFormat")
	static class Perturbation{
		/**
		 * The two web-service formats parse incoming values; the two final ones format parsed
		 * Dates for display.
		 */
		private static SimpleDateFormat wsDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		private static SimpleDateFormat wsHeureFormat = new SimpleDateFormat("HH:mm:ssZ");
		private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		private static final SimpleDateFormat heureFormat = new SimpleDateFormat("HH:mm");

		public Perturbation(JSONObject data){
			arret = data.optString("arret");
			consequence = data.optString("consequence");
			date = optDate(data,"date");
			// The readable strings stay null when a value is missing or unparseable, and append
			// then skips them.
			readableDate = date != null ? dateFormat.format(date) : null;
			dateExploitation = optDate(data,"dateExploitation");
			heure = optHeure(data,"heure");
			readableHeure = heure != null ? heureFormat.format(heure) : null;
			id = data.optInt("id");
			infoInterne = data.optString("infoInterne");
			lieu = data.optString("lieu");
			nature = data.optString("nature");
			numero = data.optInt("numero");
			tpgConcerne = data.optInt("tpgConcerne");

		}

		public String readableDate;
		public String readableHeure;
		public String arret;
		public String consequence;
		public Date date;
		public Date dateExploitation;
		public Date heure;
		public int id;
		public String infoInterne;
		public String lieu;
		public String nature;
		public int numero;
		public int tpgConcerne;

		private Date optDate(JSONObject data, String attribute){
			if(data != null && data.opt(attribute) != null){
				String structure = data.optString(attribute);
				// Only the part before "T" is parsed, so a full timestamp keeps just its
				// yyyy-MM-dd date; a parse failure gives null.
				structure = structure.split("T")[0];
				try{ return wsDateFormat.parse(structure);}
				catch(ParseException e){}
			}
			return null;
		}
		private Date optHeure(JSONObject data, String attribute){
			if(data != null && data.opt(attribute) != null){
				String structure = data.optString(attribute);
				String[] t = structure.split("T");
				// At least HH:mm:ss must follow the "T"; shorter or absent time parts give null.
				if(t.length < 2 || t[1].length() < 8) return null;
				String date = t[1].substring(0,8);
				String timezone = t[1].substring(8);
				// The offset's colon is dropped, so "10:15:00+01:00" becomes "10:15:00+0100", the
				// form the Z pattern accepts.
				timezone = timezone.replace(":","");
				try{ return wsHeureFormat.parse(date+timezone);}
				catch(ParseException e){}
			}
			return null;
		}
	}

	private void onLinesUpdated() {
		// Rebuilds the array from scratch in list order, so it has to run after every change to
		// lignes.
		lineTransporters = new LineTransporter[lignes.size()];
		int i = 0;
		for(Ligne ligne : lignes) {
			lineTransporters[i] = ligne.lineTransporter;
			i++;
		}
	}

	public LineTransporter[] getLineTransporters() {
		return lineTransporters;
	}

	public int getPerturbationID(){
		return perturbation != null ? perturbation.id : -1;
	}

	public boolean isSamePerturbation(TrafficInfo other){
		try{
			// A missing perturbation on either side throws here and yields false.
			return perturbation.id == other.perturbation.id;
		}catch(NullPointerException e){}
		return false;
	}

	/**
	 * Merge another traffic info with this one
	 * All the properties of this object are kept, only the lines are added to the list of affected lines
	 * @param other The other traffic info object
     */
	public void merge(TrafficInfo other) {
		// Marker entries from the int constructor have a null list and add nothing.
		if(other.lignes != null) {
			for (Ligne l : other.lignes) {
				addLineUnique(l);
			}
		}
	}

	/**
	 * If not already present, a new line is added to the list of impacted lines
	 * @param toAdd The line to add
     */
	private void addLineUnique(Ligne toAdd) {
		if(!lignes.contains(toAdd)) {
			lignes.add(toAdd);
		}

		onLinesUpdated();
	}
}
