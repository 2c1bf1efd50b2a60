/*
 * Shows banner and interstitial ads when either the ad flag or the personalised-ad flag is on. For
 * interstitials, the day is recorded when one opens and is checked both before the request and
 * again before showing, so later requests that day do nothing. A static field remembers the latest
 * activity that asked, so a slow load for an older activity is dropped. An open interstitial is
 * closed after 30 seconds by relaunching the activity with CLEAR_TOP. Banners follow the activity
 * lifecycle through onCreate, onResume, onPause and onDestory, switching between the ad view and a
 * fallback view inside a shared parent.
 */
package ch.tpg.android.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import ch.tpg.android.Parameters;
import ch.tpg.android.R;
import ch.tpg.android.utils.Logger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class AdHelper {

    /** End viewing ad after X seconds */
    private static final long INTERSTITIAL__AUTOCLOSEE_DELAY = 1000 * 30;

    /**
     * Last activity that asked for an interstitial, until its load finishes. A load that finishes
     * after another activity has asked is not shown.
     */
    static private Activity frontActivity = null;

    private static boolean areAdsEnabled(Context context) {

        return Parameters.isAdOn(context) || Parameters.isAdPersoOn(context);
    }

    public static void showAdInterstitial(Activity activity) {

        // Checked before any network request, so no ad is loaded when it would not be shown.
        if (!areAdsEnabled(activity) || Parameters.isAdInterstitialShown(activity)) {
            Logger.debug("No need to display interstitial");
            return;
        }

        // Claims the slot before loading. If another activity calls later, it overwrites this
        // value, and the earlier load is then dropped in onAdLoaded.
        frontActivity = activity;

        Logger.debug("Trying to display interstitial");

        final PublisherInterstitialAd ad = new PublisherInterstitialAd(activity);
        ad.setAdUnitId(activity.getString(R.string.adUnitId_interstitial));
        ad.setAdListener(new AdListener() {

            // State for this one ad: the handler exists only after the ad opens, and closed tells
            // the timer whether the user has already dismissed the ad.
            private Handler timerHandler = null;
            private boolean closed = false;

            @Override
            public void onAdLoaded() {
                try {
                    /** only show if no other activity replaced us and not already shown */
                    if (frontActivity == activity) {
                        frontActivity = null;
                        // Settings may have changed, or another interstitial may have opened,
                        // during the load, so both conditions are checked again before showing.
                        if (AdHelper.areAdsEnabled(activity) && !Parameters.isAdInterstitialShown(activity)) {
                            ad.show();
                        }
                    }
                } catch (Exception ex) {
                    Logger.debug("Error whiling displaying interstitial", ex);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Releases the slot only if this request still owns it, leaving a newer request's
                // claim in place.
                if (frontActivity == activity) {
                    frontActivity = null;
                }
            }

            @Override
            public void onAdOpened() {
                // Recorded on open rather than on load, so an ad that loaded but was never shown
                // does not use up the day.
                Parameters.setAdInterstitialShown(activity);

                //Auto close after 30s
                timerHandler = new android.os.Handler();

                timerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Auto close ad ?");
                        if (!closed) {
                            Logger.debug("Auto close ad !");
                            // Restarting the activity's own intent with CLEAR_TOP brings the
                            // existing instance to the front and finishes whatever is stacked
                            // above it in its task.
                            Intent intent = activity.getIntent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    }

                }, INTERSTITIAL__AUTOCLOSEE_DELAY);
            }

            @Override
            public void onAdClosed() {
                // Cancels the pending 30-second auto-close so that dismissing the ad does not
                // restart the activity later.
                timerHandler.removeCallbacksAndMessages(null);
                closed = true;
            }

        });

        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

        ad.loadAd(adRequestBuilder.build());
    }

    /**
     * Shows or hides both the ad and its parent container, so GONE removes the whole banner area
     * from the layout.
     */
    private static void setBannerVisible(PublisherAdView adView, boolean visible) {

        if (adView == null) {
            return;
        }

        ((View) (adView.getParent())).setVisibility(visible ? View.VISIBLE : View.GONE);

        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * visible refers to the fallback: true shows the fallback and hides the ad, false does the
     * reverse. The parent container is always shown.
     */
    private static void setFallbackVisible(PublisherAdView adView, View fallback, boolean visible) {

        if (adView == null) {
            return;
        }

        //always display banner view, but only toggle fallback
        ((View) (adView.getParent())).setVisibility(View.VISIBLE);
        adView.setVisibility(visible ? View.GONE : View.VISIBLE);
        fallback.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts a banner load and shows the fallback until the listener reports success. With ads
     * off, the whole banner area is hidden and no request is made.
     */
    public static void onCreate(final PublisherAdView adView, final View fallbackView) {

        if (adView == null) {
            return;
        }

        if (areAdsEnabled(adView.getContext())) {

            PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

            adView.loadAd(adRequestBuilder.build());

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    setFallbackVisible(adView, fallbackView, false);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    setFallbackVisible(adView, fallbackView, true);
                }
            });

            setBannerVisible(adView, true);

            //wait for success, so always show 'fallback' view
            setFallbackVisible(adView, fallbackView, true);
        } else {
            setBannerVisible(adView, false);
        }
    }

    public static void onResume(final PublisherAdView adView, final View fallback) {
        if (adView == null) {
            return;
        }

        // A visible ad view means a banner is already on screen, so it is only resumed. Otherwise,
        // after a failed load or after ads were turned on while the view was hidden, a new ad is
        // requested.
        if (adView.getVisibility() == View.VISIBLE) {

            if (areAdsEnabled(adView.getContext())) {
                setBannerVisible(adView, true);
                adView.resume();
            } else {
                setBannerVisible(adView, false);
                adView.pause();
            }

        } else {
            if (areAdsEnabled(adView.getContext())) {
                setBannerVisible(adView, true);
                adView.resume();
                PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

                adView.loadAd(adRequestBuilder.build());
            } else {
                setBannerVisible(adView, false);
                adView.pause();
            }
        }
    }

    /**
     * Null-safe, so screens without a banner can call this and onDestory without checking.
     */
    public static void onPause(final PublisherAdView adView) {
        if (adView == null) {
            return;
        }

        adView.pause();
    }

    public static void onDestory(final PublisherAdView adView) {
        if (adView == null) {
            return;
        }

        adView.destroy();
    }
}
