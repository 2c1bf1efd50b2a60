/*
 * Shows the sales conditions from a raw HTML resource in the inherited WebView, Base64-encoding
 * the page and loading it with the base64 flag so characters such as '#' or '%' need no URL
 * escaping.
 */
package ch.tpg.android.sms;

import android.os.Bundle;
import android.util.Base64;

import ch.tpg.android.R;
import ch.tpg.android.templateactivities.GenericWebActivity;

public class SMSConditionsActivity extends GenericWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        String rawFile = getHtmlFromRaw(R.raw.conditions_de_vente);
        String encodedHtml = Base64.encodeToString(rawFile.getBytes(), Base64.DEFAULT);
        getWebView().loadData(encodedHtml, "text/html; charset=utf-8", "base64");
    }

    @Override
    public String getActivityTitle() {

        return getResources().getString(R.string.more_selling_conditions);
    }
}
