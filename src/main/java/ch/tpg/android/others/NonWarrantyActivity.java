/*
 * Shows the non-warranty text by reading an HTML raw resource and loading it into the inherited
 * web view; unlike LegalsActivity, it reports no analytics screen.
 */
package ch.tpg.android.others;

import android.os.Bundle;
import android.util.Base64;

import ch.tpg.android.R;
import ch.tpg.android.templateactivities.GenericWebActivity;

public class NonWarrantyActivity extends GenericWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String html = getHtmlFromRaw(R.raw.non_warranty);
        // The HTML is passed as Base64 so loadData does not have to escape characters such as '#'
        // or '%'.
        String urlEncodedHtml = Base64.encodeToString(html.getBytes(),Base64.DEFAULT);
        getWebView().loadData(urlEncodedHtml, "text/html; charset=utf-8", "base64");
    }

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.more_non_warranty);
    }
}
