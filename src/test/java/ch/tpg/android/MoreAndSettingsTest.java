/*
 * Robolectric tests of the screens behind the More tile, the settings headers, the privacy consent
 * and the debug screen. Most tests reach their screen as a user would. openMore builds
 * MainActivity, clicks its last tile and builds MoreActivity from the recorded intent; click()
 * then taps a list row and returns the intent it started, and the next activity is built from that
 * intent. Results are read back through shadows (loaded WebView data, requested permissions,
 * dialogs) and through the values Parameters reads from preferences. One test swaps the analytics
 * library for a recording shadow.
 */
package ch.tpg.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ch.tpg.android.location.LocationManager;
import ch.tpg.android.others.ContactActivity;
import ch.tpg.android.others.DebugActivity;
import ch.tpg.android.others.LegalsActivity;
import ch.tpg.android.others.MoreActivity;
import ch.tpg.android.others.NonWarrantyActivity;
import ch.tpg.android.others.QuickSearchActivity;
import ch.tpg.android.others.privacy.PrivacyActivity;
import ch.tpg.android.others.routemaps.RouteMapActivity;
import ch.tpg.android.others.routemaps.RouteMapsListActivity;
import ch.tpg.android.templateactivities.GenericListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "More" screens, the settings, privacy consent and the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreAndSettingsTest {

    /**
     * Application context; preferences, resources and the permission grant all go through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test. Without the consent flag MainActivity would start PrivacyActivity
     * first, and openMore's intent check would see that intent instead of MoreActivity.
     */
    @Before
    public void setUp() {
        TestServer.use(context);
        Parameters.setPrivacyDisplayed(context, true);
    }

    /**
     * Taps the first seven rows: row 0 opens a URL and the others open activities. Row 7, the
     * conditions PDF, has its own test because it asks for a permission first.
     */
    @Test
    public void moreTileListsItsScreensInOrder() {
        MoreActivity more = openMore();
        List<String> started = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Intent intent = click(more, i);
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
        assertEquals(List.of(s(R.string.paco_url), QuickSearchActivity.class.getName(),
                RouteMapsListActivity.class.getName(), ParametersActivityNew.class.getName(),
                ContactActivity.class.getName(), LegalsActivity.class.getName(),
                NonWarrantyActivity.class.getName()), started);

        // The legal pages show their raw HTML.
        LegalsActivity legals = Robolectric.buildActivity(LegalsActivity.class, click(more, 5)).setup().get();
        // LegalsActivity passes the raw resource to its WebView base64-encoded; html() decodes it
        // so it can be compared with the resource text.
        assertEquals(raw(R.raw.legals), html(legals.getWebView()));
        assertEquals(s(R.string.more_legals), legals.getTitle().toString());
        NonWarrantyActivity warranty = Robolectric.buildActivity(NonWarrantyActivity.class, click(more, 6)).setup().get();
        assertEquals(raw(R.raw.non_warranty), html(warranty.getWebView()));
    }

    /**
     * Row 2 of More lists five route maps. The last one opens a RouteMapActivity whose page is an
     * HTML table of image tiles loaded from the assets folder.
     */
    @Test
    public void routeMapIsATableOfAssetTiles() {
        RouteMapsListActivity maps = Robolectric.buildActivity(RouteMapsListActivity.class, click(openMore(), 2)).setup().get();
        assertEquals(5, maps.getListView().getAdapter().getCount());
        Intent intent = click(maps, 4);
        assertEquals(RouteMapActivity.class.getName(), intent.getComponent().getClassName());

        RouteMapActivity map = Robolectric.buildActivity(RouteMapActivity.class, intent).setup().get();
        assertEquals(s(R.string.routemaps_zones), map.getTitle().toString());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(map.getWebView()).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        // 1654 x 1169 px in 256 px tiles: 7 columns, 5 rows, named by column then row.
        assertEquals(35, page.data.split("<img ").length - 1);
        // One tr per row of tiles: 1169 / 256 is about 4.6, which rounds up to 5 rows.
        assertEquals(5, page.data.split("<tr>").length - 1);
        String base = "file:///android_asset/tpg_2021-12_zones/tpg_2021-12_zones_000_";
        // The alt text gives row,column while the file name puts the column first, so the tile at
        // row 4, column 6 is named 006_004.
        assertTrue(page.data.contains("<img alt=\"0,0\" src=\"" + base + "000_000.jpg\" />"));
        assertTrue(page.data.contains("<img alt=\"4,6\" src=\"" + base + "006_004.jpg\" />"));
        // A column 7 would start at 7 × 256 = 1792 px, beyond the 1654 px width, so columns run
        // only from 0 to 6.
        assertFalse(page.data.contains(base + "007_"));
    }

    /**
     * The text link starts a view of the contacts URL, the phone view starts ACTION_DIAL with a
     * tel: URI rather than placing a call, and the version field shows the build's version string.
     */
    @Test
    public void contactOpensTheSiteDialsAndShowsTheVersion() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, click(openMore(), 4)).setup().get();
        contact.findViewById(R.id.contact_text_link).performClick();
        assertEquals(s(R.string.contacts_link), shadowOf(contact).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.contact_phone).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+41220000000", dial.getDataString());
        assertEquals("1.0", ((TextView) contact.findViewById(R.id.contact_text_version)).getText().toString());
    }

    /**
     * The conditions row first requests write access to external storage. Once access is granted
     * it copies the raw PDF into the app's external files directory and opens it through the
     * FileProvider, or shows an alert if no app can view PDFs.
     */
    @Test
    public void conditionsPdfAsksForStorageThenOpensThroughTheFileProvider() throws Exception {
        MoreActivity more = openMore();
        // The system's permission dialog comes first, no PDF yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(more, 7).getAction());
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(shadowOf(more).getLastRequestedPermission().requestedPermissions));

        // Granted, but no PDF viewer on the device: the alert says so.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests by itself, so the test delivers the
        // grant with the same request code the activity used.
        more.onRequestPermissionsResult(shadowOf(more).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(s(R.string.more_transport_conditions_alert)));

        // Registers a fake activity for viewing application/pdf with the shadow package manager,
        // so the viewer lookup succeeds on the next tap.
        Intent pdfViewer = new Intent(Intent.ACTION_VIEW).setType("application/pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "pdf.viewer";
        viewer.activityInfo.name = "pdf.viewer.View";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(pdfViewer, viewer);
        // This tap makes no new permission request and finds a viewer, so it starts the view
        // intent directly.
        Intent open = click(more, 7);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The URI is built from the fileprovider authority string and the external_files path
        // name, not from the file's real path.
        assertEquals("content://" + s(R.string.fileprovider) + "/external_files/conditions.pdf", open.getDataString());
        // The read-grant flag lets the viewer open the content URI it is given.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File copy = new File(context.getExternalFilesDir(""), "conditions.pdf");
        // ISO-8859-1 maps each byte to one char, so binary PDF bytes survive the String comparison
        // with the raw resource.
        assertEquals(raw(R.raw.conditions), new String(java.nio.file.Files.readAllBytes(copy.toPath()), "ISO-8859-1"));
    }

    /**
     * Each settings header writes where Parameters reads. Unchecking the general switch turns
     * isVocalOn off and disables vocal_auto, and the accessibility switch writes pmr to the
     * default shared preferences.
     */
    @Test
    public void settingsWriteWhatTheCodeReads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.setup));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ParametersActivityNew settings = Robolectric.buildActivity(ParametersActivityNew.class, intent).setup().get();
        ListView headers = settings.getListView();
        // Two headers: General at position 0 and Accessibility at 1.
        assertEquals(2, headers.getAdapter().getCount());

        // General: the spoken departures, in Parameters' own file.
        assertTrue(Parameters.isVocalOn(context));
        PreferenceFragment general = openHeader(settings, 0, ParametersActivityNew.General.class);
        ((CheckBoxPreference) general.findPreference("vocal_on")).setChecked(false);
        assertFalse(Parameters.isVocalOn(context));
        // Unchecking vocal_on also disables the vocal_auto item.
        assertFalse(general.findPreference("vocal_auto").isEnabled());

        // Accessibility: "pmr" in the default file, which isPmrOn reads.
        assertTrue(Parameters.isPmrOn(context));
        PreferenceFragment accessibility = openHeader(settings, 1, ParametersActivityNew.Accessibility.class);
        ((CheckBoxPreference) accessibility.findPreference("pmr")).setChecked(false);
        assertFalse(Parameters.isPmrOn(context));
        // Reading with a default of true shows that false was really written, not just absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pmr", true));
    }

    /** Records what reaches the analytics library (the real one sends nothing here). */
    @Implements(FirebaseAnalytics.class)
    public static class RecordingAnalytics {
        /**
         * Screen names collected by the shadow. The list is static and outlives a test, so the
         * privacy test clears it before each check.
         */
        static final List<String> screens = new ArrayList<>();

        /**
         * Stands in for logEvent in tests that install this shadow. Only screen_view events are
         * kept, by their screen_name parameter; all other events are dropped.
         */
        @Implementation
        protected void logEvent(String name, Bundle params) {
            if ("screen_view".equals(name)) {
                screens.add(params.getString("screen_name"));
            }
        }
    }

    /**
     * Goes through the privacy screen from a first start, ticks all and then unticks one ad row,
     * and checks that the saved choices steer analytics logging and the ad frame elsewhere.
     * Listing the analytics package as instrumented lets the shadow replace its class.
     */
    @Test
    @Config(shadows = RecordingAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
    public void privacyChoicesAreStoredAndHonoured() {
        // Overrides the flag set in setUp so MainActivity opens the privacy screen first.
        Parameters.setPrivacyDisplayed(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        ListView options = privacy.findViewById(R.id.privacy_listview);
        assertEquals(List.of(s(R.string.KEY_PRIVACY_ALL), s(R.string.KEY_PRIVACY_ADS_PERSO),
                s(R.string.KEY_PRIVACY_ADS_NON_PERSO), s(R.string.KEY_PRIVACY_ANALYTICS)), labels(options));
        // Ticking ALL at row 0 ticks every row, analytics at row 3 included.
        checkBox(options, 0).performClick();
        assertTrue(checkBox(options, 3).isChecked());
        // Unticking one option unticks "all" and keeps the others.
        checkBox(options, 1).performClick();
        assertFalse(checkBox(options, 0).isChecked());
        // menu() has the activity inflate its own options, so this confirms the validate item is
        // really offered.
        assertNotNull(menu(privacy).findItem(R.id.validate));
        privacy.onOptionsItemSelected(new RoboMenuItem(R.id.validate));
        assertTrue(Parameters.wasPrivacyDisplayed(context));
        // ADS_PERSO was unticked, but isAdOn stays true because the non-personalised row is still
        // ticked; analytics stays on too.
        assertFalse(Parameters.isAdPersoOn(context));
        assertTrue(Parameters.isAdOn(context));
        assertTrue(Parameters.isAnalyticsOn(context));

        // Ads on: the banner's frame shows; off: it is hidden.
        RecordingAnalytics.screens.clear();
        // Building ContactActivity logs one screen view under its analytics name and shows the
        // frame that holds the ad view.
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals(List.of("Autres_Contact"), RecordingAnalytics.screens);
        assertEquals(View.VISIBLE, ((View) contact.findViewById(R.id.adView).getParent()).getVisibility());
        // Reopened with no intent, the screen shows the stored choices: row 2 is still ticked.
        PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        ListView reopened = again.findViewById(R.id.privacy_listview);
        assertTrue(checkBox(reopened, 2).isChecked());
        checkBox(reopened, 2).performClick();
        checkBox(reopened, 3).performClick();
        // Back also saves: unticking rows 2 and 3 turns ads and analytics off without pressing
        // validate.
        again.onBackPressed();
        assertFalse(Parameters.isAdOn(context));
        assertFalse(Parameters.isAnalyticsOn(context));
        RecordingAnalytics.screens.clear();
        contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // With analytics off no screen view reaches the library, and with ads off the ad frame is
        // GONE.
        assertEquals(List.of(), RecordingAnalytics.screens);
        assertEquals(View.GONE, ((View) contact.findViewById(R.id.adView).getParent()).getVisibility());
    }

    /**
     * The debug screen shows the stored server address and saves an edited one trimmed. Saving
     * also changes the host of both IVTR clients, and the location-hack toggle flips a static
     * flag.
     */
    @Test
    public void debugScreenChangesTheServerTheWebServicesUse() {
        Intent intent = new Intent(context, DebugActivity.class);
        // resolveActivity finds DebugActivity only if the app declares it.
        assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
        String address = Parameters.getServerAddress(context);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
        android.widget.EditText field = debug.findViewById(R.id.text_ws);
        assertEquals(address, field.getText().toString());

        // Leading and trailing spaces are trimmed on save, as the assertion below shows.
        field.setText(" http://127.0.0.1:1/ ");
        debug.findViewById(R.id.button_save).performClick();
        assertEquals("http://127.0.0.1:1/", Parameters.getServerAddress(context));
        assertEquals("http://127.0.0.1:1/", TpgApplication.IVTR.getHost());
        // IVTR_BIS uses the saved address with ivtr_bis/ appended.
        assertEquals("http://127.0.0.1:1/ivtr_bis/", TpgApplication.IVTR_BIS.getHost());
        // Saving the original address back shows saving works both ways and leaves the stored
        // setting as it was.
        field.setText(address);
        debug.findViewById(R.id.button_save).performClick();
        assertEquals(address, TpgApplication.IVTR.getHost());

        // Two clicks must flip the flag and then restore it, so the starting value is kept for
        // both checks.
        boolean hack = LocationManager.use_location_hack;
        View toggle = debug.findViewById(R.id.toggle_location_hack);
        toggle.performClick();
        assertEquals(!hack, LocationManager.use_location_hack);
        toggle.performClick();
        assertEquals(hack, LocationManager.use_location_hack);
    }

    /**
     * More is the grid's last child in both the seven- and eight-tile layouts, so the last index
     * is clicked. The More list has eight rows, the conditions PDF being the last.
     */
    private MoreActivity openMore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridLayout tiles = main.findViewById(R.id.main_grid);
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        assertEquals(8, more.getListView().getAdapter().getCount());
        return more;
    }

    /**
     * Builds the row view and calls performItemClick with the position also used as the id. It
     * returns the intent the tap started, or null if none was started.
     */
    private static Intent click(GenericListActivity list, int position) {
        ListView view = list.getListView();
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Taps a settings header and returns the single fragment shown, after checking that its class
     * is the expected one.
     */
    private static PreferenceFragment openHeader(ParametersActivityNew settings, int position, Class<?> fragment) {
        ListView headers = settings.getListView();
        headers.performItemClick(headers.getAdapter().getView(position, null, headers), position, position);
        // The header's fragment transaction is posted to the main looper; without idling,
        // getFragments would not yet hold it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<android.app.Fragment> shown = settings.getFragmentManager().getFragments();
        assertEquals(1, shown.size());
        assertEquals(fragment, shown.get(0).getClass());
        return (PreferenceFragment) shown.get(0);
    }

    private static android.widget.CheckBox checkBox(ListView list, int position) {
        // The adapter makes a new row each time; rows read and write the shared options.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.privacy_option_cell_checkbox);
    }

    /**
     * Row labels are the checkbox texts, in adapter order.
     */
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(checkBox(list, i).getText().toString());
        }
        return labels;
    }

    /**
     * Returns the HTML of the WebView's last loadData call, after checking that it was passed
     * base64-encoded.
     */
    private static String html(android.webkit.WebView web) {
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        assertEquals("base64", data.encoding);
        return new String(Base64.decode(data.data, Base64.DEFAULT));
    }

    /**
     * The conditions PDF is read as ISO-8859-1 so each byte becomes one char; the HTML pages are
     * read as UTF-8. An IOException fails the test.
     */
    private String raw(int id) {
        try (InputStream in = context.getResources().openRawResource(id)) {
            return new String(in.readAllBytes(), id == R.raw.conditions ? "ISO-8859-1" : "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a fresh menu and has the activity inflate its options into it, so menu items can be
     * checked without an action bar.
     */
    private static android.view.Menu menu(android.app.Activity activity) {
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Collects every TextView's text in a view tree, parent before children, depth-first. Buttons
     * are TextViews, so their labels are included; the PDF test uses it to search its alert.
     */
    static List<String> texts(View view) {
        List<String> all = new ArrayList<>();
        if (view instanceof TextView) {
            all.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    /**
     * Resolves a string resource through the application context.
     */
    private String s(int id) {
        return context.getString(id);
    }
}
