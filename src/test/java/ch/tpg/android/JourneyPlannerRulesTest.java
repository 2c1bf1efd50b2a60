package ch.tpg.android;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ch.tpg.android.itineraire.ItineraireSearchActivity;
import ch.tpg.android.itineraire.selectLocation.ItineraireSelectLocationActivity;

import static ch.tpg.android.JourneyPlannerTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the rules and error paths the journey planner rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JourneyPlannerTest.Places.class)
public class JourneyPlannerRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        fresh(context);
    }

    @Test
    public void aMapPlaceWithoutAddressKeepsItsCoordinates() {
        ItineraireSearchActivity search = openSearch().get();
        ItineraireSelectLocationActivity picker = openPicker(search, R.id.itineraire_form_input_to);
        clickTab(picker, context.getString(R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_MAP));
        shadowOf(Looper.getMainLooper()).idle();
        picker.getGoogleMap().performMapLongClick(new LatLng(46.2, 6.14));
        TestServer.waitFor(() -> picker.findViewById(2006) != null && picker.findViewById(2006).isShown());
        assertTrue(texts(picker.findViewById(2006).getRootView()).contains(context.getString(R.string.DIRECTIONS_ITINERAIRE_MESSAGE_ADDRESS_NOT_FOUND)));
        picker.findViewById(2006).performClick();
        returnTo(search, picker);
        assertEquals("(46.2,6.14)", ((EditText) search.findViewById(R.id.itineraire_form_input_to)).getText().toString());
    }
}
