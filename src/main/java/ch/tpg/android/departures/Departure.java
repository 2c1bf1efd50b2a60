package ch.tpg.android.departures;

import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;

import java.util.ArrayList;

/**
 * Cette classe définit un horaire de départ.<br>
 * Voici quelques getters utiles:<br>
 * - {@link #getCourseRef()} -> {@link #courseRef}: le numéro de la course
 * <br>
 * - {@link #getArrivalDuration()} -> {@link #arrivalDuration}: le temps d'attente jusqu'à l'arrivée, sous la forme d'une chaine de caractère
<br>
 * - {@link #getHoraireRef()} -> {@link #horaireRef}: le code de l'horaire
<br>
 * - {@link #getDestination()} -> {@link #destination}: la destination de la ligne desservie
<br>
 * - {@link #getDestinationMaj()} -> {@link #destinationMaj}: une autre version de la destination
<br>
 * - {@link #getLine()} -> {@link #line}: la ligne
<br>
 * - {@link #isDeviatedForCurrentStop()}: indique si le véhicule est dévié pour l'arrêt en cours
<br>
 * - {@link #isDeviationsOnLine}: indique si des déviations sont signalées sur la ligne
<br>
 * - {@link #isUnreliable}: indique que l'horaire est estimé plutôt que réel.
 */
public class Departure extends DataOrMessage implements Comparable<Departure>
{
	private LineTransporter line;
	private String destination;
	private String destinationMaj;
	private String courseRef;
	private String horaireRef;
	private String arrivalDuration;
	private boolean unreliable;
	private boolean deviatedForCurrentStop;
	private String deviationsOnLine;
	private String caracteristique;
	private boolean perturbated;//is delayed
	/**
	 * Defaults to 0 until set, so departures without a wait value sort ahead of any with a
	 * positive wait.
	 */
	private int attenteMilli=0;
	private String heureArrivee;
	private String heureDepart;

	
	public Departure()
	{
		
	}
	
	public Departure(String aLine, String aLineTech, String aTransporter, String aDestination, String aDestinationMaj, String aCourseRef, boolean aUnreliable, String aArrivalDuration, String aHoraireRef, boolean aDeviatedForCurrentStop, String aDeviationsOnLine, String aCaracteristique, String aHeureArrivee, String aHeureDepart)
	{
		// Built from the three parts, so equality and ordering of the line follow
		// LineTransporter's rules.
		line = new LineTransporter(aLine, aLineTech, aTransporter);
		destination = aDestination;
		destinationMaj = aDestinationMaj;
		courseRef = aCourseRef;
		unreliable = aUnreliable;
		arrivalDuration = aArrivalDuration;
		// Goes through the setter so the same normalisation applies at construction.
		setHoraireRef(aHoraireRef);
		
		deviatedForCurrentStop = aDeviatedForCurrentStop;
		deviationsOnLine = aDeviationsOnLine;
		caracteristique = aCaracteristique;
		heureArrivee = aHeureArrivee;
		heureDepart = aHeureDepart;
	}
	
	public void setCaracteristique(String aCaracteristique)
	{
		caracteristique = aCaracteristique;
	}
	
	public String getCaracteristique()
	{
		return caracteristique;
	}
	
	public boolean isPMR()
	{
		// Substring test, so any characteristic text containing "PMR" counts.
		if(caracteristique != null && caracteristique.contains("PMR"))
			return true;
		else
			return false;
	}

	public LineTransporter getLine() 
	{
		return line;
	}

	public void setLine(LineTransporter aLine) 
	{
		this.line = aLine;
	}

	public String getDestination()
	{
		return destination;
	}

	public void setDestination(String aDestination) 
	{
		this.destination = aDestination;
	}

	public String getDestinationMaj() 
	{
		return destinationMaj;
	}

	public void setDestinationMaj(String aDestinationMaj) 
	{
		this.destinationMaj = aDestinationMaj;
	}

	public String getCourseRef() 
	{
		return courseRef;
	}

	public void setCourseRef(String aCourseRef)
	{
		this.courseRef = aCourseRef;
	}

	public boolean isUnreliable() 
	{
		return unreliable;
	}

	public void setIsUnreliable(boolean aUnreliable) 
	{
		this.unreliable = aUnreliable;
	}

	public String getArrivalDuration() 
	{
		return arrivalDuration;
	}

	public void setArrivalDuration(String aArrivalDuration) 
	{
		this.arrivalDuration = aArrivalDuration;
	}

	public String getHoraireRef()
	{
		return horaireRef;
	}

	/**
	 * Si une valeur non vide est fournie en paramètre, la valeur est retenue en tant que nouvelle valeur de {@link #horaireRef}, 
	 * en revanche si cette valeur est vide, null ou "null", {@link #horaireRef} est réinitialisé à null.
	 */
	public void setHoraireRef(String aHoraireRef) 
	{
		// Empty text and the literal text "null" become null. Callers can then test
		// getHoraireRef() == null to detect a departure without a schedule reference.
		if (aHoraireRef == null ||aHoraireRef.equals("") || aHoraireRef.equals("null"))
			this.horaireRef = null;
		else
			this.horaireRef = aHoraireRef;
	}

	public boolean isDeviatedForCurrentStop() 
	{
		return deviatedForCurrentStop;
	}

	public void setDeviatedForCurrentStop(boolean aDeviationCourse) 
	{
		this.deviatedForCurrentStop = aDeviationCourse;
	}

	/**
	 * Désigne l’évènement de perturbation se présentant sur la ligne de l’horaire. Par défaut, à false.
	 * @return true si des déviations sont renseignées pour la ligne. false dans le cas contraire.
	 */
	public boolean isDeviationsOnLine() 
	{
		// Any non-empty text counts as a deviation; its content is not inspected.
		return deviationsOnLine != null && deviationsOnLine.length() > 0;
	}

	public void setDeviationsOnLine(String aDeviationsOnLine) 
	{
		this.deviationsOnLine = aDeviationsOnLine;
	}
	
	public boolean isPerturbated() {
		return perturbated;
	}

	public void setPerturbated(boolean aPerturbated) {
		this.perturbated = aPerturbated;
	}
	
	public void setAttenteMilli(int aAttenteMilli){
		attenteMilli = aAttenteMilli;
	}
	
	public int getAttenteMilli(){
		return attenteMilli;
	}
	
	public String getHeureArrivee() {
		return heureArrivee;
	}
	
	public String getHeureDepart() {
		return heureDepart;
	}

	/**
	 * Indique si la ligne et la destination du départ figurent dans la liste de destinations passée en paramètre.
	 * @param aDestinationList la liste des destinations acceptées
	 * @return true si la liste est vide ou null, ou si elle contient la destination et la ligne du départ.
	 */
	public boolean isValidDeparture(ArrayList<Destination> aDestinationList)
	{
		// A null or empty list means no filter, so every departure is accepted.
		if(aDestinationList == null || aDestinationList.isEmpty())
		{
			return true;
		}
		else
		{
	        for(Destination lDestination : aDestinationList)
	        {
	            // Matches on line name plus transporter (via LineTransporter.equals) and the exact
	            // destination text. lineTech is not compared.
	            if(line.equals(lDestination.getLigne()) && this.destination.equals(lDestination.getDestination()))
	            {
	                return true;
	            }
	        }
	        
	        return false;
		}
	}
	
	@Override
	public String toString()
	{
		return line+ " -> "+destination+" "+arrivalDuration+"'";
	}

	/**
	 * Orders by waiting time in milliseconds first, then line, then destination, then horaireRef.
	 * For example, 60000 against 120000 gives a negative result, so the 60000 departure comes
	 * first.
	 */
	@Override
	public int compareTo(Departure aDeparture) {
		if (attenteMilli != aDeparture.attenteMilli) {
			return attenteMilli - aDeparture.attenteMilli;
		}
		if (!line.equals(aDeparture.line))
		{
			return line.compareTo(aDeparture.line); 
		}
		if(!destination.equals(aDeparture.destination))
		{
			return destination.compareTo(aDeparture.destination);
		}
		if (horaireRef == null || aDeparture.horaireRef == null)
		{
			return horaireRef == null ? (aDeparture.horaireRef == null ? 0 : -1) : 1;
		}
		return horaireRef.compareTo(aDeparture.horaireRef);

	}
	
	

}
