/*
 * Start screen that sets up in-app billing for a "noads" product and the ad consent step, then
 * opens the selection screen on request. initBP creates the billing processor with this activity
 * as its handler, so its callbacks arrive here. onActivityResult passes results to the processor
 * first, and onDestroy releases it. Both onBillingInitialized (for an earlier purchase) and
 * onProductPurchased (for a new one) hide the remove-ads button and clear the static ad flag in
 * MyApplication. Screens created after that point then skip loading ads.
 */
package com.pellerel.howtodrawbabyshark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.MobileAds;
import com.pellerel.howtodrawbabyshark.util.ConsentAd;

public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    BillingProcessor billingProcessor;

    private void initBP() {
        // The license key comes from string resources. Passing this activity as the handler routes
        // onBillingInitialized and the other callbacks below to this class.
        billingProcessor = new BillingProcessor(this, getString(R.string.license_key), this);
    }

    private void initAds() {
        // consent ad
        ConsentAd ca = new ConsentAd();
        ca.init(this);
        // init ads
        MyApplication ma = new MyApplication();
        // showAds is static in MyApplication, so a fresh instance reads the process-wide flag. It
        // is true until a purchase clears it.
        if (ma.getShowAds()) {
            MobileAds.initialize(this.getApplicationContext(), getString(R.string.ad_app_id));
        } else  {
            // Ads were already turned off earlier in this process, so the purchase button is
            // hidden.
            findViewById(R.id.buttonNoads) .setVisibility(View.INVISIBLE);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initAds, because initAds looks up buttonNoads in it.
        setContentView(R.layout.activity_purchase);
        initBP();
        initAds();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belonged to a billing flow. In that
        // case the superclass is skipped.
        if (billingProcessor.handleActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        if (billingProcessor != null)
            billingProcessor.release();
        super.onDestroy();
    }

    public void onBillingInitialized() {
        // Owned purchases are loaded first so isPurchased checks a fresh list. If loading fails,
        // the && skips the check and the button stays.
        if (billingProcessor.loadOwnedPurchasesFromGoogle() && billingProcessor.isPurchased("noads")) {
            // already purchased: hide ads
            MyApplication ma = new MyApplication();
            ma.setShowAds(false);
            Button buttonNoads = findViewById(R.id.buttonNoads);
            buttonNoads.setVisibility(View.INVISIBLE);
        }
    }

    public void onPurchaseHistoryRestored() {

    }

    public void onBillingError(int errorCode, Throwable error) {

    }

    public void onProductPurchased(String productId, TransactionDetails details) {
        // Only the "noads" product changes state here; other product ids are ignored.
        if (productId.equals("noads")) {
            MyApplication ma = new MyApplication();
            ma.setShowAds(false);
            Button buttonNoads = findViewById(R.id.buttonNoads);
            buttonNoads.setVisibility(View.INVISIBLE);
        }
    }

    public void onStartClick(View view) {
        Intent intent1 = new Intent(MainActivity.this, SelectionActivity.class);
        startActivity(intent1);
    }

    public void onRemoveAdsClick(View view) {
        // The purchase result returns through onActivityResult and then onProductPurchased.
        billingProcessor.purchase(this, "noads");
    }

}
