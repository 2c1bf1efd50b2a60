/*
 * Caches raw web service responses in two private SharedPreferences files per key: one maps a
 * request URL to the time it was stored, the other maps it to the response text. Only URLs
 * containing one of the known query names are cached. Each name's position selects a maximum age
 * from the lifetime table, so the two arrays must keep the same order and length. getQueryResult
 * enforces that age; getQueryResultWithoutCheck ignores it.
 */
package ch.tpg.android.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import ch.tpg.android.utils.Logger;

public class WebServiceQueryHistory {

    /**
     * Lifetimes in milliseconds, indexed like STORED_QUERIES; 12 * 3600 * 1000 is 43,200,000 ms.
     */
    private static final long[] QUERY_LIFE_TIME = new long[]{
            12 * 3600 * 1000L,  // 12h pour les fichiers GetTousArretsJSon
            12 * 3600 * 1000L,  // 12h pour les fichiers GetCouleursJSon
            1 * 1000L,          // 1s pour les départs des arrêts
            1 * 1000L,          // 1s pour les départs suivant départs des arrêts
            12 * 3600 * 1000L,  // 12h pour les arrets physiques
            12 * 3600 * 1000L,  // 12h pour les correspondances
            12 * 3600 * 1000L   // 12h pour les tickets
    };
    private static final String QUERY_HISTORY = "query_history";
    private static final String QUERY_RESULTS = "query_results";
    private static final String[] STORED_QUERIES = new String[] {
            "GetTousArrets.json",
            "GetCouleursLignes.json",
            "GetProchainsDepartsTriHeure.json",
            "GetProchainsDepartsTriLigneSens.json",
            "GetTousArretsPhysiques.json",
            "GetTousArretsToutesLignesToutesDestinationsParNoms",
            "GetTousTickets.json"
    };

    private SharedPreferences queryHistory;
    private SharedPreferences queryResult;

    public WebServiceQueryHistory(Context context, String key) {
        queryHistory = context.getSharedPreferences(QUERY_HISTORY + key, Context.MODE_PRIVATE);
        queryResult = context.getSharedPreferences(QUERY_RESULTS + key, Context.MODE_PRIVATE);
    }

    public boolean isStoredQuery(String query) {
        return getStoredQueryIndex(query) != -1;
    }

    /**
     * Matching is by substring and the first hit wins, so "GetProchainsDepartsTriHeure.json?x=1"
     * maps to index 2 and a 1 s lifetime.
     */
    public int getStoredQueryIndex(String query) {
        if (query == null) {
            return -1;
        }
        for(int i = 0; i < STORED_QUERIES.length; i++) {
            String storedQuery = STORED_QUERIES[i];
            if (query.contains(storedQuery)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unknown URLs and null results are not written; the timestamp is committed before the result,
     * both under the full URL as key.
     */
    public void addQuery(String query, String queryResult) {
        if (!isStoredQuery(query) || queryResult == null) {
            return;
        }

        SharedPreferences.Editor history = queryHistory.edit();
        history.putLong(query, System.currentTimeMillis()); // On met la date à l'instant du traitement de la requète et non pas au timestamp de la réponse
        history.commit();

        SharedPreferences.Editor result = this.queryResult.edit();
        result.putString(query, queryResult);
        result.commit();

    }

    public long getQueryLastUpdate(String url) {
        return queryHistory.getLong(url, 0L);
    }

    /**
     * A URL never stored reads a last update of 0, so elapsed is huge and null is returned; an
     * entry past its lifetime, such as a departures query stored 2 s ago, also yields null.
     */
    public String getQueryResult(String url) {
        int index = getStoredQueryIndex(url);
        if (index == -1) {
            return null;
        }

        long lastUpdate = getQueryLastUpdate(url);
        long now = System.currentTimeMillis();
        long elapsed = now - lastUpdate;
        if (elapsed < 0) {
            Logger.warn("Unexpected timestamp for WebServiceQuery, lastUpdate: " + lastUpdate + " > now: " + now);
            return null;
        }
        if (elapsed > QUERY_LIFE_TIME[index]) {
            return null;
        }
        return queryResult.getString(url, null);
    }

    public String getQueryResultWithoutCheck(String url) {
        if (!isStoredQuery(url)) {
            return null;
        }
        return queryResult.getString(url, null);
    }

    public void removeQuery(String urlToRemove) {
        SharedPreferences.Editor history = queryHistory.edit();
        history.remove(urlToRemove);
        history.commit();

        SharedPreferences.Editor result = this.queryResult.edit();
        result.remove(urlToRemove);
        result.commit();
    }

    /**
     * Only timestamps are cleared while stored results remain, so afterwards getQueryResult
     * returns null but getQueryResultWithoutCheck still returns the old text.
     */
    public void cleanHistory() {
        SharedPreferences.Editor history = queryHistory.edit();
        history.clear();
        history.commit();
    }

}
