package ch.tpg.android.itineraire;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.tpg.android.MainActivity;
import ch.tpg.android.R;
import ch.tpg.android.ad.AdHelper;
import ch.tpg.android.location.MapBounds;
import ch.tpg.android.stopslist.PhysicalStop;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.templateactivities.ILoadableActivity;
import ch.tpg.android.templateactivities.TpgDialogBuilder;
import ch.tpg.android.templateactivities.maps.MapsOverlay;
import ch.tpg.android.templateactivities.maps.TpgInfoWindowAdapter;
import ch.tpg.android.utils.ActivityVisibilityManager;
import ch.tpg.android.utils.DisplayUtils;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.PermissionCheckActivity;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.utils.TpgUncaughtExceptionHandler;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.PhysicalStopsLoader;
import ch.tpg.android.webservice.loaders.StopsLoader;

import com.github.ysamlan.horizontalpager.HorizontalPager;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class shared by the itinerary activities in order to avoid duplicate code:
 * map, ads, menu and loading dialog handling.
 */
public abstract class ItineraireGenericActivity<T> extends PermissionCheckActivity implements
        OnMapReadyCallback,
        ILoadableActivity {

    //region constantes

    private static final int MAP_MIN_SPAN = 8; //< Minimal span of map in route result (zoom) .
    private static final float MAP_SPAN_MARGIN = 2; //< Margin to apply to bounds during zoom on result.

    //endregion constantes

    //region attributs private

    private boolean isLandscapeLayout = false;
    private PublisherAdView adView;

    private ImageView adViewFallback;
    private static final int MIN_WIDTH_LANDSCAPE_MAP_LAYOUT = 400;

    private LinearLayout mainContainer = null;
    private SupportMapFragment mapView = null;
    private GoogleMap googleMap;
    private boolean mapShown = true;

    protected boolean isLoading = false;
    protected boolean didLoadData = false;
    protected boolean isPaused = false; //< Boolean indicating if activity is in foreground

    private TpgInfoWindowAdapter overlays = new TpgInfoWindowAdapter(); //< List of overlay pointers

    private ProgressDialog dialog;


// region loaders callback

    /**
     * All physical stop callbacks.
     */
    private AbstractArrayListLoaderCallbacks<PhysicalStop> allPhysicalStopsCallbacks
            = new AbstractArrayListLoaderCallbacks<PhysicalStop>() {
        @Override
        public Loader<DatedArrayList<PhysicalStop>> buildLoader(int id, Bundle args) {
            return new PhysicalStopsLoader(ItineraireGenericActivity.this);
        }

        @Override
        public void onSuccess(DatedArrayList<PhysicalStop> data) {
            // Nothing to do in the super class for now.
        }
    };

    /**
     * Stops callbacks.
     */
    private AbstractArrayListLoaderCallbacks<Stop> stopsCallbacks
            = new AbstractArrayListLoaderCallbacks<Stop>() {
        @Override
        public Loader<DatedArrayList<Stop>> buildLoader(int id, Bundle args) {
            return new StopsLoader(ItineraireGenericActivity.this);
        }

        @Override
        public void onSuccess(DatedArrayList<Stop> data) {
            // Nothing to do in the super class for now.
        }
    };

    //endregion loaders callback

    //endregion attributs private

    //region init

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if is landscape layout
        isLandscapeLayout = false;
        // Landscape layout needs both landscape orientation and a display width of at least 400
        // px. For example, a phone rotated to 800 px wide qualifies, while a 360 px wide window
        // stays in portrait layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            isLandscapeLayout = size.x >= MIN_WIDTH_LANDSCAPE_MAP_LAYOUT;
        }

        if (isLandscapeLayout)
            setContentView(R.layout.itineraire_landscape);
        else
            setContentView(R.layout.itineraire_portrait);

        mainContainer = (LinearLayout) findViewById(R.id.itineraire_main_container);
        // The content is inflated without a parent and then appended to the container shared by
        // both layouts.
        View contentLayoutView = LayoutInflater.from(this).inflate(getContentViewLayout(), null);

        mainContainer.addView(contentLayoutView);

        // Get Map View
        mapView = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // googleMap stays null until onMapReady, so map work before that must check isMapReady.
        mapView.getMapAsync(this);

        adView = (PublisherAdView) findViewById(R.id.adView);
        adViewFallback = (ImageView) findViewById(R.id.adViewFallback);
        AdHelper.onCreate(adView, adViewFallback);

        // Update layout according to the type
        setMapVisibility(isLandscapeLayout);

        // Load stops data
        AbstractArrayListLoaderCallbacks.initLoader(0, null,
                stopsCallbacks);
        AbstractArrayListLoaderCallbacks
                .initLoader(2, null, allPhysicalStopsCallbacks);
    }

    /**
     * Gets the map
     * @return googleMap
     */
    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * Method used for show or hide the map in the itineraire view
     * @param visible true for the map to be showned, false for the list to be showned
     **/
    public void setMapVisibility(boolean visible) {
        // Skips a fragment transaction when the state would not change.
        if (mapShown == visible) {
            return;
        }
        mapShown = visible;
        if (visible) {
            getSupportFragmentManager().beginTransaction().show(mapView).commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(mapView).commit();
        }
    }

    /**
     * Method to know if the map is showned, used in subclasses
     * @return mapShowed : true if the map is showned false if it's the list
     */
    public boolean isMapShown() {
        return mapShown;
    }

    /**
     * Initialize the map when it's ready
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if (googleMap != null) {
            checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // My Location is enabled only after the fine-location permission is
                            // granted.
                            googleMap.setMyLocationEnabled(true);
                        }

                        @Override
                        public void onDenied() {
                            // Not allowed -> 'My Location' Button will not appear
                        }
                    });
        }
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        int margin = (int) DisplayUtils.convertDpToPixel(this, 16);
        // The bottom padding of 182 dp is much larger than the 16 dp on the other sides, so the
        // camera's centre and fitted content sit higher on the map.
        googleMap.setPadding(margin, margin, margin,
                (int) DisplayUtils.convertDpToPixel(this, 182));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(MapBounds.getGenevaCenter(), MapBounds.DEFAULT_ZOOM_GENEVA));

        // Overlays added before the map was ready are drawn now; after this point addMapOverLay
        // draws them immediately.
        overlays.setGoogleMap(googleMap);
        for (MapsOverlay overlay : overlays.values()) {
            overlay.addOverlayToMap(googleMap);
        }
    }

    @Override
    protected void onDestroy() {
        AdHelper.onDestory(adView);
        //Destroy loaders
        stopsCallbacks.destroy();
        allPhysicalStopsCallbacks.destroy();

        super.onDestroy();
    }

    //endregion init

    //region menu

    /**
     * @return list of menu XMLs to use with getMenuInflater().inflate() in subclasses
     * override this to add/remove items
     */
    public List<Integer> getMenuXmls() {
        List<Integer> ret = new LinkedList<Integer>();

        // The location button is offered only in portrait, where it toggles between the list and
        // the full-screen map.
        if (!isLandscapeLayout && shouldDisplayMapButton()) {
            ret.add(0, R.menu.location);
        }

        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home, menu);

        for (Integer menuResId: getMenuXmls()) {
            inflater.inflate(menuResId, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.home:
                // Going up returns to MainActivity and clears the activities above it; an override
                // that returns null makes this simply finish.
                Intent upIntent = getUpIntent();
                if (upIntent != null) {
                    startActivity(upIntent);
                } else {
                    finish();
                }
                return true;

            case R.id.location:
                toggleFullscreenMap();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public Intent getUpIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
    //endregion menu

    //region Activity lifescycle

    @Override
    protected void onResume() {
        AdHelper.showAdInterstitial(this);

        super.onResume();

        // ads
        AdHelper.onResume(adView, adViewFallback);

        ActivityVisibilityManager.add(this);
        Thread.setDefaultUncaughtExceptionHandler(TpgUncaughtExceptionHandler.getInstance(this));

        isPaused = false;
        // Reloads whenever didLoadData is still false, or on every resume if a subclass asks for
        // it.
        if (!didLoadData || shouldReloadOnResume())
            reloadData(false);
    }

    @Override
    protected void onPause() {
        isPaused = true;
        // The progress dialog is dismissed when the activity leaves the foreground.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        isLoading = false;

        AdHelper.onPause(adView);

        super.onPause();
        ActivityVisibilityManager.remove(this);
    }

    @Override
    public void onBackPressed() {
        // In portrait with the full-screen map open, Back returns to the list instead of leaving
        // the activity.
        if (isMapShown() && !isLandscapeLayout()) {
            toggleFullscreenMap();
        } else {
            super.onBackPressed();
        }
    }

    //endregion Activity lifescycle

    //region Misc stuff / getters / setters.

    public boolean isLandscapeLayout() {
        return isLandscapeLayout;
    }

    /**
     * @return True if the activity has a map to display
     */
    public boolean hasMap () {
        return mapView != null;
    }

    /**
     * @return True if the map is ready to display items on it
     */
    public boolean isMapReady () {
        return googleMap != null;
    }

    /**
     * @return True if the map is visible to the user.
     */
    public boolean isMapVisible () {
        return hasMap() && isMapShown();
    }

    /**
     * @return A new Progress Dialog displaying the loading message.
     */
    private ProgressDialog newProgress() {
        // Indeterminate and cancelable, so the user can dismiss it with Back.
        return ProgressDialog.show(this, getLoadingDialogTitle(), getLoadingDialogMessage(),
                true, true);
    }

    /**
     * Toggles the fullscreen map
     */
    protected void toggleFullscreenMap() {
        if (mapView != null) {
            if (!mapShown) {
                // The list container is hidden while the map fills the screen and shown again when
                // the map is hidden.
                mainContainer.setVisibility(View.GONE);
                setMapVisibility(true);
            } else {
                mainContainer.setVisibility(View.VISIBLE);
                setMapVisibility(false);
            }
        }
    }

    /**
     * Add or replace an overlay on the map
     * @param key: unique identifier for this overlay : If two overlay share this identifier, the older will be removed.
     * @param overlay: Overlay to show.
     */
    public void addMapOverLay (String key, MapsOverlay overlay) {
        MapsOverlay existingOverlay = overlays.get(key);
        // An overlay registered under the same key is removed from the map before it is replaced.
        if (existingOverlay != null) {
            existingOverlay.removeFromMap(); // Remove from map
        }

        overlays.put(key, overlay);
        if (googleMap != null) { // Add the overlay to map if it has been loaded
            overlay.addOverlayToMap(googleMap);
        }
    }

    /**
     * Zoom to items
     * @param collection: Items to zoom on.
     */
    public void zoomToItems(Collection<MapsOverlay> collection) {

        //building a LatLngBounds which encompasses all the overlays
        final LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (MapsOverlay overlay : collection) {
            // Include overlay in bounds builder
            LatLngBounds bounds = overlay.getBounds();
            // Including both corners of each overlay's bounds makes the result cover every
            // overlay.
            boundsBuilder.include(bounds.northeast);
            boundsBuilder.include(bounds.southwest);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The 10 px padding keeps the fitted items off the map edges. Any exception,
                    // for example an empty collection or a map that is not ready yet, is swallowed
                    // and the camera stays where it is.
                    googleMap.animateCamera((CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 10)));
                } catch (Exception e) {}
            }
        });
    }

    public HashMap<String, MapsOverlay> getOverlays() {
        // Returns the live overlay map, not a copy.
        return overlays;
    }

    //endregion Misc stuff / getters / setters.

    //region scrollView in Map

    /**
     *
     * Method used to set the views which will be displayed under the map
     * @param scrollViews the list of view which will be displayed
     * @param onScreenSwitchListener onScreenSwichListener
     */
    protected void setMapScrollableViews(ArrayList<View> scrollViews, HorizontalPager.OnScreenSwitchListener onScreenSwitchListener) {
        RelativeLayout scrollableContainer = (RelativeLayout) findViewById(R.id.itineraire_map_route_scroll_container);

        // With no views, the pager container is hidden.
        if (scrollViews == null || scrollViews.size() == 0) {
            Logger.warn("showVoyageOverMap: No data!");
            scrollableContainer.setVisibility(View.GONE);
            return;
        }

        Logger.warn("showVoyageOverMap: " + scrollViews.size());

        scrollableContainer.setVisibility(View.VISIBLE);

        HorizontalPager horizontalPager = (HorizontalPager) findViewById(R.id.itineraire_map_route_scroll_pager);
        // Existing pages are removed first, so each call replaces the whole set.
        horizontalPager.removeAllViews();

        for (View view: scrollViews) {
            horizontalPager.addView(view);
        }

        horizontalPager.setOnScreenSwitchListener(onScreenSwitchListener);

    }

    //endregion scrollView in Map

    //region loading

    @Override
    public String getLoadingDialogTitle() {
        return getResources().getString(R.string.loading_default_title);
    }

    @Override
    public String getLoadingDialogMessage() {
        return getResources().getString(R.string.loading_default_message);
    }

    /**
     * Call loadData() and display loading
     * @param forceReload force reload or not
     */
    public void reloadData(boolean forceReload) {
        showLoading();
        loadData(forceReload);
    }

    public abstract int getContentViewLayout();

    /**
     * Method called from reloadData()
     * This allows to call in subclasses an other load function
     */
    protected abstract void loadData(boolean forceReload);

    /**
     * Displays an error to the user, with a retry button. Subclass can override this method
     * to add extra behaviour to this event.
     * @param exception The exception thrown
     */
    public void showError(TpgException exception) {
        // Loading is hidden even when no dialog can be shown, so the spinner never outlives a
        // failed load.
        hideLoading();

        // No dialog is shown while the activity is paused or finishing.
        if (isPaused || isFinishing()) {
            // Can't show dialog
            return;
        }
        TpgDialogBuilder builder = exception.getAlertDialogBuilder(this);
        builder.setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry reloads with forceReload set to true.
                reloadData(true);
            }
        });
        builder.show();
    }

    /**
     * Displays a circular indeterminate progress bar.
     */
    public void showLoading() {
        // The isLoading guard keeps repeated calls from stacking dialogs; an existing dialog is
        // shown again instead of creating a new one.
        if (!isLoading && !isFinishing()) {
            isLoading = true;
            if (dialog != null) {
                dialog.show();
                return;
            }
            dialog = newProgress();
        }
    }

    public void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Resets the flag so the next showLoading call displays a dialog again.
        isLoading = false;
    }

    public final boolean isLoading() {
        return isLoading;
    }

    /**
     * Override this to let the activity the ability to force reload onResume.
     * By default the activity only loads data if the activity didn't load yet.
     * @return true to force onResume reload, false to only load data if none were loaded.
     */
    public boolean shouldReloadOnResume() {
        return false;
    }

    public boolean shouldDisplayMapButton() {
        return true;
    }

    //endregion loading

}
