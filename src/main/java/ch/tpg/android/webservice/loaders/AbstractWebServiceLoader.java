/*
 * Loads a list of typed items from one or more web services in the background, combining response
 * caching, network calls and error reporting. For each service, loadInBackground takes the
 * response from the query history or over HTTP, parses it with the subclass's parse and collects
 * the per-service lists. merge then joins these into one list, with message items at its front.
 * onStartLoading decides from the age of the cached entries whether to deliver held data or
 * reload. Subclasses supply the URL and parser and may supply cached data, default responses and
 * message items.
 */
package ch.tpg.android.webservice.loaders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;

import ch.tpg.android.R;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.Tools;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.webservice.WebService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractWebServiceLoader<T extends DataOrMessage> extends AsyncTaskLoader<DatedArrayList<T>> {

    /**
     * forceReload skips the history lookup; forceHistory takes precedence and uses stored
     * responses whatever their age, never calling the network.
     */
    private boolean forceReload = false;
    private boolean forceHistory = false;
    private ArrayList<WebService> webServices;
    private Context context;

    /**
     * Earlier result, assigned here only from getCachedData; datas is rebuilt on each background
     * load.
     */
    private DatedArrayList<T> data;
    private ArrayList<DatedArrayList<T>> datas;

    public AbstractWebServiceLoader(Context context, WebService webService) {
        super(context);
        this.context = context;

        this.webServices = new ArrayList<WebService>();
        this.webServices.add(webService);
    }

    public AbstractWebServiceLoader(Context context, ArrayList<WebService> webServices) {
        super(context);
        this.context = context;
        this.webServices = webServices;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    @Override
    @NonNull
    public Context getContext() {
        return context;
    }

    @Override
    public DatedArrayList<T> loadInBackground() {
        // The URL is computed once for all services; each service prefixes its own host in callUrl
        // and keeps its own history entry under that URL.
        datas = new ArrayList<DatedArrayList<T>>();
        ArrayList<T> messages = new ArrayList<T>();
        Logger.info("AbstractWebServiceLoader loadInBackground");
        TpgException exception = null;
        // lastTime ends as the time of the last source used, so with several services the merged
        // list carries the time of the final one.
        Long lastTime = null;

        HashMap<String, String> defaultResponse = getDefaultResponse();

        String url = null;
        try {
            url = getUrl();
        } catch (TpgException e) {
            exception = e;
        }

        lastTime = System.currentTimeMillis();

        // If getUrl fails, no service is called, and the result is an empty list that carries its
        // exception.
        if (exception == null) {
            ArrayList<WebService> webServicesWithData = new ArrayList<>();
            for(WebService webService : webServices) {
                boolean useHistory = false;
                try {
                    String response = null;

                    if (forceHistory) {
                        useHistory = true;
                        Logger.debug("Force history : " + url);
                        response = getFromHistoryWithoutCheck(webService, url);
                        lastTime = webService.getHistory().getQueryLastUpdate(url);
                    } else {
                        if (!forceReload) {
                            response = getFromHistory(webService, url);
                            // An empty string from history counts as a miss and falls through to
                            // the network call.
                            if (response != null && response.length() != 0) {
                                useHistory = true;
                                Logger.debug("Use history : " + url);
                                lastTime = webService.getHistory().getQueryLastUpdate(url);
                            }
                        }
                        if (response == null || response.length() == 0) {
                            Logger.debug("Call ws : " + url);
                            String defaultData = null;
                            // The default for this service is looked up by its key, and callUrl
                            // uses it only when the read yields null.
                            if (defaultResponse != null) {
                                defaultData = defaultResponse.get(webService.getKey());
                            }
                            response = callUrl(webService, url, defaultData);
                            lastTime = System.currentTimeMillis();
                        }
                    }

                    if (response != null) {
                        // Parsing comes before storing, so a response that is not a JSON object
                        // throws here and is never cached.
                        JSONObject jObject = new JSONObject(response);

                        if (!useHistory) {
                            webService.getHistory().addQuery(url, response);
                        }

                        // A null list from parse throws at setLocalTimestamp and is handled by the
                        // catch below like a failed call.
                        DatedArrayList<T> data = parse(webService, jObject);
                        data.setLocalTimestamp(lastTime);
                        datas.add(data);

                        if (!data.isEmpty()) {
                            webServicesWithData.add(webService);
                        }
                    }
                } catch (Exception e) {
                    // A service with an error message resource turns its failure into an item from
                    // getErrorMessage and the others continue; otherwise the failure becomes the
                    // list's exception, a later failure replacing an earlier one.
                    Logger.warn("Error while calling " + (webService == null ? "null" : webService.getHost()) + "/" + url, e);
                    if (webService != null && webService.hasErrorMessage()) {
                        T message = getErrorMessage(webService.getErrorMessage());
                        if (message != null) {
                            messages.add(message);
                        }
                    } else {
                        exception = e instanceof TpgException ? (TpgException) e : buildTpgException(e);
                    }
                }
            }
            // The sole-server notice is added only when exactly one service produced non-empty
            // data, such as when two were queried and one failed or returned nothing.
            if (webServicesWithData.size() == 1) {
                String serverMessage = webServicesWithData.get(0).getOnlyServerMessage();
                if (serverMessage != null) {
                    T message = getOnlyServerMessage(serverMessage);
                    if (message != null) {
                        messages.add(message);
                    }
                }
            }
        }

        try {
            // Message items go in at index 0 in their collection order, ahead of all parsed items.
            // When nothing parsed but there is an exception or a message, an empty error list
            // holds them. Any failure in this block yields a connection error list instead.
            DatedArrayList<T> data = merge(datas);
            if (data == null && (exception != null || !messages.isEmpty())) {
                data = buildError(exception);
            }
            data.setLocalTimestamp(lastTime);
            data.setException(exception);
            data.addAll(0, messages);
            return data;
        } catch (Exception e) {
            TpgException tpgE = buildTpgException(e);
            DatedArrayList<T> data = buildError(tpgE);
            data.setLocalTimestamp(lastTime);
            return data;
        }
    }


    @Override
    protected void onStartLoading() {
        // Starts as too old, so a getUrl failure leads to a reload.
        boolean tooOld = true;
        try{
            tooOld = checkDataTooOld();
        } catch (TpgException e){
        }

        DatedArrayList<T> cache = getCachedData();
        // Cached data is adopted only when none is held, the history entries are still fresh and
        // no reload is forced.
        if (!forceReload && !tooOld) {
            if (data == null && cache != null) {
                data = cache;
            }
        }

        if (data != null && !tooOld) {
            // Si un résultat antérieur existe déjà, on l'utilise sans attendre le nouveau résultat.
            deliverResult(data);
        }

        // onContentChanged asks the loader to reload; takeContentChanged below also reports a
        // change flagged while stopped, and a missing result always forces a load.
        if (tooOld) {
            // Si le résultat antérieur est trop vieux, un rechargement des données est alors demandé.
            onContentChanged();
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    /**
     * Too old means at least one service gets null from getQueryResult for the URL: the entry is
     * absent, past its lifetime or stamped in the future, or the URL matches no known query, so
     * every start reloads. Null services are skipped.
     */
    private boolean checkDataTooOld() throws TpgException{
        boolean result = false;
        for(WebService webService : webServices) {
            if (webService != null && webService.getHistory().getQueryResult(getUrl()) == null) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void setForceHistory(boolean forceHistory) {
        this.forceHistory = forceHistory;
    }

    /**
     * The first non-null list becomes the result and receives the later ones, so its exception and
     * timestamps are the ones kept; an empty or all-null input gives null.
     */
    public DatedArrayList<T> merge(ArrayList<DatedArrayList<T>> datas) {
        DatedArrayList<T> result = null;
        for(DatedArrayList<T> data : datas) {
            if (data != null) {
                if (result == null) {
                    result = data;
                } else {
                    result.addAll(data);
                }
            }
        }
        return result;
    }

    public DatedArrayList<T> buildError(TpgException error) {
        DatedArrayList<T> result = new DatedArrayList<T>();
        result.setException(error);
        return result;
    }

    // Overridable functions
    abstract public String getUrl() throws TpgException;
    abstract public DatedArrayList<T> parse(WebService webService, JSONObject jObject);
    public DatedArrayList<T> getCachedData() { return null; }
    public HashMap<String, String> getDefaultResponse() { return null; }

    /**
     * Returning null, as here, drops the message; a subclass returns an item carrying the text.
     */
    public T getErrorMessage(String message) {
        return null;
    }

    public T getOnlyServerMessage(String message) {
        return null;
    }

    /*
    **************************************************************************************************
    * génèrent l'url à partir de l'host (server+port)                                                *
    **************************************************************************************************
    */
    private static HttpURLConnection getUrlConnection(String urlString) throws IOException {
        // Connect and read each time out after 15000 ms, that is 15 s; gzip is requested and
        // redirects are followed.
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    public String getFromHistoryWithoutCheck(WebService webService, String addressAfterHost) {
        if (webService == null) {
            return null;
        }
        return webService.getHistory().getQueryResultWithoutCheck(addressAfterHost);
    }

    public String getFromHistory(WebService webService, String addressAfterHost) {
        if (webService == null) {
            return null;
        }
        return webService.getHistory().getQueryResult(addressAfterHost);
    }

    public String callUrl(WebService webService, String addressAfterHost, String defaultResponse) throws TpgException {
        String response = null;
        String urlString;
        try {
            urlString = webService.getHost() + addressAfterHost;
        } catch (Exception e) {
            throw buildTpgException(e);
        }
        int responseCode;
        try {
            HttpURLConnection connection = getUrlConnection(urlString);
            responseCode = connection.getResponseCode();
            // A 503 body comes from the error stream; other codes read the normal stream, which
            // throws for error codes. The body is always read through GZIPInputStream, so it must
            // arrive gzip-compressed.
            InputStream in = new GZIPInputStream(responseCode == 503 ? connection.getErrorStream() : connection.getInputStream());
            response = Tools.convertStreamToString(in);
        } catch (Exception e) {
            throw buildTpgException(e);
        }

        // The default replaces only a null read; a failed connection has already thrown above.
        if (defaultResponse != null && response == null) {
            Logger.info("TPG-WebService - Using cached response: " + defaultResponse);
            response = defaultResponse;
        }

        // A 503 body is expected to be JSON with localized title and description fields: French
        // when the locale language contains "fr", else English, and the thrown TpgException
        // carries that text. A body without those fields becomes a generic connection error.
        if (responseCode == 503) {
            boolean french = getContext()
                    .getResources()
                    .getConfiguration()
                    .locale
                    .getLanguage()
                    .contains("fr");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                String title = jsonObject.getString(french ? "titleFr" : "titleEn");
                String description = jsonObject.getString(french ? "descriptionFr" : "descriptionEn");
                throw new TpgException(getContext(), title, description, null);
            } catch (JSONException e) {
                throw buildTpgException(e);
            }
        }

        return response;
    }

    /**
     * Every other failure shares one connection error title and message, keeping the original
     * exception as cause.
     */
    private TpgException buildTpgException(Exception e) {
        return new TpgException(
            getContext(),
            R.string.error_webservice_connection_title,
            R.string.error_webservice_connection_message,
            e
        );
    }

    /*
    **************************************************************************************************
    * Fonctions de conversion pour les WebServices JSON                                              *
    **************************************************************************************************
    */
    public static String urlEncode(String chain) {
        // Null gives an empty string; spaces become "+", so "a b&c" gives "a+b%26c". The fallback
        // uses the deprecated platform-default encoding.
        if (chain == null) {
            return "";
        }
        try {
            return URLEncoder.encode(chain, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return URLEncoder.encode(chain);
        }

    }

    /**
     * A missing key gives an empty array, an array value is returned as is and an object value is
     * wrapped in a one-element array. Any other value type ends as an empty array, because the
     * array is created before getJSONObject throws.
     */
    public static JSONArray getJSONObjectAsArray(JSONObject father, String json_item_name) {
        JSONArray jsonArray;
        if (!father.has(json_item_name)) {
            jsonArray = new JSONArray();
            return jsonArray;
        }
        jsonArray = null;
        // Si le JSON associé à la clé est un tableau, la première fonction le converti en JSONArray.
        // Si le JSON associé à la clé est un Objet, c'est la 2eme fonction qui le converti en JSONArray.
        try {
            jsonArray = father.getJSONArray(json_item_name);
        } catch (JSONException e) { }

        try {
            if (jsonArray == null) {
                jsonArray = new JSONArray();
                jsonArray.put(father.getJSONObject(json_item_name));
            }
        } catch (JSONException e) { }

        return jsonArray;
    }
}
