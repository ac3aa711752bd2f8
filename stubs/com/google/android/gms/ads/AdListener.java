/* Stand-in for Google Mobile Ads, which is not served here: no ad network is reachable, so every load answers that no ad was filled. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
