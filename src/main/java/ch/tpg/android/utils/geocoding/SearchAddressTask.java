/*
 * Looks up addresses for a search text off the UI thread with the platform Geocoder. The results,
 * or a TpgException, go to an optional callback.
 */
package ch.tpg.android.utils.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.NetworkUtils;
import ch.tpg.android.utils.TpgException;

import java.io.IOException;
import java.util.List;

public class SearchAddressTask extends AsyncTask<Void, Void, List<Address>> {

    private Context context;
    private SearchAddressCallback callback;
    private String searchString;
    /**
     * Set either by the network check in onPreExecute or by a failed lookup; once it is set before
     * doInBackground runs, the lookup is skipped and the callback receives it.
     */
    private TpgException exception = null;

    public SearchAddressTask(Context context, String searchString, SearchAddressCallback callback) {
        this.context = context;
        this.searchString = searchString;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Look for existing network problem
        exception = NetworkUtils.detectNetworkProblem(context);

        // Inform starting
        if (exception == null && callback != null) {
            // Called only when no network problem was found, so a callback may get
            // searchAddressDidFinish without a preceding searchAddressWillStart.
            callback.searchAddressWillStart();
        }
    }

    @Override
    protected List<Address> doInBackground(Void... voids) {

        if (searchString == null || exception != null) {
            return null;
        }

        // Try to convert the search String to a Location
        Geocoder geocoder = new Geocoder(context);

        // Ask Geocoder for results
        try {
            Logger.debug("Geocoder - loading location for: " + searchString);
            // At most 10 matches are requested for the search text.
            return geocoder.getFromLocationName(searchString, 10);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Each failure becomes a TpgException with the same fixed text as title and message,
            // and the method then returns null.
            exception = new TpgException(context, "Invalid Bounds", "Invalid Bounds", e);

        } catch (IOException e) {
            e.printStackTrace();
            exception = new TpgException(context, "Google Maps API error", "Google Maps API error", e);
        }

        // No results after an error
        return null;
    }

    @Override
    protected void onPostExecute(List<Address> addresses) {

        Logger.debug("Geocoder - got location(s)! : " + (addresses == null ? 0 : addresses.size()));

        if (callback != null) {
            // addresses is null whenever exception is set. It is also null when searchString was
            // null, and in that case exception stays null.
            callback.searchAddressDidFinish(searchString, addresses, exception);
        }
    }
}
