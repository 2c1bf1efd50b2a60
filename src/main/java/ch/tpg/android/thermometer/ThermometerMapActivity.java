/*
 * Shows on a map the physical stops of one journey, loaded from the transporter and schedule
 * reference passed in the launching intent. onCreate reads those extras and sets up empty overlays
 * and a line-and-destination title, and loadData then starts the loader. onSuccess puts greyed
 * stops on grey pins and the rest on orange pins, then centres the camera on the first orange stop
 * that has a position. The callbacks keep the last loaded list in phyStops and are destroyed in
 * onDestroy.
 */
package ch.tpg.android.thermometer;

import android.os.Bundle;
import android.support.v4.content.Loader;

import ch.tpg.android.R;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.lines.LineDestinationTitleView;
import ch.tpg.android.stopslist.PhysicalStop;
import ch.tpg.android.templateactivities.maps.LoadableMapWithAllStopActivity;
import ch.tpg.android.templateactivities.maps.StopsOverlay;
import ch.tpg.android.utils.TalkBackHelper;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.ThermometerPhysicalStopsLoader;

import com.google.android.gms.maps.CameraUpdateFactory;

import java.util.ArrayList;

public class ThermometerMapActivity extends LoadableMapWithAllStopActivity<PhysicalStop> {

    /**
     * Intent extra keys read in onCreate; the line extra must be present and hold a
     * LineTransporter, since its transporter is read at once.
     */
    public static final String INTENT_KEY_DEPARTURE_LINE = "departureLine";
    public static final String INTENT_KEY_DEPARTURE_DESTINATION = "departureDestination";
    public static final String INTENT_KEY_DEPARTURE_HORAIREREF = "departureHoraireRef";

    /**
     * Last non-null result, kept so that a null result redraws the previous stops.
     */
    private ArrayList<PhysicalStop> phyStops;
    private LineTransporter departureLine;
    private String departureTransporter, departureDestination, departureHoraireRef;

    private StopsOverlay previousStopsOverlay, nextStopsOverlay;

    /**
     * Loader callbacks shared by loadData and onDestroy; the loader they build reads
     * departureTransporter and departureHoraireRef, so both must be set before loading starts.
     */
    private AbstractArrayListLoaderCallbacks<PhysicalStop> thermometerPhysicalStopsCallbacks = new AbstractArrayListLoaderCallbacks<PhysicalStop>() {

        @Override
        public Loader<DatedArrayList<PhysicalStop>> buildLoader(int id, Bundle args) {
            return new ThermometerPhysicalStopsLoader(ThermometerMapActivity.this, departureTransporter, departureHoraireRef);
        }

        @Override
        public void onSuccess(DatedArrayList<PhysicalStop> result) {
            // A null result keeps the stops already loaded. A non-null result replaces them.
            if (result != null) {
                phyStops = result;
            }

            // Greyed stops go to the grey-pin overlay and all others to the orange-pin overlay,
            // each keeping list order.
            ArrayList<PhysicalStop> greyStops = new ArrayList<PhysicalStop>();
            ArrayList<PhysicalStop> orangeStops = new ArrayList<PhysicalStop>();
            PhysicalStop firstStop = null;
            // In list order, the first stop that is not greyed and has a position becomes the
            // camera target.
            for (PhysicalStop pStop : phyStops) {
                if (pStop.shouldShowGreyout()) {
                    greyStops.add(pStop);
                } else {
                    if (firstStop == null && pStop.getLatLng() != null) {
                        firstStop = pStop;
                    }
                    orangeStops.add(pStop);
                }
            }

            // New overlay objects are built for every result, so pins from an earlier load are not
            // added to them.
            previousStopsOverlay = new StopsOverlay(ThermometerMapActivity.this, R.drawable.map_pin_grey);
            nextStopsOverlay = new StopsOverlay(ThermometerMapActivity.this, R.drawable.map_pin_orange);
            previousStopsOverlay.addAll(greyStops);
            nextStopsOverlay.addAll(orangeStops);

            // The camera moves only when the map exists and some orange stop has a position,
            // zooming to level 14 on that stop.
            if (firstStop != null && getGoogleMap() != null) {
                getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(firstStop.getLatLng(), 14));
            }

            // Layers are added under fixed names, the same two names on every result.
            addOverlayLayer("previousStops", previousStopsOverlay);
            addOverlayLayer("nextStops", nextStopsOverlay);
            refreshOverlay();

            // The loading indicator is hidden only after the overlays have been added and
            // refreshed.
            hideLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the fields are already filled if the base
        // class calls loadData or the title methods during its own onCreate.
        Bundle extras = getIntent().getExtras();
        departureLine = (LineTransporter) extras.getSerializable(INTENT_KEY_DEPARTURE_LINE);
        departureTransporter = departureLine.getTransporter();
        departureDestination = extras.getString(INTENT_KEY_DEPARTURE_DESTINATION);
        departureHoraireRef = extras.getString(INTENT_KEY_DEPARTURE_HORAIREREF);

        super.onCreate(savedInstanceState);

        // Empty overlays keep both fields non-null before the first result arrives.
        previousStopsOverlay = new StopsOverlay(this, R.drawable.map_pin_grey);
        nextStopsOverlay = new StopsOverlay(this, R.drawable.map_pin_orange);

        LineDestinationTitleView ldtitleView = new LineDestinationTitleView(this, departureLine, departureDestination);

        // The custom title view replaces the default title text.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(ldtitleView);
    }

    @Override
    protected void onDestroy() {
        // The callbacks are destroyed before the base class tears down the activity.
        thermometerPhysicalStopsCallbacks.destroy();

        super.onDestroy();
    }

    @Override
    protected void loadData() {
        // Loader id 0 with no arguments; everything the loader needs comes from the activity
        // fields.
        AbstractArrayListLoaderCallbacks.initLoader(0, null, thermometerPhysicalStopsCallbacks);
    }

    @Override
    public String getActivityTitle() {
        return departureDestination;
    }

    @Override
    public String getTitleDescription() {
        // The spoken title combines the line from departureLine with the destination extra.
        return TalkBackHelper.getLineDestinationToText(ThermometerMapActivity.this, departureLine.getLine(), departureDestination);
    }
}
