/*
 * Builds one row of a Google itinerary for a single step, either a walk or a transit ride, from a
 * TrajetGoogle. create inflates the row layout, then initXml binds the child views, then init
 * fills them. That order must hold because init uses fields that only initXml sets. init picks a
 * row height and a set of visible children from two things: whether the step is on foot and
 * whether the compact form was asked for. It also builds a spoken description that it sets on the
 * row itself.
 */
package ch.tpg.android.itineraire.views.google;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.itineraire.data.google.AgenceGoogle;
import ch.tpg.android.itineraire.data.google.LineGoogle;
import ch.tpg.android.itineraire.data.google.TrajetGoogle;
import ch.tpg.android.itineraire.views.ItineraireTrajetSectionView;
import ch.tpg.android.lines.LineArrowView;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TalkBackHelper;

import java.util.ArrayList;

public class ItineraireRouteGoogleDetailsTrajet extends RelativeLayout {

	/**
	 * These heights go to the section view as its height; compact applies to both kinds of step,
	 * while walk and default apply only to the full form.
	 */
	public static final int HEIGHT_COMPACT = 60;
	public static final int HEIGHT_PIETON = 44;
	public static final int HEIGHT_DEFAULT = 110;
	public static final int HEIGHT_SUMMARY_COMPACT = 24; 
	
	public static ItineraireRouteGoogleDetailsTrajet create(Context context, TrajetGoogle trajet)
	{
		return create(context, trajet, false);
	}
	
	/**
	 * Use this rather than the constructors: they bind and fill nothing, so every child field
	 * would stay null.
	 */
	public static ItineraireRouteGoogleDetailsTrajet create(Context context, TrajetGoogle trajet, boolean bCompactHeight)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, and its root must be this class for the cast to
		// succeed.
		ItineraireRouteGoogleDetailsTrajet view = (ItineraireRouteGoogleDetailsTrajet) inflater.inflate(R.layout.itineraire_route_google_details_trajet, null);

		view.initXml();
		view.init(trajet,bCompactHeight);
		
		return view;
	}

	public void initXml()
	{
		itineraireRouteGoogleDetailsTrajetIconType = (ImageView) findViewById(R.id.itineraire_route_google_details_trajet_icon_type);
		itineraireRouteGoogleDetailsTrajetSectionView = (ItineraireTrajetSectionView) findViewById(R.id.itineraire_route_google_details_trajet_section_view);
		itineraireRouteGoogleDetailsTrajetLineView = (LinearLayout) findViewById(R.id.itineraire_route_google_details_trajet_line_view);
		itineraireRouteGoogleDetailsTrajetLineArrow = (LineArrowView) findViewById(R.id.itineraire_route_google_details_trajet_line_arrow);
		itineraireRouteGoogleDetailsTrajetLineArrow.init(.65);
		itineraireRouteGoogleDetailsTrajetDestination = (TextView) findViewById(R.id.itineraire_route_google_details_trajet_destination);
		itineraireRouteGoogleDetailsTrajetDuration = (TextView) findViewById(R.id.itineraire_route_google_details_trajet_duration); 
		itineraireRouteGoogleDetailsTrajetDetails = (TextView) findViewById(R.id.itineraire_route_google_details_trajet_details);
		itineraireRouteGoogleDetailsTrajetAgency = (TextView) findViewById(R.id.itineraire_route_google_details_trajet_agency);
		itineraireRouteGoogleDetailsTrajetLongName = (TextView) findViewById(R.id.ititneraire_route_google_destination_long_name);
		
		// Only these bound children are passed to the helper; the duration and long-name views are
		// not, and the row's own content description is set at the end of init.
		TalkBackHelper.preventDefault(itineraireRouteGoogleDetailsTrajetIconType);
		TalkBackHelper.preventDefault(itineraireRouteGoogleDetailsTrajetSectionView);
		TalkBackHelper.preventDefault(itineraireRouteGoogleDetailsTrajetLineView);
		TalkBackHelper.preventDefault(itineraireRouteGoogleDetailsTrajetLineArrow);
		TalkBackHelper.preventDefault(itineraireRouteGoogleDetailsTrajetDestination);
		TalkBackHelper.preventDefault(itineraireRouteGoogleDetailsTrajetDetails);
		TalkBackHelper.preventDefault(itineraireRouteGoogleDetailsTrajetAgency);
	}
	
	public ItineraireRouteGoogleDetailsTrajet(Context context) {
		super(context);
	}

	public ItineraireRouteGoogleDetailsTrajet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ItineraireRouteGoogleDetailsTrajet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init(TrajetGoogle trajet, boolean bCompactHeight)
	{
		LineColor color = trajet.getColor();
		int height;
		// The compact flag wins over the step type: a compact walk gets 60, not 44.
		if(bCompactHeight) {
			height = HEIGHT_COMPACT;
		} else {
			if(trajet.isPieton())
				height = HEIGHT_PIETON;
			else
				height = HEIGHT_DEFAULT;
		}
		Logger.debug("Trajet height: " + height);

		LineGoogle line = trajet.getLineGoogle();
		// Agencies stay null when the step has no line, and the description then leaves out agency
		// names.
		ArrayList<AgenceGoogle> agences = null;
		
		if(line != null)
			agences = line.getAgencies();
		
		String agences_string = null;
		
		if(agences != null)
		{
			for(AgenceGoogle agence : agences)
			{
				// Names are joined with single spaces; agencies "A" and "B" give "A B". The else
				// branch runs only for the first agency.
				if(agences_string != null)
					agences_string += " " + agence.getName();
				else{
					agences_string = agence.getName();
					
					if(!bCompactHeight)
					{
						agence.getUrl();
					}
				}
			}
		}
		StringBuilder contentDesc = new StringBuilder();

		// The agency text view is hidden for every step; the agency names reach only the spoken
		// description.
		itineraireRouteGoogleDetailsTrajetAgency.setVisibility(View.GONE);
		
		if(trajet.isPieton()){
			itineraireRouteGoogleDetailsTrajetIconType.setImageResource(R.drawable.itineraire_walk);
			itineraireRouteGoogleDetailsTrajetIconType.setVisibility(View.VISIBLE);
	
			itineraireRouteGoogleDetailsTrajetSectionView.init(height, 7, color, color, null);
			
			// Compact walking rows show the text instructions, while full rows show the distance
			// in the duration slot instead.
			if(bCompactHeight)
			{
				itineraireRouteGoogleDetailsTrajetDetails.setVisibility(View.VISIBLE);
				itineraireRouteGoogleDetailsTrajetDuration.setVisibility(View.GONE); 
			
				itineraireRouteGoogleDetailsTrajetDetails.setText(trajet.getHtmlInstructions());
			} else {
				itineraireRouteGoogleDetailsTrajetDetails.setVisibility(View.GONE);
				itineraireRouteGoogleDetailsTrajetDuration.setVisibility(View.VISIBLE);
				
				itineraireRouteGoogleDetailsTrajetDuration.setText(trajet.getDistance());
			}
			
			itineraireRouteGoogleDetailsTrajetLineArrow.setVisibility(View.GONE);
			itineraireRouteGoogleDetailsTrajetDestination.setVisibility(View.GONE);
			itineraireRouteGoogleDetailsTrajetLongName.setVisibility(View.GONE);
			itineraireRouteGoogleDetailsTrajetAgency.setVisibility(View.GONE);
			
			// Read aloud as the instructions followed by the distance, with each part ending in ".
			// ".
			contentDesc.append(trajet.getHtmlInstructions());
			contentDesc.append(". ");
			contentDesc.append(TalkBackHelper.getDistanceToSpeech(getContext(), trajet.getDistance()));
			contentDesc.append(". ");
			
		} else {
			// Each init call appends another icon to the line container; create calls init once
			// per inflated row.
			itineraireRouteGoogleDetailsTrajetLineView.addView(trajet.getIconView(getContext(), false));
			
			if(bCompactHeight)
			{
				itineraireRouteGoogleDetailsTrajetDetails.setVisibility(View.VISIBLE);
				itineraireRouteGoogleDetailsTrajetDuration.setVisibility(View.GONE); 
				
				itineraireRouteGoogleDetailsTrajetLineArrow.setVisibility(View.GONE);
				itineraireRouteGoogleDetailsTrajetDestination.setVisibility(View.GONE);
				itineraireRouteGoogleDetailsTrajetLongName.setVisibility(View.GONE);
				
				itineraireRouteGoogleDetailsTrajetDetails.setText(trajet.getHtmlInstructions());
			} else {
				itineraireRouteGoogleDetailsTrajetDetails.setVisibility(View.GONE);
				itineraireRouteGoogleDetailsTrajetLineArrow.setVisibility(View.VISIBLE);
				itineraireRouteGoogleDetailsTrajetDestination.setVisibility(View.VISIBLE);
				
				itineraireRouteGoogleDetailsTrajetLineArrow.setColor(trajet.getColor());
				itineraireRouteGoogleDetailsTrajetDestination.setText(trajet.getHeadsign());
				// This text is replaced a few lines below by the duration plus the stop count.
				itineraireRouteGoogleDetailsTrajetDuration.setText(trajet.getDuree());

				String duree = trajet.getDuree();
				
				// Example: duration "12 min" with 3 stops gives "12 min, 3 " plus the plural stops
				// label, and exactly 1 stop uses the singular label; with 0 stops the duration is
				// shown alone.
				if(trajet.getNumStops() > 0)
				{
					int nombre_trajets = R.string.DIRECTIONS_LABEL_STOPS;
					
					if(trajet.getNumStops() == 1)
						nombre_trajets = R.string.DIRECTIONS_LABEL_STOP;
					
					duree += ", " + trajet.getNumStops() + " " + getContext().getString(nombre_trajets);
				}

				itineraireRouteGoogleDetailsTrajetDuration.setText(duree);
				
				// Transit steps are expected to have a line, because it is dereferenced here and
				// for the vehicle icon without a null check.
				if(!trajet.getLineGoogle().isTPG())
				{
					itineraireRouteGoogleDetailsTrajetLongName.setVisibility(View.VISIBLE);
					itineraireRouteGoogleDetailsTrajetLongName.setText(trajet.getLineGoogle().getLongName());
				} else
					itineraireRouteGoogleDetailsTrajetLongName.setVisibility(View.GONE);
			}
			
			itineraireRouteGoogleDetailsTrajetIconType.setImageResource(trajet.getLineGoogle().getVehicle().getIconResource());
			itineraireRouteGoogleDetailsTrajetSectionView.init(height, 5, color, color, null);
	
			// Spoken order: take the line towards the headsign, then the route-duration label and
			// the duration as minutes, then any agency names.
			contentDesc.append(getContext().getString(R.string.KEY_VOICEOVER_RI_TAKE_LINE_TOWARDS, trajet.getLigne(), trajet.getHeadsign()));
			contentDesc.append(", ");
			contentDesc.append(getResources().getString(R.string.KEY_VOICEOVER_RI_ROUTE_DURATION));
			contentDesc.append(TalkBackHelper.getMinutesToSpeech(getContext(), trajet.getDuree()));
			contentDesc.append(". ");
					
			if(agences_string != null){
				contentDesc.append(agences_string);
				contentDesc.append(". ");
			}
		}
	
		// Set on the row itself so a screen reader reads the step as one item.
		setContentDescription(contentDesc.toString());
		
	}
	
	/**
	 * These stay null until initXml runs; create calls it right after inflation.
	 */
	private LinearLayout itineraireRouteGoogleDetailsTrajetLineView;
	private TextView itineraireRouteGoogleDetailsTrajetDestination;
	private TextView itineraireRouteGoogleDetailsTrajetDuration;
	private TextView itineraireRouteGoogleDetailsTrajetDetails;
	private TextView itineraireRouteGoogleDetailsTrajetAgency;
	private ImageView itineraireRouteGoogleDetailsTrajetIconType;
	private ItineraireTrajetSectionView itineraireRouteGoogleDetailsTrajetSectionView;
	private LineArrowView itineraireRouteGoogleDetailsTrajetLineArrow;
	private TextView itineraireRouteGoogleDetailsTrajetLongName;
}
