// Stand-in for the Google mobile ads SDK, which is not served here: only the members that the app
// calls. It fetches and shows no ads; it logs under the tag "Ads" what it is asked to do.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
