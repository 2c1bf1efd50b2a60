/*
 * Shares one fused-location session across the app through static state tied to the current
 * PermissionCheckActivity. init loads tuning values from resources once, and onCreate binds the
 * activity and listener, then asks for location permissions. On grant it builds the client and
 * starts high-accuracy updates, which are forwarded to the listener. onPause, onResume and onStop
 * stop, restart and tear down that session, so calls are expected in activity-lifecycle order with
 * onCreate first.
 */
package ch.tpg.android.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.support.annotation.NonNull;

import ch.tpg.android.R;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.PermissionCheckActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Date;

public class LocationManager {

	private static boolean initiated = false;

	public static boolean use_location_hack;
	private static int geoloc_timeout;
	private static int geoloc_iterations;
	private static int geoloc_location_max_age;
	private static int geoloc_location_max_accuracy;
	private static int geoloc_location_accuracy_with_warning;
	private static long geoloc_interval_min_time;
	private static float geoloc_interval_min_distance;

	private static FusedLocationProviderClient fusedLocationClient;

	/**
	 * Also serves as the Context for the settings check in startLocationUpdate.
	 */
	private static PermissionCheckActivity lastContext;
	private static LocationUpdate locationUpdate;

	private static Location lastKnownLocation;
	private static LocationCallback locationCallback;
	private static boolean locationDenied;

	public interface LocationUpdate {
		void onLocation(Location location);
		void onLastLocation(Location location);
		void onLocationFailed(Integer errorId);
	}

	/**
	 * Only the first call reads resources, and later calls keep those values even with a different
	 * context.
	 */
	public static void init(Context context) {
		if (!initiated) {
			use_location_hack = context.getResources().getBoolean(R.bool.use_location_hack);
			geoloc_timeout = context.getResources().getInteger(R.integer.geoloc_timeout);
			geoloc_iterations = context.getResources().getInteger(R.integer.geoloc_iterations);
			geoloc_location_max_age = context.getResources().getInteger(R.integer.geoloc_location_max_age);
			geoloc_location_max_accuracy = context.getResources().getInteger(R.integer.geoloc_location_max_accuracy);
			geoloc_location_accuracy_with_warning = context.getResources().getInteger(R.integer.geoloc_location_accuracy_with_warning);
			geoloc_interval_min_time = context.getResources().getInteger(R.integer.geoloc_interval_min_time);
			geoloc_interval_min_distance = context.getResources().getInteger(R.integer.geoloc_interval_min_distance);
			initiated = true;
		}
	}

	public static void onCreate(
			final PermissionCheckActivity context, final LocationUpdate locationUpdate) {

		if (context == null) {
			return;
		}
		locationDenied = false;
		init(context);

		// On a switch to another activity, updates on the old callback are removed and the
		// callback is dropped, so startLocationUpdate builds a fresh one.
		if (lastContext != context) {
			stopLocationUpdate();
			locationCallback = null;
		}
		lastContext = context;
		LocationManager.locationUpdate = locationUpdate;

		context.checkPermissions(
				new String[] {
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION },
				new PermissionCheckActivity.PermissionCallbackWithContext(context) {
					@Override
					public void onGranted() {
						fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
						lastContext = getContext();
						startLocationUpdate();
					}
					@Override
					public void onDenied() {
						// Setting locationDenied keeps onResume from restarting updates until
						// onCreate runs again and resets it.
						lastContext = getContext();
						locationDenied = true;
						locationUpdate.onLocationFailed(null);
					}
				});
	}

	public static void onPause() {
		stopLocationUpdate();
	}

	/**
	 * startLocationUpdate does nothing while there is no client, either before a grant or after
	 * onStop.
	 */
	public static void onResume() {
		if (!locationDenied) {
			startLocationUpdate();
		}
	}

	/**
	 * After this, updates resume only once onCreate is called again and permission is granted,
	 * since the client is cleared.
	 */
	public static void onStop() {
		stopLocationUpdate();
		fusedLocationClient = null;
		locationCallback = null;
		lastContext = null;
	}

	/**
	 * A null location counts as too old. For example, a fix taken 90000 ms ago with maxAgeInMs
	 * 60000 returns true.
	 */
	public static boolean isLocationTooOld(Location location, long maxAgeInMs) {
		return (location == null || System.currentTimeMillis() - location.getTime() > maxAgeInMs);
	}

	@SuppressWarnings({"MissingPermission"})
	private static void startLocationUpdate() {
		Logger.debug("LocationManager : startLocationUpdate");
		if (fusedLocationClient != null) {
			// The callback is kept across pause and resume so that stopLocationUpdate removes the
			// same instance that was registered.
			if (locationCallback == null) {
				locationCallback = new LocationCallback() {
					@Override
					public void onLocationResult(LocationResult locationResult) {
						if (locationResult == null) {
							return;
						}
						if (locationResult.getLastLocation() != null) {
							lastKnownLocation = locationResult.getLastLocation();
							Logger.debug("New location : " + new Date(lastKnownLocation.getTime()));
							locationUpdate.onLocation(lastKnownLocation);
						}
					}
				};
			}

			// High-accuracy updates are asked for every 5 s, accepting them as often as every 1 s.
			final LocationRequest locationRequestGPS = new LocationRequest();
			locationRequestGPS.setFastestInterval(1000);
			locationRequestGPS.setInterval(5000);
			locationRequestGPS.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
			builder.addLocationRequest(locationRequestGPS);
			LocationSettingsRequest mLocationSettingsRequest = builder.build();

			SettingsClient client = LocationServices.getSettingsClient(lastContext);
			Task<LocationSettingsResponse> task = client.checkLocationSettings(mLocationSettingsRequest);
			// onComplete fires whether the settings check succeeded or failed, so updates are
			// requested either way; any exception is only logged.
			task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
				@Override
				public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
					try {
						// Task listeners added without an executor run on the main thread, so
						// Looper.myLooper() here delivers callbacks on that thread.
						fusedLocationClient.requestLocationUpdates(locationRequestGPS,
								locationCallback,
								Looper.myLooper());
						// The cached last fix goes to onLastLocation, apart from live fixes, and a
						// null result is skipped.
						fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
							@Override
							public void onSuccess(Location location) {
								if (location != null) {
									locationUpdate.onLastLocation(location);
								}
							}
						});
					} catch (Exception e) {
						Logger.error("Error while getting location settings", e);
					}
				}
			});


		}
	}

	private static void stopLocationUpdate() {
		if (!(fusedLocationClient == null || locationCallback == null)) {
			fusedLocationClient.removeLocationUpdates(locationCallback);
		}
	}

	/**
	 * The threshold comes from init, so before init it is 0 and any reported accuracy above 0
	 * triggers a warning. A location without an accuracy always does.
	 */
	public static boolean needAccuracyWarning(Location location) {
		return !location.hasAccuracy() || location.getAccuracy() > geoloc_location_accuracy_with_warning;
	}


}
