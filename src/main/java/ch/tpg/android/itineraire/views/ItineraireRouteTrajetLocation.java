/*
 * Builds one stop row of an itinerary. The static factory inflates the row layout, caches its
 * child views, then takes the leg arriving at this place and the leg leaving it. update works out
 * from which legs are present which time labels, place name and colors to show. It passes a
 * section type to the embedded ItineraireTrajetSectionView, which draws the timeline marker. The
 * child views must be cached before the legs are set, because update writes to them straight away.
 */
package ch.tpg.android.itineraire.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.itineraire.ItineraireTools;
import ch.tpg.android.itineraire.data.Trajet;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.utils.Logger;

public class ItineraireRouteTrajetLocation extends RelativeLayout {

    public static final int TRAJET_POSITION_START = 0;
    public static final int TRAJET_POSITION_INTERMEDIATE = 1;
    public static final int TRAJET_POSITION_END = 2;

    private Trajet trajetArrival, trajetDeparture, trajetSingle;

    private ItineraireTrajetSectionView sectionView;
    private ItineraireRouteTrajetLocationBackgroundView backgroundView;
    private TextView labelTimeArrival, labelTimeDeparture, labelTimeCenter, labelLocation;


    /**
     * Either leg may be null. Arrival only gives an END marker, departure only a START marker,
     * both give an INTERMEDIATE marker, and neither gives an empty marker. The layout is inflated
     * without a parent.
     */
    public static ItineraireRouteTrajetLocation create(Context context, Trajet trajetArrival, Trajet trajetDeparture, int type) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ItineraireRouteTrajetLocation view = (ItineraireRouteTrajetLocation) inflater.inflate(R.layout.itineraire_route_trajet_location, null);

        view.initXml(type);
        view.setTrajets(trajetArrival, trajetDeparture);
        
        return view;
    }

    public ItineraireRouteTrajetLocation(Context context) {
        super(context);
    }

    public ItineraireRouteTrajetLocation(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ItineraireRouteTrajetLocation(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void initXml(int type) {

        this.sectionView     = (ItineraireTrajetSectionView) findViewById(R.id.itineraire_route_trajet_location_section_view);
        this.labelTimeArrival = (TextView) findViewById(R.id.itineraire_route_trajet_location_time_arrival);
        this.labelTimeCenter = (TextView) findViewById(R.id.itineraire_route_trajet_location_time_center);
        this.labelTimeDeparture = (TextView) findViewById(R.id.itineraire_route_trajet_location_time_departure);
        this.labelLocation  = (TextView) findViewById(R.id.itineraire_text_name);


    }

    /**
     * trajetSingle is set only when exactly one leg is non-null, and it is that same object. This
     * lets update tell arrival from departure by reference.
     */
    private void setTrajets(Trajet trajetArrival, Trajet trajetDeparture) {

        this.trajetArrival = trajetArrival;
        this.trajetDeparture = trajetDeparture;

        if (this.trajetArrival == null || this.trajetDeparture == null) {

            if (this.trajetArrival != null || this.trajetDeparture != null) {
                this.trajetSingle = (this.trajetArrival != null) ? this.trajetArrival : this.trajetDeparture;
            }
        }

        update();
    }

    private void update() {

        // START is the default because the departure-only branch never assigns type. Each color
        // stays null on the side the chosen section type does not draw.
        int                     type = ItineraireTrajetSectionView.ITINERAIRE_TRAJECT_SECTION_START;
        LineColor color1, color2;
        
        color1 = color2 = null;

        if (this.trajetSingle != null) {

            Logger.debug("TrajetLocation: " + this.trajetSingle.JSONSerialize().toString());

            this.labelTimeCenter.setVisibility(View.VISIBLE);
            this.labelTimeArrival.setVisibility(View.INVISIBLE);
            this.labelTimeDeparture.setVisibility(View.INVISIBLE);

            // Reference comparison, true only when the single leg came in as the arrival. The row
            // then shows when that leg arrives and where it ends. Otherwise it shows when the
            // departure leg leaves and where it starts.
            if (this.trajetSingle == this.trajetArrival) {
                this.labelTimeCenter.setText(ItineraireTools.getTimeStringSecondsRounded(this.trajetSingle.getHeureArrivee()));
                this.labelLocation.setText(this.trajetSingle.getEndLocation());
                type = ItineraireTrajetSectionView.ITINERAIRE_TRAJECT_SECTION_END;
                color1 = this.trajetArrival.getColor();
            } else {
                this.labelTimeCenter.setText(ItineraireTools.getTimeStringSecondsRounded(this.trajetSingle.getHeureDepart()));
                this.labelLocation.setText(this.trajetSingle.getStartLocation());
                color2 = this.trajetDeparture.getColor();
            }
        } else if (this.trajetArrival == null && this.trajetDeparture == null) {
            this.labelTimeCenter.setVisibility(View.INVISIBLE);
            this.labelTimeArrival.setVisibility(View.INVISIBLE);
            this.labelTimeDeparture.setVisibility(View.INVISIBLE);
            // -1 matches no section type, so the section view builds no path and draws nothing.
            type = -1;
        } else {
            
            this.labelTimeCenter.setVisibility(View.INVISIBLE);
            this.labelTimeArrival.setVisibility(View.VISIBLE);
            this.labelTimeDeparture.setVisibility(View.VISIBLE);
            
            this.labelTimeArrival.setText(ItineraireTools.getTimeStringSecondsRounded(this.trajetArrival.getHeureArrivee()));
            this.labelTimeDeparture.setText(ItineraireTools.getTimeStringSecondsRounded(this.trajetDeparture.getHeureDepart()));
            // With both legs, the place name comes from the departing leg's start. The side labels
            // show the incoming leg's arrival time and the outgoing leg's departure time.
            this.labelLocation.setText(this.trajetDeparture.getStartLocation());

            type = ItineraireTrajetSectionView.ITINERAIRE_TRAJECT_SECTION_INTERMEDIATE;
            color1 = this.trajetArrival.getColor();
            color2 = this.trajetDeparture.getColor();            
        }

        Logger.debug("TRAJET LOCATION: " + labelLocation.getText().toString());
        // Uses the section view's default height. No intermediate color is passed, and none of the
        // section types chosen above draws an intermediate circle.
        this.sectionView.init(type, color1, color2, null);
    }
}
