/*
 * Holds a set of string fields, a list of Trajet objects and an optional list of
 * VoyagePerturbation entries, and converts them to and from JSON. Data come either from the full
 * constructor or from JSONDeserialize, which reads each scalar key, then rebuilds the Trajet list,
 * then the disruptions from two separate arrays. The display helpers derive formatted times, a
 * duration and waiting minutes from the stored strings through ItineraireTools. getDepartureDate
 * reads tempsAttenteInitial as seconds counted from the current clock. JSONSerialize writes the
 * same keys back, but always puts disruptions under the parsed key, so a later read takes them
 * through the non-web-service path.
 */
package ch.tpg.android.itineraire.data;

import ch.tpg.android.itineraire.ItineraireTools;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;
import ch.tpg.android.utils.Logger;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Voyage extends DataOrMessage implements JSONSerializable {

    /**
     * These keys are shared by JSONDeserialize and JSONSerialize, so both methods must be changed
     * together or a round trip loses the value.
     */
    public static final String JSON_SERIALIZATION_KEY_HEUREDEMANDEE = "heureDemandee";
    public static final String JSON_SERIALIZATION_KEY_SENSRECHERCHE = "sensRecherche";
    public static final String JSON_SERIALIZATION_KEY_TEMPSTOTAL = "tempsTotal";
    public static final String JSON_SERIALIZATION_KEY_TEMPSTRAJETEFFECTIF = "tempsTrajetEffectif";
    public static final String JSON_SERIALIZATION_KEY_TEMPSATTENTEINITIAL = "tempsAttenteInitial";
    public static final String JSON_SERIALIZATION_KEY_HEUREDEPART = "heureDepart";
    public static final String JSON_SERIALIZATION_KEY_HEUREDEPARTEFFECTIVE= "heureDepartEffective";
    public static final String JSON_SERIALIZATION_KEY_HEUREARRIVEE = "heureArrivee";
    public static final String JSON_SERIALIZATION_KEY_NBCHANGEMENTS = "nbChangements";
    public static final String JSON_SERIALIZATION_KEY_POIDSTOTAL = "poidsTotal";
    public static final String JSON_SERIALIZATION_KEY_TRAJETS = "trajets";
    /**
     * Disruptions are read from two keys: "perturbation" is parsed as web-service input and
     * "perturbations_parsed" as this class's own output; JSONSerialize only writes the second.
     */
    public static final String JSON_SERIALIZATION_KEY_PERTURBATION_WS = "perturbation";
    public static final String JSON_SERIALIZATION_KEY_PERTURBATION_PARSED = "perturbations_parsed";

    /**
     * Neither serialized nor deserialized, so a JSON round trip resets it to false.
     */
    private boolean selected = false;
    /**
     * Every scalar is kept as a raw string; parsing happens only in the display helpers that read
     * it.
     */
    private String heureDemandee;
    private String sensRecherche;
    private String tempsTotal;
    private String tempsTrajetEffectif;
    private String tempsAttenteInitial;
    private String heureDepart;
    private String heureDepartEffective;
    private String heureArrivee;
    private String nbChangements;
    private String poidsTotal;
	private ArrayList<Trajet> trajets;

    /**
     * Stays null unless a non-empty disruption array was deserialized.
     */
    protected ArrayList<VoyagePerturbation> perturbations;


    /**
     * Leaves trajets null, so setTrajets must be called before getFirstTrajet or getLastTrajet,
     * which dereference the list.
     */
    public Voyage() {
    }

    /**
     * The trajets list is stored by reference, so later changes the caller makes to it are visible
     * here.
     */
    public Voyage(String heureDemandee, String sensRecherche, String tempsTotal, String tempsTrajetEffectif,
                  String tempsAttenteInitial, String heureDepart, String heureDepartEffective, String heureArrivee,
                  String nbChangements, String poidsTotal, ArrayList<Trajet> trajets) {
        this.heureDemandee = heureDemandee;
        this.sensRecherche = sensRecherche;
        this.tempsTotal = tempsTotal;
        this.tempsTrajetEffectif = tempsTrajetEffectif;
        this.tempsAttenteInitial = tempsAttenteInitial;
        this.heureDepart = heureDepart;
        this.heureDepartEffective = heureDepartEffective;
        this.heureArrivee = heureArrivee;
        this.nbChangements = nbChangements;
        this.poidsTotal = poidsTotal;
		this.trajets = trajets;
	}
	
	/**
	 * A null argument leaves every field at its default.
	 */
	public Voyage(JSONObject JSONSerializedObject) {
		JSONDeserialize(JSONSerializedObject);
	}

	public void initXml() {
	}


    /**
	 * @return the heureDemandee
	 */
	public String getHeureDemandee() {
		return heureDemandee;
	}

	/**
	 * @param heureDemandee the heureDemandee to set
	 */
	public void setHeureDemandee(String heureDemandee) {
		this.heureDemandee = heureDemandee;
	}

	/**
	 * @return the sensRecherche
	 */
	public String getSensRecherche() {
		return sensRecherche;
	}

	/**
	 * @param sensRecherche the sensRecherche to set
	 */
	public void setSensRecherche(String sensRecherche) {
		this.sensRecherche = sensRecherche;
	}

	/**
	 * @return the tempsTotal
	 */
	public String getTempsTotal() {
		return tempsTotal;
	}

	/**
	 * @param tempsTotal the tempsTotal to set
	 */
	public void setTempsTotal(String tempsTotal) {
		this.tempsTotal = tempsTotal;
	}

	/**
	 * @return the tempsTrajetEffectif
	 */
	public String getTempsTrajetEffectif() {
		return tempsTrajetEffectif;
	}

	/**
	 * @param tempsTrajetEffectif the tempsTrajetEffectif to set
	 */
	public void setTempsTrajetEffectif(String tempsTrajetEffectif) {
		this.tempsTrajetEffectif = tempsTrajetEffectif;
	}

	/**
	 * @return the tempsAttenteInitial
	 */
	public String getTempsAttenteInitial() {
		return tempsAttenteInitial;
	}

	/**
	 * @param tempsAttenteInitial the tempsAttenteInitial to set
	 */
	public void setTempsAttenteInitial(String tempsAttenteInitial) {
		this.tempsAttenteInitial = tempsAttenteInitial;
	}

	/**
	 * @return the heureDepart
	 */
	public String getHeureDepart() {
		return heureDepart;
	}

	/**
	 * @param heureDepart the heureDepart to set
	 */
	public void setHeureDepart(String heureDepart) {
		this.heureDepart = heureDepart;
	}

    public String getHeureDepartEffective() {
        return heureDepartEffective;
    }

    public void setHeureDepartEffective(String heureDepartEffectivee) {
        this.heureDepartEffective = heureDepartEffectivee;
    }

    /**
	 * @return the heureArrivee
	 */
	public String getHeureArrivee() {
		return heureArrivee;
	}

	/**
	 * @param heureArrivee the heureArrivee to set
	 */
	public void setHeureArrivee(String heureArrivee) {
		this.heureArrivee = heureArrivee;
	}

	/**
	 * @return the nbChangements
	 */
	public String getNbChangements() {
		return nbChangements;
	}

	/**
	 * @param nbChangements the nbChangements to set
	 */
	public void setNbChangements(String nbChangements) {
		this.nbChangements = nbChangements;
	}

	/**
	 * @return the poidsTotal
	 */
	public String getPoidsTotal() {
		return poidsTotal;
	}

	/**
	 * @param poidsTotal the poidsTotal to set
	 */
	public void setPoidsTotal(String poidsTotal) {
		this.poidsTotal = poidsTotal;
	}

	/**
	 * @return the trajets
	 */
	public ArrayList<Trajet> getTrajets() {
		return trajets;
	}

    /**
     * An empty list gives null rather than an exception; a null list is not checked.
     */
    public Trajet getFirstTrajet() {
        return (getTrajets().size()>0) ? getTrajets().get(0) :null;
    }

    /**
     * With three legs this returns the element at index 2; an empty list gives null.
     */
    public Trajet getLastTrajet() {
        return (getTrajets().size()>0) ? getTrajets().get(getTrajets().size()-1) :null;
    }

	/**
	 * @param trajets the trajets to set
	 */
	public void setTrajets(ArrayList<Trajet> trajets) {
		this.trajets = trajets;
	}

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<VoyagePerturbation> getPerturbations() {
        return perturbations;
    }

    /**
     * True only when the list exists and holds at least one entry.
     */
    public boolean hasPertubations() {
        return perturbations != null && !perturbations.isEmpty();
    }

    /**
     * Formats the effective departure time, not heureDepart.
     */
    public String getDepartureTime() {
        return ItineraireTools.getTimeStringSecondsRounded(this.heureDepartEffective);
    }

    public String getArrivalTime() {
        return ItineraireTools.getTimeStringSecondsRounded(this.heureArrivee);
    }

    /**
     * Shows "???" when tempsTotal is missing; otherwise the raw string is returned unchanged.
     */
    public String getDuration() {
        return (this.tempsTotal == null)?"???":this.tempsTotal;
    }

    public String getChanges() {
        return this.nbChangements;
    }

    /**
     * tempsAttenteInitial is treated as seconds here, as it is in getDepartureDate.
     */
    public String getInitialWaitingTime() {
        return ItineraireTools.getSecondsStringToMinutes(this.tempsAttenteInitial);
    }

    /**
     * Any negative helper result is shown as "-"; 5 gives "5'" and 0 gives "0'".
     */
    public String getWaitingTime() {
        int waitingTime= ItineraireTools.getMinutesFromNowUntilTime(this.heureDepartEffective);
        return (waitingTime>=0) ? waitingTime+"'" : "-";
    }

    /**
     * Based on the moment of the call plus the initial wait, not on heureDepartEffective: "120"
     * gives now plus 120000 ms.
     */
    public Date getDepartureDate() {
        long secondes = 0;
        try {
            // A null or non-numeric value throws NumberFormatException, which is swallowed so
            // secondes stays 0 and the date is simply now.
            secondes = Long.parseLong(this.tempsAttenteInitial);
        } catch (NumberFormatException e) {
        }
        return new Date((new Date().getTime())+(secondes*1000));
    }

    /**
     * Both dates are taken at call time, so near midnight a positive wait can move the departure
     * to the next day and return false.
     */
    public boolean isVoyageToday() {
        return ItineraireTools.isSameDay(new Date(), getDepartureDate());
    }

    @Override
    public void JSONDeserialize(JSONObject JSONSerializedObject) {

        // A null object leaves all existing fields untouched.
        if (JSONSerializedObject == null) return;

        heureDemandee = JSONHelper.getStringFromJSON(JSONSerializedObject, JSON_SERIALIZATION_KEY_HEUREDEMANDEE);
        sensRecherche = JSONHelper.getStringFromJSON(JSONSerializedObject, JSON_SERIALIZATION_KEY_SENSRECHERCHE);
        tempsTotal = JSONHelper.getStringFromJSON(JSONSerializedObject, JSON_SERIALIZATION_KEY_TEMPSTOTAL);
        tempsTrajetEffectif = JSONHelper.getStringFromJSON(JSONSerializedObject, JSON_SERIALIZATION_KEY_TEMPSTRAJETEFFECTIF);
        tempsAttenteInitial = JSONHelper.getStringFromJSON(JSONSerializedObject, JSON_SERIALIZATION_KEY_TEMPSATTENTEINITIAL);
        heureDepart = JSONHelper.getStringFromJSON(JSONSerializedObject, JSON_SERIALIZATION_KEY_HEUREDEPART);
        heureDepartEffective = JSONHelper.getStringFromJSON(JSONSerializedObject, JSON_SERIALIZATION_KEY_HEUREDEPARTEFFECTIVE);
        heureArrivee = JSONHelper.getStringFromJSON(JSONSerializedObject, JSON_SERIALIZATION_KEY_HEUREARRIVEE);
        nbChangements = JSONHelper.getStringFromJSON(JSONSerializedObject, JSON_SERIALIZATION_KEY_NBCHANGEMENTS);
        poidsTotal = JSONHelper.getStringFromJSON(JSONSerializedObject, JSON_SERIALIZATION_KEY_POIDSTOTAL);
        // Each of these calls only replaces its list when its array is present, so missing keys
        // keep any earlier values.
        JSONDeserializeTrajets(JSONHelper.getJSONarrayFromJSONObject(JSONSerializedObject, JSON_SERIALIZATION_KEY_TRAJETS));
        // Web-service disruptions are read first; if the parsed array is also present and
        // non-empty, it replaces them, because each call assigns the whole list.
        JSONDeserializePerturbations(JSONHelper.getJSONarrayFromJSONObject(JSONSerializedObject,JSON_SERIALIZATION_KEY_PERTURBATION_WS),true);
        JSONDeserializePerturbations(JSONHelper.getJSONarrayFromJSONObject(JSONSerializedObject,JSON_SERIALIZATION_KEY_PERTURBATION_PARSED),false);

    }

    protected void JSONDeserializeTrajets(JSONArray trajets) {
        // A missing array keeps the current trajets, which is null for a newly built object.
        if (trajets == null) {return;}

        ArrayList<Trajet> tmp = new ArrayList<Trajet>();
        // A bad element ends the loop, but the elements read before it are kept.
        try {
            for (int i = 0; i<trajets.length(); i++) {
                tmp.add(new Trajet(trajets.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Assigned even after an exception, so the list may be partial.
        this.trajets = tmp;
        Logger.debug("Voyage trajets: "+this.trajets.size());
    }

    protected void JSONDeserializePerturbations(JSONArray perturbations, boolean fromWebService) {
        // A missing or empty array returns early, so an empty array never clears an earlier list.
        if (perturbations == null || perturbations.length() <= 0) return;

        ArrayList<VoyagePerturbation> tmp = new ArrayList<VoyagePerturbation>();
        try {
            for (int i = 0; i<perturbations.length(); i++) {
                tmp.add(new VoyagePerturbation(perturbations.getJSONObject(i), fromWebService));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.perturbations = tmp;
    }

    /**
     * With org.json, putting a null value removes the key, so fields that are null are simply
     * absent from the output.
     */
    @Override
    public JSONObject JSONSerialize() {
        JSONObject serializedObject = new JSONObject();

        try {
            serializedObject.put(JSON_SERIALIZATION_KEY_HEUREDEMANDEE, heureDemandee);
            serializedObject.put(JSON_SERIALIZATION_KEY_SENSRECHERCHE, sensRecherche);
            serializedObject.put(JSON_SERIALIZATION_KEY_TEMPSTOTAL, tempsTotal);
            serializedObject.put(JSON_SERIALIZATION_KEY_TEMPSTRAJETEFFECTIF, tempsTrajetEffectif);
            serializedObject.put(JSON_SERIALIZATION_KEY_TEMPSATTENTEINITIAL, tempsAttenteInitial);
            serializedObject.put(JSON_SERIALIZATION_KEY_HEUREDEPART, heureDepart);
            serializedObject.put(JSON_SERIALIZATION_KEY_HEUREDEPARTEFFECTIVE, heureDepartEffective);
            serializedObject.put(JSON_SERIALIZATION_KEY_HEUREARRIVEE, heureArrivee);
            serializedObject.put(JSON_SERIALIZATION_KEY_NBCHANGEMENTS, nbChangements);
            serializedObject.put(JSON_SERIALIZATION_KEY_POIDSTOTAL, poidsTotal);

            // A null trajets list omits the key entirely instead of writing an empty array.
            if (trajets != null) {
                JSONArray trajetsJSON = new JSONArray();
                for (Trajet trajet : trajets) {
                    trajetsJSON.put(trajet.JSONSerialize());
                }
                serializedObject.put(JSON_SERIALIZATION_KEY_TRAJETS, trajetsJSON);
            }

            if (perturbations != null) {
                JSONArray perturbationsJSON = new JSONArray();
                for (VoyagePerturbation perturbation : perturbations) {
                    perturbationsJSON.put(perturbation.JSONSerialize());
                }
                // Stored under the parsed key so that JSONDeserialize later reads these entries
                // with fromWebService false.
                serializedObject.put(JSON_SERIALIZATION_KEY_PERTURBATION_PARSED, perturbationsJSON);
            }


        } catch (JSONException e) {
            Logger.error("JSONSerialize Exception: ", e);
        }

        return serializedObject;
    }
}
