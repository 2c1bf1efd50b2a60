package ch.tpg.android.utils.geocoding;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import ch.tpg.android.location.LocationManager;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.PermissionCheckActivity;
import ch.tpg.android.utils.TpgException;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Async-Task designed to lookup for an address from a location
 */
public class AddressFromLocationTask extends AsyncTask<Void, Void, List<AddressWrapper>> implements LocationManager.LocationUpdate {


    //----------------------------------------------------------------------------------------------
    //
    // Constants
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Constant use in order to "merge" the address into a single string by separating each part
     * by this separator
     */
    private static final String ADDRESS_PART_SEPARATOR = ", ";

    /**
     * Upper bound on the number of results requested from the Geocoder. Only the first result is
     * turned into text in onPostExecute.
     */
    private static final int MAX_RESULTS = 4;


    //----------------------------------------------------------------------------------------------
    //
    // Attributes
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Current context
     */
    private PermissionCheckActivity context;

    /**
     * Callback class (or null) to be informed of the Async Task results.
     */
    private AddressFromLocationCallback callback;


    /**
     * The location of the user
     */
    private Location userLocation;

    /**
     * Error that happened if the chain of location callbacks could not be satisfactory resolved
     * Should be assigned as a resource ID
     */
    private int locationErrorMessageId = 0;

    /**
     * Boolean to know if we are currently getting the user's location (need to know to
     * stop the service if the task is canceled).
     */
    private boolean gettingLocation = false;

    /**
     * An exception maybe thrown in the {@link AddressFromLocationTask#doInBackground(Void...)}
     */
    private TpgException exception = null;

    /**
     * The location to make the search around, can be null (the final location should be the one
     * from the user's location...)
     */
    private LatLng customLocation = null;




    //----------------------------------------------------------------------------------------------
    //
    // Constructor
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Constructor using the user's location as the one used
     *
     * @param context   App Context
     * @param callback  Callback class to be notified of the results from this Async Task.
     */
    public AddressFromLocationTask(PermissionCheckActivity context, AddressFromLocationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Constructor using a custom location to look up the address instead of the user's location
     *
     * @param context   The context used, most of the time, the location one
     * @param callback  Callback class to be notified of the results from this Async Task.
     * @param customLocation The location to use in order to get the address
     */
    public AddressFromLocationTask(PermissionCheckActivity context, AddressFromLocationCallback callback, LatLng customLocation) {
        this.context = context;
        this.callback = callback;
        this.customLocation = customLocation;
    }


    //----------------------------------------------------------------------------------------------
    //
    // Overrides
    //
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onCancelled() {

        // If we are doing some requests to the LocationManager...
        if (gettingLocation) {
            // Stops the location updates only while doInBackground is still waiting for them. The
            // flag is cleared so this runs once.
            LocationManager.onStop();
            gettingLocation = false;
        }
        super.onCancelled();
    }


    @Override
    protected void onPreExecute() {

        // Inform starting
        if (callback != null) {
            callback.addressFromLocationWillStart();
        }
    }


    @Override
    protected List<AddressWrapper> doInBackground(Void... voids) {

        Logger.debug("AddressFromLocationTask starting with customLocation: " + (customLocation != null ? "yes" : "no"));

        double latitude, longitude;

        // First get the location
        if (customLocation != null) {
            latitude = customLocation.latitude;
            longitude = customLocation.longitude;
        } else {

            gettingLocation = true;
            LocationManager.onCreate(context, this);

            // Polls every 200 ms until the task is cancelled or onLocation sets the location and
            // clears gettingLocation. onLocationFailed records the error id and also ends this
            // wait.
            while (!isCancelled() && gettingLocation && userLocation == null) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (userLocation == null) {
                // The cast picks the List overload of wrap. A bare null would match both
                // overloads. The null list reaches the callback as an empty string.
                return AddressWrapper.wrap((List<Address>) null);
            }

            latitude = userLocation.getLatitude();
            longitude = userLocation.getLongitude();
        }

        Logger.debug("AddressFromLocationTask looking up address for: " + latitude + " , " + longitude);

        // Try to convert the location to an address
        Geocoder geocoder = new Geocoder(context);
        List<Address> a = null;

        try {
            // Any failure is kept as a TpgException and leaves a null. wrap then returns null, so
            // the callback gets an empty string together with the exception.
            a = geocoder.getFromLocation(latitude, longitude, MAX_RESULTS);
        } catch (Exception e) {
            e.printStackTrace();
            exception = new TpgException(context, e);
        }

        // Just return the address as a list of wrapper
        return AddressWrapper.wrap(a);
    }


    @Override
    protected void onPostExecute(List<AddressWrapper> addresses) {

        if (callback != null) {
            // A null list gives "", an empty list gives null, and otherwise the text is built from
            // the first result only.
            String text = AddressUtils.getStringFromFirstAddressWrapper(addresses, ADDRESS_PART_SEPARATOR);

            Logger.info("Got Address: " + text);

            // userLocation stays null when a custom location was given.
            callback.addressFromLocationDidFinish(this.userLocation, text, exception);
        }

    }



    // LocationManager callbacks: doInBackground polls the fields set here while it waits
    // for the user's location.
    @Override
    public void onLocation(Location location) {
        // userLocation is set before gettingLocation is cleared, so the polling loop can end
        // either way.
        userLocation = location;
        gettingLocation = false;
    }

    @Override
    public void onLastLocation(Location location) {
        // A last known location ends the wait just like a fresh fix. Whichever arrives first is
        // used.
        onLocation(location);
    }

    @Override
    public void onLocationFailed(Integer errorMessageId) {
        // A denied permission sends a null id, kept as 0. Any failure ends the wait.
        this.locationErrorMessageId = errorMessageId != null ? errorMessageId : 0;
        gettingLocation = false;
    }
}
