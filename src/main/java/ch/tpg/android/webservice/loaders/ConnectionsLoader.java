/*
 * Loads the connections for a place given by nomCom from every service matching the chosen
 * transporters, through the shared web service loader. The request path contains the
 * "GetTousArretsToutesLignesToutesDestinationsParNoms" query name. Responses are therefore cached
 * in the history with its 12-hour lifetime, one entry per distinct nomCom.
 */
package ch.tpg.android.webservice.loaders;

import android.content.Context;

import ch.tpg.android.TpgApplication;
import ch.tpg.android.departures.Connection;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.webservice.WebService;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionsLoader extends AbstractWebServiceLoader<Connection> {

    private static String URL = "GetTousArretsToutesLignesToutesDestinationsParNoms.json?transporteur=all";

    private String nomCom;

    public ConnectionsLoader(Context context, String nomCom, Collection<String> transporters) {
        super(
            context,
            TpgApplication.getServicesFromTransporters(transporters)
        );
        this.nomCom = nomCom;
    }
    
    /*
    **************************************************************************************************
    * Overrides                                                                                      *
    **************************************************************************************************
    */
    @Override
    public Connection getErrorMessage(String message) {
        // A failing service that has an error message resource contributes one of these
        // message-only items, placed ahead of the parsed connections.
        Connection error = new Connection();
        error.setMessageError(message);
        return error;
    }

    @Override
    public DatedArrayList<Connection> parse(WebService webService, JSONObject jObject) {

        if (jObject == null) {
            Logger.warn("ConnectionsLoader: response null!");
            return null;
        }

        DatedArrayList<Connection> connections = new DatedArrayList<Connection>();
        JSONObject begin = jObject.optJSONObject("connexions");
        // A missing "connexions" object yields null, which the base loader handles like a failed
        // call for this service.
        if (begin == null) {
            return null;
        }

        String timestamp = begin.optString("timestamp");
        connections.setTimeReceived(timestamp);

        // Cas d'une connexion unique (objet et non tableau)
        JSONObject connexionInProgress = begin.optJSONObject("connexion");
        if (connexionInProgress != null) {
            Connection connection = new Connection(connexionInProgress);
            connections.add(connection);
        }

        // The same key holds either one object or an array; only one of the two lookups returns
        // non-null, so each connection is added once.
        JSONArray arrayConnexions = begin.optJSONArray("connexion");
        if (arrayConnexions != null) {
            for (int i = 0; i < arrayConnexions.length(); i++) {
                JSONObject connexionInProgress2 = arrayConnexions.optJSONObject(i);
                Connection connection = new Connection(connexionInProgress2);
                connections.add(connection);
            }
        }

        return connections;
    }
    
    @Override
    public String getUrl() {
        // nomCom is URL-encoded, and a null one becomes an empty value.
        return URL
                + "&nomCom=" + urlEncode(nomCom);
    }

}
