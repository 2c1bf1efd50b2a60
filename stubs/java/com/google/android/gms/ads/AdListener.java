// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads).
// Ads are not served here: the stand-in ad views never load an ad and report every load as failed.
package com.google.android.gms.ads;

/** Ad events; called on the main thread. The stand-ins only ever call onAdFailedToLoad. */
public abstract class AdListener {

    public AdListener() {
    }

    public void onAdLoaded() {
    }

    /** @param errorCode 3 (no ad to show) from the stand-ins */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
