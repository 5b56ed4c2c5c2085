// Stand-in for the Google mobile ads SDK, which is not served here: only the members that the app
// calls. It fetches and shows no ads; it logs under the tag "Ads" what it is asked to do.
// A requested ad counts as loaded at once; a shown ad is closed at once, which calls onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.d("Ads", "interstitial loadAd " + request);
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        Log.d("Ads", "interstitial show");
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
