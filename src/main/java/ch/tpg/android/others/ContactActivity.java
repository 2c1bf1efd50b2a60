/*
 * Shows the contact screen, which has a banner ad with a fallback image, a link that opens a web
 * address from resources, a phone icon that opens the dialer on a number from resources, and the
 * app's version name. The two ad views are looked up once in onCreate and then handed to AdHelper
 * at each lifecycle step. Each tap is reported to AnalyticsManager. If no app can handle the
 * intent, a toast is shown and the exception text is reported as an "IntentActivityError" event.
 */
package ch.tpg.android.others;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ch.tpg.android.R;
import ch.tpg.android.ad.AdHelper;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.templateactivities.GenericWebActivity;
import ch.tpg.android.utils.Logger;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class ContactActivity extends GenericWebActivity {
    /**
     * Set in onCreate and passed to AdHelper in onResume, onPause and onDestroy, so those calls
     * rely on onCreate having run first.
     */
    private PublisherAdView adView;
    private ImageView adViewFallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);

        // Must come after setContentView, because findViewById searches the layout that it
        // installs.
        adView = (PublisherAdView) findViewById(R.id.adView);
        adViewFallback = (ImageView) findViewById(R.id.adViewFallback);
        AdHelper.onCreate(adView, adViewFallback);

        findViewById(R.id.contact_text_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("tpg HOME!");
                String url = getResources().getString(R.string.contacts_link);
                AnalyticsManager.reportEvent(ContactActivity.this, "Autres_Contact_clic");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // ACTION_VIEW throws ActivityNotFoundException when no installed app handles the
                // URI, so the tap shows a toast instead of crashing.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ContactActivity.this, getResources().getString(R.string.error_action_unsupported),Toast.LENGTH_SHORT).show();
                    AnalyticsManager.reportEvent(ContactActivity.this, "IntentActivityError", new String[]{e.toString()});
                }
            }
        });

        final String phoneNumber = getResources().getString(R.string.contacts_phone_number);
        // Spaces are removed to build the dial URI, so a resource value of "12 34" becomes
        // "tel:1234".
        final String phoneNumberFormatted = "tel:" + phoneNumber.replace(" ", "");

        ImageView imgCall = (ImageView) findViewById(R.id.contact_phone);
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("PHONE HOME! " + phoneNumberFormatted);
                AnalyticsManager.reportEvent(ContactActivity.this, "Autres_Contact_appel");
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumberFormatted));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // ACTION_DIAL only fills in the dialer and does not place the call; a missing
                    // dialer app is handled like the web link.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ContactActivity.this, getResources().getString(R.string.error_action_unsupported),Toast.LENGTH_SHORT).show();
                    AnalyticsManager.reportEvent(ContactActivity.this, "IntentActivityError", new String[]{e.toString()});
                }
            }
        });
        // The accessibility description uses the number with its spaces kept, as read from
        // resources.
        imgCall.setContentDescription(getResources().getString(R.string.KEY_VOICEOVER_BUTTON_CONTACT_PHONE) + " " + phoneNumber);


        // If the app's own package is not found, pinfo stays null and the version text is set to
        // an empty string.
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = (pinfo != null)?pinfo.versionName:"";
        TextView textViewVersion = (TextView) findViewById(R.id.contact_text_version);
        textViewVersion.setText(version);

        AnalyticsManager.reportScreen(this, "Autres_Contact");

    }

    @Override
    protected void onResume() {
        // The interstitial is requested before super.onResume, and the banner is resumed after it.
        AdHelper.showAdInterstitial(this);

        super.onResume();
        AdHelper.onResume(adView, adViewFallback);
    }

    @Override
    protected void onPause() {
        // The banner is paused before the superclass pauses, and it is destroyed before
        // super.onDestroy.
        AdHelper.onPause(adView);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AdHelper.onDestory(adView);
        super.onDestroy();
    }

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.more_contacts);
    }
}
