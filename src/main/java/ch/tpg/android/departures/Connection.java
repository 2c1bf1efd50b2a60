package ch.tpg.android.departures;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cette classe définit les conditions requises pour une connexion entre 2 lignes.<br>
 * Elle contient entre autre les lignes et le nom de la destination, ainsi que le code de l'arret et le nom de l'arret.
 *
 */
public class Connection extends Destination 
{
	private String codeArret;
	private String nomArret;	
	private String destinationMajuscule;
	
	/**
	 * -1 means the hash has not been computed yet. It is built on the first call and reused after
	 * that.
	 */
	private int hashcode = -1;
	
	
	/**
	 * Le constructeur de la classe.
	 * @param aCodeArret le code de l'arrêt
	 * @param aDestination la destination
	 * @param aDestinationMajuscule une description, possiblement en majuscules de la destination
	 * @param aLine l'alias de la ligne
	 * @param aLineTech l'identifiant technique de la ligne
	 * @param aTransporter le transporteur
	 * @param aNomArret le nom de l'arrêt
	 */
	public Connection(String aCodeArret, String aDestination, String aDestinationMajuscule, String aLine, String aLineTech, String aTransporter, String aNomArret) 
	{
		super(aDestination, aLine, aLineTech, aTransporter);
		codeArret = aCodeArret;
		destinationMajuscule = aDestinationMajuscule;
		nomArret = aNomArret;
	}
	
	public Connection(JSONObject aJSONConnection)
	{
		// optString yields an empty string for a missing key, so absent fields become "" rather
		// than null. The keys match those written by toJSON.
		this(aJSONConnection.optString("codeArret"), aJSONConnection.optString("destination"), aJSONConnection.optString("destinationMajuscule"), aJSONConnection.optString("ligne"), aJSONConnection.optString("ligneTech"), aJSONConnection.optString("transporteur"), aJSONConnection.optString("nomArret"));
	}
	
	/**
	 * Constructeur vide.
	 */
	public Connection()
	{
		super();
		
	}
	

	/**
	 * Convertit l'objet en JSONObject.
	 * @return le JSONObject correspondant à la connexion
	 */
	public JSONObject toJSON()
	{
		JSONObject lJSON = new JSONObject();
		
		try {
			// Uses the same keys the JSONObject constructor reads, so output can be parsed back. A
			// failure is only printed, and the object is returned as filled so far.
			lJSON.put("codeArret", codeArret);
			lJSON.put("destination", getDestination());
			lJSON.put("destinationMajuscule", destinationMajuscule);
			lJSON.put("ligne", getLigne().getLine());
			lJSON.put("ligneTech", getLigne().getLineTech());
			lJSON.put("transporteur", getLigne().getTransporter());
			lJSON.put("nomArret", nomArret);
		} catch (JSONException aE) {
			aE.printStackTrace();
		}
		
		return lJSON;
	}
	
	
	/**
	 * Getters division
	 */
	public String getCodeArret()
	{
		return codeArret;
	}
	
	public String getNonArret()
	{
		return nomArret;
	}
	
	public String getDestinationMajuscule()
	{
		return destinationMajuscule;
	}
	
	
	@Override
	public int hashCode() 
	{
		if(hashcode == -1)
		{	
			// Concatenates stop code, line name, transporter and destination. For example, "AB" + "12"
			// + "T" + "X" hashes the string "AB12TX".
			hashcode = (codeArret + getLigne().getLine() + getLigne().getTransporter() + getDestination()).hashCode();
		}
		
		return hashcode;
	}


	@Override
	public boolean equals(Object aObject)
	{
		if(this == aObject)
		{
			return true;
		}
		
		if(aObject == null)
		{
			return false;
		}
		
		if (!(aObject instanceof Connection) )
		{
			return false;
		}
		else
		{
			Connection lOtherConnection = (Connection)aObject;

			// Two connections are equal when destination, line (line name and transporter) and
			// stop code match. Stop name and the uppercase destination are ignored.
			if( ( (lOtherConnection.getDestination()).equals(getDestination()) ) && ( (lOtherConnection.getLigne()).equals(getLigne()) ) && ( (lOtherConnection.codeArret).equals(codeArret) ) )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
}
