// Stand-in for Google Play services maps' GoogleMap (com.google.android.gms.maps).
// The real map is a renderer in a host program that cannot run here. This stand-in draws nothing; it keeps the
// map's state (markers, polylines, circles, camera, map type, listeners) so the app and its tests can observe it,
// and offers test hooks (marked TEST HOOK below) to fire the user's clicks.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The map of a SupportMapFragment, handed over by getMapAsync. Use it on the main thread only. */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface InfoWindowAdapter {
        /** The whole info window, or null to use the default frame filled by getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The body of the default info window, or null for the default body. */
        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    // reasons given to OnCameraMoveStartedListener (values of the real API)
    private static final int REASON_API_ANIMATION = 2;
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Width of the whole world in dp at zoom 0 (one 256 dp tile). */
    private static final double WORLD_DP_AT_ZOOM_0 = 256.0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Circle> circles = new ArrayList<Circle>();

    private View view;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private boolean cameraEventsPending;

    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLongClickListener onMapLongClickListener;

    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap() {
    }

    /** The fragment's (blank) map view; its size is what newLatLngBounds fits into. */
    void setView(View view) {
        this.view = view;
    }

    // ---- map type, my-location, ui settings, padding ----

    public void setMapType(int type) {
        this.mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Pixels at the map's edges that camera moves keep clear (the camera target is the centre of the rest). */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Moves the camera. The new position is computed and taken at once (the stand-in does not animate);
     * OnCameraMoveStartedListener and then OnCameraIdleListener are called afterwards on the main looper.
     * @throws IllegalStateException for newLatLngBounds while the map view has no size yet
     */
    public void animateCamera(CameraUpdate update) {
        moveCameraTo(update.move.computeOn(this), REASON_DEVELOPER_ANIMATION);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        this.onCameraMoveStartedListener = listener;
    }

    private void moveCameraTo(CameraPosition position, final int reason) {
        cameraPosition = position;
        if (cameraEventsPending) {
            // a move is already being reported; its idle event also covers this one
            return;
        }
        cameraEventsPending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraMoveStartedListener != null) {
                    onCameraMoveStartedListener.onCameraMoveStarted(reason);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraEventsPending = false;
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** The camera that shows the rectangle as large as possible inside the view minus both paddings. */
    CameraPosition fitBounds(LatLngBounds bounds, int padding) {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("newLatLngBounds(bounds, padding) needs the map's size, but the map view "
                    + "has not been laid out yet (size 0)");
        }
        float density = view.getResources().getDisplayMetrics().density;
        double availableWidth = Math.max(1, width - paddingLeft - paddingRight - 2 * padding);
        double availableHeight = Math.max(1, height - paddingTop - paddingBottom - 2 * padding);

        double northY = mercatorY(bounds.northeast.latitude);
        double southY = mercatorY(bounds.southwest.latitude);
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latFraction = (northY - southY) / (2 * Math.PI);
        double worldPx = WORLD_DP_AT_ZOOM_0 * density;

        double zoom = MAX_ZOOM;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(availableWidth / (worldPx * lngFraction)));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(availableHeight / (worldPx * latFraction)));
        }
        LatLng centre = new LatLng(inverseMercatorY((northY + southY) / 2),
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        return CameraPosition.fromLatLngZoom(centre, clampZoom((float) zoom));
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double inverseMercatorY(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    // ---- shapes ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    // ---- info windows and clicks ----

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.onMapLongClickListener = listener;
    }

    // ---- TEST HOOKS of the stand-in (not in the real API) ----

    /** TEST HOOK: the markers now on the map (added and not removed), in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** TEST HOOK: the polylines now on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<Polyline>(polylines));
    }

    /** TEST HOOK: the circles now on the map, in the order they were added. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<Circle>(circles));
    }

    /**
     * TEST HOOK: the user long-presses the map at point; the OnMapLongClickListener is called.
     * @return false if no listener was set
     */
    public boolean performMapLongClick(LatLng point) {
        if (onMapLongClickListener == null) {
            return false;
        }
        onMapLongClickListener.onMapLongClick(point);
        return true;
    }

    /**
     * TEST HOOK: the user taps a marker. As the map does by default, the camera moves to the marker and its
     * info window opens: the InfoWindowAdapter is asked for getInfoWindow, then getInfoContents; the view it
     * gives is kept as the open info window (see getInfoWindowView). Markers carry no title here, so without
     * an adapter view no window opens.
     * @return true if an info window opened; false also when the marker is removed or invisible
     */
    public boolean performMarkerClick(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            return false;
        }
        moveCameraTo(CameraPosition.fromLatLngZoom(marker.getPosition(), cameraPosition.zoom), REASON_API_ANIMATION);
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowMarker = window == null ? null : marker;
        infoWindowView = window;
        return window != null;
    }

    /** TEST HOOK: the marker whose info window is open, or null (also null once that marker is removed). */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker != null && markers.contains(infoWindowMarker) ? infoWindowMarker : null;
    }

    /** TEST HOOK: the view of the open info window (from the InfoWindowAdapter), or null. */
    public View getInfoWindowView() {
        return getInfoWindowMarker() == null ? null : infoWindowView;
    }

    /**
     * TEST HOOK: the user taps the info window of marker; the OnInfoWindowClickListener is called.
     * @return false if no listener was set
     */
    public boolean performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener == null) {
            return false;
        }
        onInfoWindowClickListener.onInfoWindowClick(marker);
        return true;
    }
}
