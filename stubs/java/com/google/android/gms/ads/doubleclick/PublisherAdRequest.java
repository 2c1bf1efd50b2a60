// Stand-in for Google Mobile Ads' PublisherAdRequest (com.google.android.gms.ads.doubleclick).
// Ads are not served here; the request carries nothing.
package com.google.android.gms.ads.doubleclick;

/** An ad request, made with new PublisherAdRequest.Builder().build(). */
public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
