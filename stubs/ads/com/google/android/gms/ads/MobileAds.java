// Stand-in for the Google mobile ads SDK, which is not served here: only the members that the app
// calls. It fetches and shows no ads; it logs under the tag "Ads" what it is asked to do.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.d("Ads", "initialize");
    }
}
