package ch.tpg.android.utils.geocoding;

import android.location.Address;

import ch.tpg.android.utils.TpgException;

import java.util.List;

/**
 * Interface to get the response of the asynchronous geolocalisation task
 */
public interface SearchAddressCallback {

    /**
     * Method when the task start
     */
    void searchAddressWillStart();

    /**
     * @param searchString the searched text
     * @param addresses found, null if exception is not null
     * @param exception the error that occurred during the search, or null
     */
    void searchAddressDidFinish(String searchString, List<Address> addresses, TpgException exception);
}
