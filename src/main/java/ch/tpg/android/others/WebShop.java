package ch.tpg.android.others;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.tpg.android.R;

/**
 * The web shop: its page opens in the browser.
 */
public class WebShop {

    public static Intent getWebShopIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(context.getString(R.string.webshop_url)));
        return intent;
    }
}
