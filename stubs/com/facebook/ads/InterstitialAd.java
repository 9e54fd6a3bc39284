/*
 * Stand-in for the Facebook Audience Network interstitial: it never loads or shows an ad and never
 * calls its listener.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    /**
     * Ignores both arguments, while the SDK ad keeps its placement id.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public void show() {
    }

    public void destroy() {
    }
}
