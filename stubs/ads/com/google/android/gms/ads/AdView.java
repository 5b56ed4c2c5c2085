// Stand-in for the Google mobile ads SDK, which is not served here: only the members that the app
// calls. It fetches and shows no ads; it logs under the tag "Ads" what it is asked to do.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.d("Ads", "banner loadAd " + request);
    }
}
