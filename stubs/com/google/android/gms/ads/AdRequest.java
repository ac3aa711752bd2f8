/* Stand-in for Google Mobile Ads, which is not served here: no ad network is reachable, so every load answers that no ad was filled. */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
