/*
 * Keeps ad settings in static fields, so every instance, including the ones activities create with
 * new, shares the same values. getAdRequest builds AdMob requests from these settings.
 */
package com.pellerel.howtodrawbabyshark;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class MyApplication extends Application {

    /**
     * When true, every request carries "npa"="1". Set it with setNPA before building requests.
     */
    private static boolean NPA = false;
    private static boolean showAds = true;

    public void onCreate() {

        super.onCreate();

    }

    public AdRequest getAdRequest() {

        Bundle extras = new Bundle();

        // Each request caps ad content at the "G" rating, whatever NPA is.
        extras.putString("max_ad_content_rating", "G");

        if (NPA) {
            extras.putString("npa", "1");
            Log.d("npa", "1");
        } else {
            Log.d("npa", "0");
        }

        AdRequest.Builder requestB = new AdRequest.Builder();
        requestB.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        return requestB.build();
    }

    public boolean getShowAds() {
        return showAds;
    }

    public void setShowAds(boolean showAds) {
        MyApplication.showAds = showAds;
    }

    public void setNPA(boolean NPA) {
        MyApplication.NPA = NPA;
    }

}
