package ch.tpg.android.utils.geocoding;

import android.location.Location;

import ch.tpg.android.utils.TpgException;

/**
 * Interface to get the response of looking up an address from the location, allowing your app 
 * to be synched with the task status
 */
public interface AddressFromLocationCallback {

    /**
     * Method when the task start
     */
    void addressFromLocationWillStart();

    /**
     * @param location  The user's location, if one was obtained
     * @param address   The first address found as a single string
     * @param exception The error that occurred during the lookup, or null
     */
    void addressFromLocationDidFinish(Location location, String address, TpgException exception);
}
