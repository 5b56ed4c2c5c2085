/*
 * Checks SelectionActivity's five-page pager of drawing thumbnails, its rate, share and promo
 * buttons, its ads and the rate-me prompt. Each test starts from a fresh launch with ads on, the
 * AppRate singleton cleared and the log emptied. Helpers click and then idle the main looper, find
 * pages by their fragment index and read started intents from Robolectric's queue. Ad behaviour is
 * read from the "Ads" log that the ads classes write.
 */
package com.pellerel.howtodrawbabyshark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import hotchemi.android.rate.AppRate;

@RunWith(RobolectricTestRunner.class)
public class SelectionActivityTest {

    /**
     * Ids of the four thumbnail buttons on a normal page, in the order that gives slot i the index
     * p * 4 + i.
     */
    private static final int[] THUMBNAILS = {R.id.menu0, R.id.menu1, R.id.menu2, R.id.menu3};

    private ActivityController<SelectionActivity> controller;
    private SelectionActivity activity;

    @Before
    public void launch() {
        new MyApplication().setShowAds(true);
        new MyApplication().setNPA(false);
        // Nulling the library's static singleton makes the next launch build a new one, so prompt
        // state from a previous test does not carry over.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        // Cleared before setup so the "Ads" log holds only this launch's requests.
        ShadowLog.clear();
        controller = Robolectric.buildActivity(SelectionActivity.class).setup();
        activity = controller.get();
    }

    private void click(View view) {
        view.performClick();
        // Runs the work a click posts, such as a page change or a dialog, before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private void answer(int button) {
        // Assumes the newest dialog is a support AlertDialog; the argument is
        // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.navigationText)).getText().toString();
    }

    private View page(int pageI) {
        // Matches by pageI rather than by list position and assumes every fragment is a
        // SelectionFragment; returns null when no created fragment has that index.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (((SelectionFragment) fragment).pageI == pageI) {
                return fragment.getView();
            }
        }
        return null;
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one and
        // null once none is left, which is how tests check that nothing started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent chosen() {
        // The app is expected to wrap its intent in a chooser, so the real target sits in
        // EXTRA_INTENT.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private long interstitialsShown() {
        // InterstitialAd.show logs this only when an ad is loaded, so the count is the number of
        // shows that took effect.
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals("interstitial show")).count();
    }

    @Test
    public void pagesShowTheirThumbnailsWithinBounds() {
        assertEquals("1/5", label());
        // Prev on the first page is expected to keep "1/5".
        click(activity.findViewById(R.id.buttonPrev));
        assertEquals("1/5", label());
        for (int p = 0; p < SelectionActivity.PAGES_N; p++) {
            assertEquals((p + 1) + "/5", label());
            boolean last = p == SelectionActivity.PAGES_N - 1;
            // The last page swaps the thumbnail layout for lastLayout, so the loop below skips its
            // thumbnails.
            assertEquals(last ? View.VISIBLE : View.GONE, page(p).findViewById(R.id.lastLayout).getVisibility());
            assertEquals(last ? View.GONE : View.VISIBLE, page(p).findViewById(R.id.normalLayout).getVisibility());
            for (int i = 0; i < 4 && !last; i++) {
                View thumbnail = page(p).findViewById(THUMBNAILS[i]);
                // Tag and drawable follow the global index: page 2, slot 1 gives 2 * 4 + 1 = 9, so
                // tag 9 and drawable menu_9.
                assertEquals(p * 4 + i, thumbnail.getTag());
                int image = activity.getResources().getIdentifier("menu_" + (p * 4 + i), "drawable", activity.getPackageName());
                assertEquals(image, shadowOf(((ImageButton) thumbnail).getDrawable()).getCreatedFromResId());
            }
            // The Next after the last page is expected to leave the pager at index 4, which the
            // assertion after the loop checks.
            click(activity.findViewById(R.id.buttonNext));
        }
        assertEquals(4, activity.pager.getCurrentItem());
    }

    @Test
    public void thumbnailOpensItsTutorial() {
        click(activity.findViewById(R.id.buttonNext));
        click(activity.findViewById(R.id.buttonNext));
        click(page(2).findViewById(R.id.menu1));
        Intent intent = started();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(9, intent.getIntExtra("i", -1));
    }

    @Test
    public void rateLeadsToTheStoreOrToAMail() {
        click(activity.findViewById(R.id.buttonRate));
        // Two dialogs follow: the first answer picks store or mail and the second confirms;
        // positive twice is expected to open the store page.
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());

        click(activity.findViewById(R.id.buttonRate));
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Splits at the first '?' only, keeping the address apart from the query even if the query
        // holds another '?'.
        String[] address = mail.getDataString().split("\\?", 2);
        assertEquals("mailto:" + activity.getString(R.string.mail_email), address[0]);
        Uri query = Uri.parse("mailto://?" + address[1]);
        assertEquals(activity.getString(R.string.mail_subject), query.getQueryParameter("subject"));
        assertEquals(activity.getString(R.string.mail_body), query.getQueryParameter("body"));

        // After either first answer, negative on the second dialog is expected to close it and
        // start nothing.
        for (int first : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            click(activity.findViewById(R.id.buttonRate));
            answer(first);
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(started());
        }
    }

    @Test
    public void shareSendsTheStoreLink() {
        click(activity.findViewById(R.id.buttonShare));
        Intent share = chosen();
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
    }

    @Test
    public void promoOpensTheOtherAppInTheStore() {
        // Four Next clicks reach page index 4, the last page, where the promo button is.
        for (int p = 0; p < 4; p++) {
            click(activity.findViewById(R.id.buttonNext));
        }
        View promo = page(4).findViewById(R.id.buttonPromo);
        click(promo);
        // The promo button's tag holds the package id of the app it opens.
        assertEquals("market://details?id=" + promo.getTag(), started().getDataString());
    }

    @Test
    public void adsLoadAndAnInterstitialShowsOnEverySecondStart() {
        // AdRequest.toString prints its extras Bundle, so the regex finds in the first "Ads" log
        // the content rating the app passed as network extras.
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.matches("banner loadAd .*max_ad_content_rating=G.*"));
        assertEquals(0, interstitialsShown());
        // The first start shows nothing; after stop and restart one interstitial is expected to
        // show.
        controller.pause().stop().restart();
        assertEquals(1, interstitialsShown());
        // show() calls the listener's onAdClosed synchronously, and the app is expected to load a
        // new ad there.
        assertTrue(activity.mInterstitialAd.isLoaded()); // reloaded once closed
        // A fresh, unloaded InterstitialAd with no listener: its show returns without logging, so
        // the next two restarts add no shows.
        activity.mInterstitialAd = new InterstitialAd(activity);
        controller.stop().restart().stop().restart();
        assertEquals(1, interstitialsShown());
        // Marks the replacement loaded (the request is only logged), so the next restart shows it,
        // with no listener to call.
        activity.mInterstitialAd.loadAd(null);
        controller.stop().restart();
        assertEquals(2, interstitialsShown());
    }

    @Test
    public void rateMePromptShowsOnceOldEnoughAndLaunchedOftenEnough() {
        assertNull(ShadowDialog.getLatestDialog());
        // Writes straight into AppRate's preference file an install date 4 * 24 * 3600 * 1000 =
        // 345,600,000 ms, four days, back and three launches; commit() ends the write before the
        // next launch reads it.
        activity.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L)
                .putInt("android_rate_launch_times", 3).commit();
        // The second launch reads these values and is expected to show the rate-me dialog.
        Robolectric.buildActivity(SelectionActivity.class).setup();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
