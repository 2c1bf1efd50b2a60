// Stand-in for Google Mobile Ads' PublisherAdView (com.google.android.gms.ads.doubleclick).
// Ads are not served here: this banner view shows nothing, and every loadAd ends in onAdFailedToLoad
// (error 3, no ad to show) so the app's own fallback is used. It reads no XML attributes.
// Usable in layouts as <com.google.android.gms.ads.doubleclick.PublisherAdView android:id="@+id/adView" .../>.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdListener;

public class PublisherAdView extends View {

    /** The real API's "no fill" error code: the request was fine but there is no ad to show. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean destroyed;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Loads nothing. Later, on the main looper, the listener set at that time (if any) gets
     * onAdFailedToLoad(3), unless the view was destroyed meanwhile.
     */
    public void loadAd(PublisherAdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Nothing to pause: no ad is shown. */
    public void pause() {
    }

    /** Nothing to resume: no ad is shown. */
    public void resume() {
    }

    /** After this no listener call is made for earlier loads. */
    public void destroy() {
        destroyed = true;
    }
}
