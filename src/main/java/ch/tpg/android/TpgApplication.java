/*
 * Holds process-wide state: the application context and the shared web service clients, which are
 * built at startup and rebuilt whenever initWebServices runs again. A map from transporter to
 * service lets callers look up the client for a transporter and collect the distinct clients for a
 * group of transporters.
 */
package ch.tpg.android;

import android.app.Application;
import android.content.Context;

import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.webservice.WebService;

import com.google.android.gms.maps.MapsInitializer;

import java.util.ArrayList;
import java.util.HashMap;

public class TpgApplication extends Application {

    public static Context APPLICATION_CONTEXT;

    public static WebService IVTR;
    public static WebService IVTR_BIS;
    public static ArrayList<WebService> IVTR_BASE_SERVICES; //ivtr + ivtr_bis
    public static WebService IVTR_ITINERAIRE;

    private static HashMap<String, WebService> SERVICE_BY_TRANSPORTER;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before initWebServices runs, because each WebService is built with this
        // context.
        APPLICATION_CONTEXT = this.getApplicationContext();

        AnalyticsManager.initialize(this);
        MapsInitializer.initialize(this);

        initWebServices();
    }

    public static void initWebServices() {
        // A new map replaces the old one, so transporters registered through
        // putServiceForTransporter are lost each time this runs, for example after
        // setServerAddress.
        SERVICE_BY_TRANSPORTER = new HashMap<>();

        IVTR = new WebService(APPLICATION_CONTEXT, "ivtr");
        IVTR_BIS = new WebService(APPLICATION_CONTEXT, "ivtr_bis", "ivtr_bis", R.string.moviplus_error_warning, R.string.moviplus_only_geneva);

        IVTR_BASE_SERVICES = new ArrayList<WebService>();
        IVTR_BASE_SERVICES.add(IVTR);
        IVTR_BASE_SERVICES.add(IVTR_BIS);

        IVTR_ITINERAIRE = new WebService(APPLICATION_CONTEXT, "ivtr_iti", "ivtr_ri/rest");
    }

    public static void putServiceForTransporter(String transporter, WebService webService) {
        SERVICE_BY_TRANSPORTER.put(transporter, webService);
    }

    public static WebService getServiceFromTransporter(String transporter) {
        return SERVICE_BY_TRANSPORTER.get(transporter);
    }

    public static ArrayList<WebService> getServicesFromTransporters(Iterable<String> transporters) {
        ArrayList<WebService> results = new ArrayList<>();

        for (String s : transporters) {
            WebService ws = getServiceFromTransporter(s);
            // Unknown transporters and clients that are already collected are skipped, and the
            // order of first appearance is kept. For example, "a, b, a" where both names map to
            // IVTR yields a single IVTR.
            if (ws == null || results.contains(ws)) {
                continue;
            }

            results.add(ws);
        }

        return results;
    }
}
