/*
 * Drives MainActivity under Robolectric with a registered billing service and checks the main
 * screen, the consent dialog and the remove-ads purchase. Each test prepares the device first and
 * picks the billing answers through the IBinder it passes to Device.prepare, then launches. Ad
 * effects are read from logs: the ads classes write what they are asked to do under the tag "Ads",
 * so a later SelectionActivity launch shows whether ads are still requested.
 */
package com.pellerel.howtodrawbabyshark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.android.vending.BillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A store, for these tests alone, where "noads" is owned, or becomes owned when bought. */
    static class PaidStore extends BillingService {
        /**
         * Read by getPurchases on every call, so setting it in getBuyIntent makes the next
         * purchase query report noads as owned.
         */
        boolean owned;

        PaidStore(boolean owned) {
            this.owned = owned;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Starts from the base answer, which has three empty lists, and appends to each in
            // step so the item, data and signature lists keep the same length; queries for any
            // type other than "inapp" stay empty.
            Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
            if (owned && type.equals("inapp")) {
                bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("noads");
                bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"noads\",\"purchaseToken\":\"t\"}");
                bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("");
            }
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Set before answering, so any purchase query the app makes after the buy attempt
            // already sees the item.
            owned = true;
            return response(7); // item already owned
        }
    }

    @Before
    public void freshAdState() {
        // Puts ads on and non-personalised requests off before each test, so no test starts from
        // what a purchase or a declined consent in an earlier test left.
        new MyApplication().setShowAds(true);
        new MyApplication().setNPA(false);
        // Runs every AsyncTask inline on the calling thread, so billing setup has finished by the
        // time launch returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // billing starts in an AsyncTask
    }

    static MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible; idling the main
        // looper then runs anything posted during those steps.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static boolean selectionScreenLoadsAds() {
        // Clearing first means only the logs from this one SelectionActivity launch are counted.
        ShadowLog.clear();
        Robolectric.buildActivity(SelectionActivity.class).setup();
        return !ShadowLog.getLogsForTag("Ads").isEmpty();
    }

    @Test
    public void startsOnTheMainScreenAndStartOpensTheSelection() {
        Device.prepare();
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonNoads).getVisibility());
        activity.findViewById(R.id.buttonStart).performClick();
        assertEquals(SelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentIsAskedOnFirstLaunchOnly() {
        Device.prepare();
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.agreeButton).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textViewAccepted).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.closeWindow).getVisibility());
        dialog.findViewById(R.id.closeWindow).performClick();
        assertFalse(dialog.isShowing());
        // The second launch creates no new dialog, so the latest one is still the dismissed first
        // one.
        launch();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void declinedConsentMakesAdRequestsNonPersonalised() {
        Device.prepare();
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.noAgreeButton).performClick();
        assertTrue(selectionScreenLoadsAds());
        assertEquals(2, ShadowLog.getLogsForTag("npa").size()); // the banner and the interstitial
        for (ShadowLog.LogItem request : ShadowLog.getLogsForTag("npa")) assertEquals("1", request.msg);
    }

    @Test
    public void removeAdsUnpaidBuysNothing() {
        Device.prepare();
        MainActivity activity = launch();
        // Confirms that billing setup finished before the click, so the click reaches the base
        // BillingService, whose getBuyIntent answers user-canceled.
        assertTrue(activity.billingProcessor.isInitialized());
        activity.findViewById(R.id.buttonNoads).performClick();
        ShadowLooper.idleMainLooper();
        // After the canceled buy, the button is expected to stay and ads are still expected to
        // load.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonNoads).getVisibility());
        assertTrue(selectionScreenLoadsAds());
    }

    @Test
    public void ownedNoAdsHidesButtonAndAdsAtStart() {
        // getPurchases reports noads before the first screen appears, so the button is expected
        // hidden at launch without any click.
        Device.prepare(new PaidStore(true));
        assertEquals(View.INVISIBLE, launch().findViewById(R.id.buttonNoads).getVisibility());
        assertFalse(selectionScreenLoadsAds());
    }

    @Test
    public void purchasedNoAdsHidesButtonAndAds() {
        Device.prepare(new PaidStore(false));
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonNoads).getVisibility());
        // PaidStore answers the buy with 7 and marks noads owned; the button is expected to become
        // INVISIBLE, not GONE, and no "Ads" log should follow.
        activity.findViewById(R.id.buttonNoads).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonNoads).getVisibility());
        assertFalse(selectionScreenLoadsAds());
    }
}
