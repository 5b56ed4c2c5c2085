// Stand-in for the Google mobile ads SDK, which is not served here: only the members that the app
// calls. It fetches and shows no ads; it logs under the tag "Ads" what it is asked to do.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {

    private final Bundle extras;

    private AdRequest(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "AdRequest" + extras;
    }

    public static final class Builder {

        private final Bundle extras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.putAll(networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new Bundle(extras));
        }
    }
}
