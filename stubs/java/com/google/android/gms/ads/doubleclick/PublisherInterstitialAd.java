// Stand-in for Google Mobile Ads' PublisherInterstitialAd (com.google.android.gms.ads.doubleclick).
// Ads are not served here: every loadAd ends in onAdFailedToLoad (error 3, no ad to show), and show()
// shows nothing because no ad is ever loaded.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

    private static final String TAG = "PublisherInterstitialAd";
    /** The real API's "no fill" error code: the request was fine but there is no ad to show. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Loads nothing. Later, on the main looper, the listener set at that time (if any) gets onAdFailedToLoad(3).
     * @throws IllegalStateException if no ad unit id was set (as the real API)
     */
    public void loadAd(PublisherAdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("setAdUnitId must be called before loadAd");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** No ad is ever loaded, so nothing is shown (a warning is logged), and no listener call follows. */
    public void show() {
        Log.w(TAG, "show() called but no interstitial ad is loaded (ads are not served)");
    }
}
