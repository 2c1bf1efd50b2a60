package de.talnolor.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import talnolor.FileContentProvider;

public class TalnolorFileProvider extends FileContentProvider {
    /**
     * Fetches the authority from this provider.
     *
     * @param context - any non-null context.
     *
     * @return Current authority or null if failed to get provider info.
     */
    public static String getAuthority(Context context) {
        // The component is built from the application context's package and this class name, so
        // the lookup finds this provider's manifest entry.
        ComponentName cn = new ComponentName(
                context.getApplicationContext(),
                TalnolorFileProvider.class.getName());
        try {
            return context.getPackageManager().getProviderInfo(cn, 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            // If the provider is not declared, the error is logged and null is returned, so
            // callers must handle null.
            Log.e("TalnolorFileProvider", "getAuthority: ", e);
        }
        return null;
    }
}
