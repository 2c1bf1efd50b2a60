/*
 * A collapsible row for one segment in the route details activity. When collapsed, it shows either
 * a walking icon or the line icon with an arrow, plus the destination and a section graphic.
 * Tapping toggles it: the first expansion builds one row per stop, and later toggles only show or
 * hide that container. `create` has to bind the views, then set `trajet`, then call `init`,
 * because `init` reads both the fields and `trajet`. Every toggle redraws the section graphic and
 * calls `update()` on the activity.
 */
package ch.tpg.android.itineraire.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.tpg.android.MainActivity;
import ch.tpg.android.R;
import ch.tpg.android.itineraire.ItineraireRouteDetailsActivity;
import ch.tpg.android.itineraire.data.Arret;
import ch.tpg.android.itineraire.data.Trajet;
import ch.tpg.android.itineraire.data.google.LineGoogle;
import ch.tpg.android.itineraire.data.google.TrajetGoogle;
import ch.tpg.android.lines.LineArrowView;
import ch.tpg.android.utils.Logger;

import java.util.ArrayList;

public class ItineraireRouteExpandableTrajet extends RelativeLayout {

	/**
	 * Height of one stop row in dp. It is converted to pixels for the row layout and also passed
	 * unconverted to the stop's section view.
	 */
	private static final int				ARRET_HEIGHT 					= 30;
	
	/**
	 * Set in `init` before the first `updateSectionView`, which calls `update()` on it.
	 */
	private ItineraireRouteDetailsActivity 	context;
	private Trajet							trajet							= null;
	private boolean							isExpanded 						= false;
	
	private ItineraireTrajetSectionView		sectionView;
	private LinearLayout 					linesView;
	private LineArrowView 					arrowView;
	private ImageView 						iconWalk;
	private TextView 						label;
	private ImageView 						iconExpand;
	private LinearLayout 					expandedContainer;
	/**
	 * Stays null until the first expansion, so it doubles as the "stops already built" flag
	 * checked by `initExpanded`.
	 */
	private ArrayList<View>					sectionViews;
	
	
	public static ItineraireRouteExpandableTrajet create(ItineraireRouteDetailsActivity context, Trajet trajet) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ItineraireRouteExpandableTrajet v = (ItineraireRouteExpandableTrajet)inflater.inflate(R.layout.itineraire_route_expandable_trajet, null);
		v.initXml();
		v.trajet = trajet;
		v.init(context);
		return v;
	}
	
	public void initXml() {
		sectionView 										= 				(ItineraireTrajetSectionView)				findViewById(R.id.itineraire_route_expandable_trajet_section_view);
		linesView 											=               (LinearLayout)                              findViewById(R.id.itineraire_route_expandable_trajet_line_view);
		arrowView 											= 				(LineArrowView) 							findViewById(R.id.itineraire_route_expandable_trajet_line_arrow);
		arrowView.init(0.5);
		iconWalk 											= 				(ImageView) 								findViewById(R.id.itineraire_route_expandable_trajet_icon_walk);
		label												= 				(TextView) 									findViewById(R.id.itineraire_route_expandable_trajet_name);
		iconExpand 											= 				(ImageView) 								findViewById(R.id.itineraire_route_expandable_trajet_icon_expand);
		expandedContainer 									= 				(LinearLayout) 								findViewById(R.id.itineraire_route_expandable_trajet_expanded_container);
	}
	
	public ItineraireRouteExpandableTrajet(Context context) {
		super(context);
	}

	public ItineraireRouteExpandableTrajet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItineraireRouteExpandableTrajet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// Private
	private void init(ItineraireRouteDetailsActivity context) {
		this.context = context;
		
		// The whole row is the click target, not just the expand icon.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleExpanded();
			}
		});
        // Walking segments hide the line icon and the arrow but keep their space (`INVISIBLE`), so
        // the label lines up with line segments.
        if(trajet.isPieton()) {
            iconWalk.setVisibility(VISIBLE);
            linesView.setVisibility(INVISIBLE);
            arrowView.setVisibility(INVISIBLE);
        }
        else {
            iconWalk.setVisibility(INVISIBLE);
            linesView.setVisibility(VISIBLE);
            arrowView.setVisibility(VISIBLE);

            Logger.debug("SET LIGNE: "+trajet.getLigne());
            linesView.addView(trajet.getIconView(getContext(),false));

            // Non-Google segments always count as TPG. A Google segment counts only if it has a
            // line and that line reports `isTPG`. Only a TPG segment shows the arrow, in the
            // segment's color; for a Google segment with no line, `isTPG` is false and the arrow
            // is hidden.
            LineGoogle lineGoogle = (trajet instanceof TrajetGoogle) ? ((TrajetGoogle)trajet).getLineGoogle() : null;
            boolean isTPG = !(trajet instanceof TrajetGoogle) || lineGoogle != null && lineGoogle.isTPG();
            if(isTPG) {
                arrowView.setColor(trajet.getColor());
                arrowView.setVisibility(VISIBLE);
            }
            else {
                arrowView.setVisibility(INVISIBLE);
            }
        }
        label.setText(trajet.getDestination());
		
		// The first draw happens with `isExpanded` still false, so the row starts collapsed.
		updateSectionView();
	}
	
	/**
	 * The stop rows must exist before the flag flips, so that the first expansion shows a filled
	 * container.
	 */
	private void toggleExpanded() {
		Logger.debug("Toggle Expand.. ");
		initExpanded();
		isExpanded = !isExpanded;
		updateSectionView();
	}
	
	/**
	 * Derives everything visible from `isExpanded` and `trajet.isPieton()`. `GONE` removes the
	 * stop list from the layout when collapsed, and the section type and the disclosure arrow
	 * change with both values.
	 */
	private void updateSectionView() {
		expandedContainer.setVisibility(isExpanded?VISIBLE:GONE);	
		int type;
		// Section types differ for pedestrian and line segments
		if(isExpanded) {
			iconExpand.setImageResource(R.drawable.disclosure_indicator_up);
			type = trajet.isPieton()?7:5;	
		}
		else {
			iconExpand.setImageResource(R.drawable.disclosure_indicator_down);
			type =  trajet.isPieton()?6:3;
		}

		// The two null arguments are passed on to `init` unchanged.
		sectionView.init(type, trajet.getColor(), null,null);
		super.invalidate();
		context.update();
	}
	
	/**
	 * Runs its loop only once per instance; later calls return at the null check.
	 */
	private void initExpanded() {
		if(sectionViews != null) {
			return;
		}
		
		float density = MainActivity.getDensity(getContext());

		// The cast truncates. For example, density 1.5 gives 45 px and density 2.0 gives 60 px per
		// stop row.
		int objHeight = (int)(ARRET_HEIGHT*density);
		
		// A segment with no stops adds no rows, so expanding shows an empty container.
		sectionViews = new ArrayList<View>(trajet.getEtapes().size());
		
		for(Arret arret : trajet.getEtapes()) {
			LinearLayout layout = new LinearLayout(getContext());
			LinearLayout.LayoutParams params 	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, objHeight);		
			params.gravity 						= Gravity.CENTER_VERTICAL;
			
			layout.setLayoutParams(params);
			
			ItineraireTrajetSectionView section = new ItineraireTrajetSectionView(getContext());
			section.setBackgroundResource(android.R.color.transparent);

			// Walking segments use section type 7 and line segments type 4, in the segment's
			// color.
			section.init(ARRET_HEIGHT, (trajet.isPieton())?7:4,	trajet.getColor(), null, null);
			layout.addView(section);
			
			TextView textView = new TextView(getContext());
			textView.setBackgroundResource(android.R.color.transparent);
			textView.setText(arret.getNom());
			textView.setHeight(objHeight);
			// The 5 dp left padding is converted with the same density and truncated the same way.
			textView.setPadding((int)(5*density), 0, 0, 0);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			
			layout.addView(textView);
			expandedContainer.addView(layout);
			
			// The rows are both added to the container and kept in this list; the list's existence
			// is what stops a second build.
			sectionViews.add(layout);
		}
	}
}
