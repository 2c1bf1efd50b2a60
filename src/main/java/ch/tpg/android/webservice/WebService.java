/*
 * Describes one remote service endpoint: its base URL, an identifying key, optional string
 * resources for error and sole-server notices, and a per-key response history. Loaders build
 * request URLs from the host and pick default responses by the key. They cache answers in the
 * history and turn the resource ids into message items when a call fails or when this is the only
 * service that returned data.
 */
package ch.tpg.android.webservice;

import android.content.Context;

import ch.tpg.android.Parameters;

public class WebService {

    private String host;
    private String key;
    private Context context;
    private WebServiceQueryHistory history;

    private Integer errorMessageResId;
    private Integer onlyServeurMessageResId;

    /**
     * The base address always comes from Parameters, and the host argument is only a path appended
     * to it with a slash on each side; for a server "srv" and host "api" the result is "srv/api/".
     * With a null host the server address is kept as is, without a trailing slash.
     */
    public WebService(Context context, String key, String host) {
        this.context = context;
        this.key = key;
        this.host = Parameters.getServerAddress(context);
        if (host != null) {
            if(!this.host.endsWith("/")) {
                this.host = this.host + "/";
            }
            this.host = this.host + host;
            if(!this.host.endsWith("/")) {
                this.host = this.host + "/";
            }
        }
        // The history files are named after the key, so services sharing a key share stored
        // responses.
        this.history = new WebServiceQueryHistory(context, key);
    }

    public WebService(Context context, String key, String host, int errorMessageResId, int onlyServeurMessageResId) {
        this(context, key, host);
        setErrorMessageResId(errorMessageResId);
        setOnlyServerMessageResId(onlyServeurMessageResId);
    }

    public WebService(Context context, String key) {
        this(context, key, null);
    }

    public WebServiceQueryHistory getHistory() {
        return history;
    }

    public Context getContext() {
        return context;
    }

    public String getHost() {
        return host;
    }

    public String getKey() {
        return key;
    }

    /**
     * Null means no resource was set; only the five-argument constructor or the setter assigns
     * one.
     */
    public boolean hasErrorMessage() {
        return errorMessageResId != null;
    }

    public void setErrorMessageResId(Integer messageResId) {
        this.errorMessageResId = messageResId;
    }

    public String getErrorMessage() {
        if (!hasErrorMessage()) {
            return null;
        }
        return context.getString(errorMessageResId);
    }

    public boolean hasOnlyServerMessage() {
        return onlyServeurMessageResId != null;
    }

    public void setOnlyServerMessageResId(Integer onlyServeurMessageResId) {
        this.onlyServeurMessageResId = onlyServeurMessageResId;
    }

    public String getOnlyServerMessage() {
        if (!hasOnlyServerMessage()) {
            return null;
        }
        return context.getString(onlyServeurMessageResId);
    }

    /*
    **************************************************************************************************
    * Overrides                                                                                      *
    **************************************************************************************************
    */
    @Override
    public boolean equals(Object o) {
        // Equality and hash use the key alone, so two services with the same key but different
        // hosts count as equal in sets and maps.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebService webService = (WebService) o;

        return key != null ? key.equals(webService.key) : webService.key == null;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
