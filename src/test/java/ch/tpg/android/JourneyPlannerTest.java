package ch.tpg.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.telephony.TelephonyManager;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.github.ysamlan.horizontalpager.HorizontalPager;
import com.google.android.gms.maps.model.LatLng;

import ch.tpg.android.favorites.Favorite;
import ch.tpg.android.favorites.FavoritesManager;
import ch.tpg.android.itineraire.ItineraireDataManager;
import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.itineraire.data.ItineraireSavedItem;

import ch.tpg.android.favorites.FavoritesListActivity;
import ch.tpg.android.itineraire.ItineraireRouteDetailsActivity;
import ch.tpg.android.itineraire.ItineraireRoutesActivity;
import ch.tpg.android.itineraire.ItineraireSearchActivity;
import ch.tpg.android.itineraire.views.CompactRouteView;
import ch.tpg.android.itineraire.views.ItineraireRouteTrajetCompactLocation;
import ch.tpg.android.sms.SMSTicketActivity;
import ch.tpg.android.trafficinfo.TrafficInfoActivity;
import ch.tpg.android.itineraire.options.ItineraireOptionsActivity;
import ch.tpg.android.itineraire.options.ItineraireOptionsManager;
import ch.tpg.android.itineraire.selectLocation.ItineraireSelectLocationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the journey planner, from the main menu to the route details, and its saved places. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JourneyPlannerTest.Places.class)
public class JourneyPlannerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        fresh(context);
    }

    /** The app as after a fresh start: stand-in server, no saved places or options in memory, the user at Marché-Couvert. */
    static void fresh(Context context) {
        TestServer.use(context);
        Parameters.setPrivacyDisplayed(context, true);
        // a fresh process: no saved places or options in memory, the first tab, no geocoder answer
        ReflectionHelpers.setStaticField(ItineraireDataManager.class, "savedItems", null);
        ReflectionHelpers.setStaticField(ItineraireOptionsManager.class, "preferences", null);
        ReflectionHelpers.setStaticField(ItineraireSelectLocationActivity.class, "selectedTab", 0);
        Places.found = List.of();
        // the user is at Marché-Couvert, location allowed
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.1891);
        here.setLongitude(6.1360);
        here.setTime(System.currentTimeMillis());
        shadowOf(platform).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void searchFormFromTheMainMenu() {
        ItineraireSearchActivity search = openSearch().get();
        EditText from = search.findViewById(R.id.itineraire_form_input_from);
        EditText via = search.findViewById(R.id.itineraire_form_input_via);
        EditText to = search.findViewById(R.id.itineraire_form_input_to);
        EditText when = search.findViewById(R.id.itineraire_form_input_datetime);
        assertEquals(s(R.string.DIRECTIONS_MESSAGE_CURRENT_LOCATION), from.getText().toString());
        assertEquals("", to.getText().toString());
        assertEquals(s(R.string.DIRECTIONS_FORM_NOW), when.getText().toString());

        // via shows and hides; the ends swap
        assertEquals(View.GONE, via.getVisibility());
        search.findViewById(R.id.itineraire_form_button_via).performClick();
        assertEquals(View.VISIBLE, via.getVisibility());
        search.findViewById(R.id.itineraire_form_button_switch_locations).performClick();
        assertEquals("", from.getText().toString());
        assertEquals(s(R.string.DIRECTIONS_MESSAGE_CURRENT_LOCATION), to.getText().toString());

        // the pickers: arrival tomorrow at 08:30
        setTime(search, 1, 8, 30);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((RadioButton) search.findViewById(R.id.itineraire_form_button_arrival)).setChecked(true);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime()) + " 08:30", when.getText().toString());
        // "now" again, then asked as an arrival: refused with the code's message
        when.performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(s(R.string.DIRECTIONS_FORM_NOW), when.getText().toString());
        ((RadioButton) search.findViewById(R.id.itineraire_form_button_arrival)).setChecked(true);
        search.findViewById(R.id.itineraire_form_button_search).performClick();
        assertEquals(s(R.string.DIRECTIONS_ERROR_CODE_INVALID_PARAMETER_FORMAT), ShadowToast.getTextOfLatestToast());

        // the options: ten modes, a change is saved where the search reads it
        search.findViewById(R.id.itineraire_form_button_options).performClick();
        Intent optionsIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(ItineraireOptionsActivity.class.getName(), optionsIntent.getComponent().getClassName());
        ItineraireOptionsActivity options = Robolectric.buildActivity(ItineraireOptionsActivity.class, optionsIntent).setup().get();
        ListView modes = options.findViewById(R.id.itineraire_options_listview);
        assertEquals(10, modes.getAdapter().getCount());
        View bus = modes.getAdapter().getView(6, null, modes);
        assertEquals(s(R.string.DIRECTIONS_MODE_BUS), ((CheckBox) bus.findViewById(R.id.itineraire_option_cell_checkbox)).getText().toString());
        modes.performItemClick(bus, 6, 6);
        assertEquals("0,1,2,3,4,5,7,8,9,", ItineraireOptionsManager.getOptionsModeStringRequest(context));

        // the favourites menu opens the favourites for the journey
        search.onOptionsItemSelected(new RoboMenuItem(R.id.favorites));
        Intent favorites = shadowOf(search).getNextStartedActivity();
        assertEquals(FavoritesListActivity.class.getName(), favorites.getComponent().getClassName());
        assertTrue(favorites.getBooleanExtra(FavoritesListActivity.INTENT_KEY_FOR_RI, false));

        // a search without a destination is refused
        search.findViewById(R.id.itineraire_form_button_switch_locations).performClick();
        ((RadioButton) search.findViewById(R.id.itineraire_form_button_departure)).setChecked(true);
        search.findViewById(R.id.itineraire_form_button_search).performClick();
        assertEquals(s(R.string.DIRECTIONS_ERROR_LOCATIONS_REQUIRED), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void placesArePickedInTheLocationPicker() {
        FavoritesManager.saveFavorite(context, Favorite.createFromLocation(
                ItineraireLocation.createAddress("Place du Molard 2", new LatLng(46.2040, 6.1460), 0)));
        ItineraireDataManager.saveItem(context, new ItineraireSavedItem(
                ItineraireLocation.createAddress("Quai du Léman 5", new LatLng(46.2050, 6.1560), 0), 0, new Date(), "Quai du Léman 5"), false);
        ItineraireSearchActivity search = openSearch().get();
        EditText from = search.findViewById(R.id.itineraire_form_input_from);
        EditText via = search.findViewById(R.id.itineraire_form_input_via);
        EditText to = search.findViewById(R.id.itineraire_form_input_to);

        // from the stops list
        ItineraireSelectLocationActivity picker = openPicker(search, R.id.itineraire_form_input_to);
        ListView list = picker.getListView();
        assertTrue(texts(list.getAdapter().getView(position(list, "Quai du Léman 5") - 1, null, list))
                .contains(s(R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_HISTORY)));
        list.performItemClick(null, position(list, "Gare Centrale"), 0);
        returnTo(search, picker);
        assertEquals("Gare Centrale", to.getText().toString());

        // from history
        picker = openPicker(search, R.id.itineraire_form_input_from);
        picker.getListView().performItemClick(null, position(picker.getListView(), "Quai du Léman 5"), 0);
        returnTo(search, picker);
        assertEquals("Quai du Léman 5", from.getText().toString());

        // by address search
        Address found = new Address(Locale.FRENCH);
        found.setAddressLine(0, "Rue du Rhône 10, 1204 Genève");
        found.setFeatureName("Rue du Rhône 10");
        found.setLatitude(46.2030);
        found.setLongitude(6.1480);
        Places.found = List.of(found);
        search.findViewById(R.id.itineraire_form_button_via).performClick();
        picker = openPicker(search, R.id.itineraire_form_input_via);
        picker.getSearchField().setText("Rue du Rh");
        ListView addresses = picker.getListView();
        TestServer.waitFor(() -> texts(addresses).contains("Rue du Rhône 10"));
        addresses.performItemClick(null, position(addresses, "Rue du Rhône 10"), 0);
        returnTo(search, picker);
        assertEquals("Rue du Rhône 10, 1204 Genève", via.getText().toString());

        // from favourites
        picker = openPicker(search, R.id.itineraire_form_input_to);
        clickTab(picker, s(R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_FAVORITES));
        picker.getListView().performItemClick(null, position(picker.getListView(), "Place du Molard 2"), 0);
        returnTo(search, picker);
        assertEquals("Place du Molard 2", to.getText().toString());

        // by long press on the map
        picker = openPicker(search, R.id.itineraire_form_input_to);
        clickTab(picker, s(R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_MAP));
        shadowOf(Looper.getMainLooper()).idle();
        ItineraireSelectLocationActivity onMap = picker;
        onMap.getGoogleMap().performMapLongClick(new LatLng(46.2000, 6.1400));
        TestServer.waitFor(() -> onMap.findViewById(2005) != null && onMap.findViewById(2005).isShown());
        onMap.findViewById(2005).performClick();
        returnTo(search, picker);
        assertEquals("Rue du Rhône 10, 1204 Genève", to.getText().toString());

        // the current location
        picker = openPicker(search, R.id.itineraire_form_input_to);
        clickTab(picker, s(R.string.DIRECTIONS_SELECT_LOCATIONS_TYPE_ADDRESSES));
        picker.getListView().performItemClick(null, position(picker.getListView(), s(R.string.DIRECTIONS_MESSAGE_CURRENT_LOCATION)), 0);
        returnTo(search, picker);
        assertEquals(s(R.string.DIRECTIONS_MESSAGE_CURRENT_LOCATION), to.getText().toString());
    }

    static void clickTab(ItineraireSelectLocationActivity picker, String title) {
        ViewGroup header = picker.findViewById(R.id.custom_header);
        for (Button tab : views(header, Button.class)) {
            if (tab.getText().toString().equals(title.toUpperCase())) {
                tab.performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    static <V extends View> List<V> views(View view, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The platform geocoder: answers every search and every reverse look-up with the addresses set here. */
    @Implements(Geocoder.class)
    public static class Places {
        static List<Address> found = List.of();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return found;
        }
    }

    @Test
    public void routesFoundAndTheirDetails() {
        ItineraireSearchActivity search = openSearch().get();
        ItineraireSelectLocationActivity picker = openPicker(search, R.id.itineraire_form_input_to);
        picker.getListView().performItemClick(null, position(picker.getListView(), "Gare Centrale"), 0);
        returnTo(search, picker);
        setTime(search, 1, 8, 0);
        search.findViewById(R.id.itineraire_form_button_search).performClick();
        Intent routesIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(ItineraireRoutesActivity.class.getName(), routesIntent.getComponent().getClassName());

        ItineraireRoutesActivity routes = shown(Robolectric.buildActivity(ItineraireRoutesActivity.class, routesIntent));
        ViewGroup list = routes.findViewById(R.id.itineraire_routes_list_container);
        TestServer.waitFor(() -> !routes.isLoading() && list.getChildCount() > 0);
        // three trams 12 from Marché-Couvert, 8 minutes apart, each row with its times, duration, line and warning
        assertEquals(3, list.getChildCount());
        CompactRouteView row = (CompactRouteView) list.getChildAt(0);
        String first = departure(row);
        assertTrue(first.compareTo("08:00") >= 0 && first.compareTo("08:08") < 0);
        assertEquals("7 min", ((TextView) row.findViewById(R.id.itineraire_compact_route_label_duration_value)).getText().toString());
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.itineraire_compact_route_line_images_container)).getChildCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.itineraire_perturbation_icon).getVisibility());
        routes.findViewById(R.id.itineraire_routes_button_later).performClick();
        TestServer.waitFor(() -> !routes.isLoading() && departure(list.getChildAt(0)).compareTo("08:15") >= 0);
        routes.findViewById(R.id.itineraire_routes_button_earlier).performClick();
        routes.findViewById(R.id.itineraire_routes_button_earlier).performClick();
        TestServer.waitFor(() -> !routes.isLoading() && departure(list.getChildAt(0)).compareTo(first) < 0);

        list.getChildAt(1).performClick();
        Intent detailsIntent = shadowOf(routes).getNextStartedActivity();
        assertEquals(ItineraireRouteDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
        ItineraireRouteDetailsActivity details = shown(Robolectric.buildActivity(ItineraireRouteDetailsActivity.class, detailsIntent));
        // a walk and a tram: two polylines, the summary and two legs in the pager
        assertEquals(2, details.getGoogleMap().getPolylines().size());
        HorizontalPager pager = details.findViewById(R.id.itineraire_map_route_scroll_pager);
        assertEquals(3, pager.getChildCount());
        assertTrue(texts(pager.getChildAt(2)).contains("Tram 12"));
        pager.setCurrentScreen(2, false);
        assertEquals(3, ((ViewGroup) details.findViewById(R.id.itineraire_map_route_scroll_page_indicator)).getChildCount());
        // the legs: the disturbance of line 12 with its time, then departure, walk, tram stop, tram, arrival
        ViewGroup legs = details.findViewById(R.id.itineraire_route_details_container);
        assertEquals(6, legs.getChildCount());
        TextView warning = legs.getChildAt(0).findViewById(R.id.thermometer_warning_message_text);
        assertTrue(warning.getText().toString(), warning.getText().toString()
                .matches("\\d\\d:\\d\\d - Marché-Couvert - Place du Marché - Manifestation - Retards possibles jusqu'à 20h00"));
        assertTrue(legs.getChildAt(3) instanceof ItineraireRouteTrajetCompactLocation);
        assertTrue(texts(legs.getChildAt(3)).contains("Marché-Couvert"));
        assertTrue(texts(legs.getChildAt(4)).contains("6 min, 3 arrêts"));

        // share as text
        details.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Itinéraire de Ma position à Gare Centrale", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ligne 12 : départ de Marché-Couvert à "));
        // the ticket menu (offered with a SIM that can buy SMS tickets) and the disturbance
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setIsSmsCapable(true);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("22801");
        RoboMenu menu = new RoboMenu(details);
        details.onCreateOptionsMenu(menu);
        details.onOptionsItemSelected(menu.findItem(R.id.ticket));
        assertEquals(SMSTicketActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        warning.performClick();
        assertEquals(TrafficInfoActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchedPlacesAreKeptNamedAndComeBackAfterARestart() {
        ActivityController<ItineraireSearchActivity> controller = openSearch();
        ItineraireSearchActivity search = controller.get();
        ItineraireSelectLocationActivity picker = openPicker(search, R.id.itineraire_form_input_to);
        picker.getListView().performItemClick(null, position(picker.getListView(), "Gare Centrale"), 0);
        returnTo(search, picker);
        setTime(search, 1, 8, 0);
        search.findViewById(R.id.itineraire_form_button_search).performClick();
        ItineraireRoutesActivity routes = shown(Robolectric.buildActivity(ItineraireRoutesActivity.class,
                shadowOf(search).getNextStartedActivity()));
        TestServer.waitFor(() -> !routes.isLoading());

        // back on the form: the destination is a recent place, tapping it makes it the destination again
        controller.pause().resume();
        ListView recent = search.findViewById(R.id.itineraire_listview_favorites);
        assertEquals(1, recent.getAdapter().getCount());
        search.findViewById(R.id.itineraire_form_button_switch_locations).performClick();
        recent.performItemClick(null, 0, 0);
        assertEquals("Gare Centrale", ((EditText) search.findViewById(R.id.itineraire_form_input_to)).getText().toString());

        // the favourites of the journey list it; picking it fills the destination
        search.onOptionsItemSelected(new RoboMenuItem(R.id.favorites));
        FavoritesListActivity favorites = Robolectric.buildActivity(FavoritesListActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> !favorites.isLoading());
        favorites.getListView().performItemClick(null, position(favorites.getListView(), "Gare Centrale"), 0);
        assertTrue(favorites.isFinishing());
        shadowOf(search).receiveResult(favorites.getIntent(), shadowOf(favorites).getResultCode(), shadowOf(favorites).getResultIntent());
        assertEquals("Gare Centrale", ((EditText) search.findViewById(R.id.itineraire_form_input_to)).getText().toString());

        // named in the location picker: long press, "make favourite", a name
        picker = openPicker(search, R.id.itineraire_form_input_to);
        ListView places = picker.getListView();
        int row = position(places, "Gare Centrale");
        places.getOnItemLongClickListener().onItemLongClick(places, null, row, row);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(s(R.string.KEY_MAKE_FAVORIT), choice.getListView().getAdapter().getItem(0));
        choice.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog naming = ShadowDialog.getLatestDialog();
        views(naming.getWindow().getDecorView(), EditText.class).get(0).setText("Bureau");
        press(naming, DialogInterface.BUTTON_POSITIVE);

        // after a restart the named place is read back from its file
        ReflectionHelpers.setStaticField(ItineraireDataManager.class, "savedItems", null);
        ItineraireSavedItem kept = ItineraireDataManager.getSavedItems(context).get(0);
        assertEquals("Bureau", kept.getName());
        assertTrue(kept.isFavorite());
        assertEquals("GCEN", kept.getLocation().getStopId());
        ListView shown = openSearch().get().findViewById(R.id.itineraire_listview_favorites);
        assertTrue(texts(shown.getAdapter().getView(0, null, shown)).contains("Bureau"));
    }

    static String departure(View route) {
        return ((TextView) route.findViewById(R.id.itineraire_compact_route_label_departure_time)).getText().toString();
    }

    /** Sets the form's time, days from today at hour:minute, with the date and time pickers. */
    static void setTime(ItineraireSearchActivity search, int days, int hour, int minute) {
        search.findViewById(R.id.itineraire_form_input_datetime).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) picker.findViewById(R.id.dateTime_datePicker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = picker.findViewById(R.id.dateTime_timePicker);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Creates, shows and focuses the activity's window, as the system does. */
    static <A extends android.app.Activity> A shown(ActivityController<A> controller) {
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    static ItineraireSelectLocationActivity openPicker(ItineraireSearchActivity search, int field) {
        search.findViewById(field).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        ItineraireSelectLocationActivity picker = Robolectric.buildActivity(ItineraireSelectLocationActivity.class, intent).setup().get();
        TestServer.waitFor(() -> !picker.isLoading());
        return picker;
    }

    /** Hands the picker's result back to the form, as the system does when the picker finishes. */
    static void returnTo(ItineraireSearchActivity search, ItineraireSelectLocationActivity picker) {
        assertTrue(picker.isFinishing());
        ShadowActivity finished = shadowOf(picker);
        shadowOf(search).receiveResult(picker.getIntent(), finished.getResultCode(), finished.getResultIntent());
    }

    static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        collect(view, all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), all);
            }
        }
    }

    static ActivityController<ItineraireSearchActivity> openSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridLayout grid = main.findViewById(R.id.main_grid);
        grid.getChildAt(3).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ItineraireSearchActivity> search = Robolectric.buildActivity(ItineraireSearchActivity.class, intent).setup();
        TestServer.waitFor(() -> !search.get().isLoading());
        return search;
    }

    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String s(int id) {
        return context.getString(id);
    }
}
