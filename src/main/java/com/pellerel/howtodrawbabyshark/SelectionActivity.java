/*
 * Gallery screen that pages through PAGES_N pages of tutorial thumbnails and opens
 * TutorialActivity for the tapped one. It also hosts the banner ad, an interstitial, the rating
 * dialogs, sharing and promo links. initNavigation keeps the "n/N" page text in sync and is called
 * from onCreate, from the page listener and from both arrow buttons. The interstitial exists only
 * when ads are on: it is reloaded after each close and shown on every SHOW_AD_FREQ-th onStart. The
 * rating flow chains dialogs: "yes" leads to the store dialog, and "no" leads to the mail dialog.
 */
package com.pellerel.howtodrawbabyshark;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import hotchemi.android.rate.AppRate;

public class SelectionActivity extends FragmentActivity {

    ViewPager pager;
    PagerAdapter pagerAdapter;

    InterstitialAd mInterstitialAd;

    /**
     * The last of these pages is the special isLast page, so PAGES_N - 1 pages hold thumbnails.
     */
    static final int PAGES_N = 5;

    private int showAdCounter = 0;
    /**
     * With 2, the ad is tried on the 2nd, 4th and later even onStart calls. The first onStart
     * gives 1 % 2 = 1, so no ad. Returning from a tutorial gives 2 % 2 = 0, so the ad is shown.
     */
    static final int SHOW_AD_FREQ = 2;

    static final int RATE_ME_DAYS = 3;
    static final int RATE_ME_LAUNCHES = 3;

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // With PAGES_N = 5, only position 4 is flagged as the last page.
            return SelectionFragment.newInstance(position, (position == PAGES_N - 1));
        }

        @Override
        public int getCount() {
            return PAGES_N;
        }
    }

    class RateMarketClickListener implements DialogInterface.OnClickListener {

        /**
         * The follow-up dialog is shown before this one is dismissed, so one dialog is always on
         * screen during the switch.
         */
        public void onClick(DialogInterface dialog, int which) {

            // Show next dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectionActivity.this);

            builder.setMessage(R.string.rate_market);
            builder.setNegativeButton(R.string.rate_market_no, new MarketNoClickListener());
            builder.setPositiveButton(R.string.rate_market_yes, new MarketYesClickListener());
            builder.create().show();

            dialog.dismiss();

        }

        class MarketNoClickListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        }

        class MarketYesClickListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {
                // Opens the store page for this app's own package.
                showMarket(getPackageName());
                dialog.dismiss();
            }

        }

    }

    class RateMailClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {

            // Show next dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectionActivity.this);

            builder.setMessage(R.string.rate_mail);
            builder.setNegativeButton(R.string.rate_mail_no, new MailNoClickListener());
            builder.setPositiveButton(R.string.rate_mail_yes, new MailYesClickListener());
            builder.create().show();

            dialog.dismiss();

        }

        class MailNoClickListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        }

        class MailYesClickListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {
                showMail();
                dialog.dismiss();
            }

        }

    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int pageI, float deltaX, int pixelsX) {
        }

        public void onPageScrollStateChanged(int i) {
        }

        public void onPageSelected(int pageI) {
            initNavigation();
        }

    }

    class InterstitialCloseListener extends AdListener {

        @Override
        public void onAdClosed() {
            // Loading the next interstitial right after a close lets isLoaded be true by the next
            // qualifying onStart.
            requestNewInterstitial();
        }

    }

    private void initAds() {
        // init ads
        MyApplication ma = new MyApplication();
        // When ads are off, mInterstitialAd stays null. onStart checks the same flag before it
        // touches it.
        if (ma.getShowAds()) {
            // common ad
            AdView ad = findViewById(R.id.adView);
            AdRequest adRequest = ma.getAdRequest();
            ad.loadAd(adRequest);
            // interstitial ad
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.setAdListener(new InterstitialCloseListener());
            // Starts the first load; later loads come from InterstitialCloseListener.
            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        MyApplication myapp = new MyApplication();
        AdRequest adRequest = myapp.getAdRequest();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initRateMe() {
        // monitor records this launch against the 3-day and 3-launch thresholds. It must run
        // before showRateDialogIfMeetsConditions so that call sees the current counts.
        AppRate.with(this).setInstallDays(RATE_ME_DAYS).setLaunchTimes(RATE_ME_LAUNCHES).monitor();
    }

    private void showRateMe() {
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        // initPager must run before initNavigation, which reads pager.getCurrentItem.
        initPager();
        initNavigation();
        initAds();
        initRateMe();
        showRateMe();
    }

    public void onStart() {
        super.onStart();
        MyApplication ma = new MyApplication();
        if (ma.getShowAds()) {
            showAdCounter++;
            // A failed show does not use up the slot. Example: the counter reaches 2, no ad is
            // loaded, so it drops back to 1. The next onStart makes it 2 again and retries.
            if (showAdCounter % SHOW_AD_FREQ == 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    showAdCounter--;
                }
            }
        }
    }

    private void initPager() {
        pager = findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new PageChangeListener());
    }

    private void initNavigation() {
        TextView tv = findViewById(R.id.navigationText);
        // getCurrentItem is zero-based, so the first page reads "1/5".
        int i = pager.getCurrentItem() + 1;
        tv.setText(Integer.toString(i) + "/" + Integer.toString(PAGES_N));
    }

    private void showMail() {
        // Subject and body are encoded with Uri.encode so spaces or "&" in them cannot break the
        // query. The address is inserted as it is.
        Uri uri = Uri.parse(
                "mailto:" + getString(R.string.mail_email) +
                        "?subject=" + Uri.encode(getString(R.string.mail_subject)) +
                        "&body=" + Uri.encode(getString(R.string.mail_body))
        );
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);
        startActivity(Intent.createChooser(intent, "Send email"));
    }

    private void showMarket(String market_id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + market_id));
        startActivity(intent);
    }

    public void onPrevClick(View view) {
        int i = pager.getCurrentItem();
        // At the first page nothing moves, but the page text is still refreshed.
        if (i > 0) {
            pager.setCurrentItem(--i, true);
        }
        initNavigation();
    }

    public void onNextClick(View view) {
        int i = pager.getCurrentItem();
        if (i < PAGES_N - 1) {
            pager.setCurrentItem(++i, true);
        }
        initNavigation();
    }

    public void onImageClick(View view) {
        Intent intent = new Intent(SelectionActivity.this, TutorialActivity.class);
        // The tag is the global image index set by SelectionFragment (page * 4 + slot), and it is
        // passed on as the tutorial index.
        intent.putExtra("i", ((Integer)view.getTag()).intValue());
        startActivity(intent);
    }

    public void onRateClick(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.rate_like);
        // "No" to the like question leads to the mail dialog, and "yes" leads to the store dialog.
        builder.setNegativeButton(R.string.rate_like_no, new RateMailClickListener());
        builder.setPositiveButton(R.string.rate_like_yes, new RateMarketClickListener());
        builder.create().show();

    }

    public void onShareClick(View view) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        final String packageName = getPackageName();

        String subject = getString(R.string.share_subject);
        // The body is the share text, a space, then the store details URL prefix joined with this
        // package name.
        String body = getString(R.string.share_body) + " " + getString(R.string.market_url_details_prefix) + packageName;

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));

    }

    public void onPromoClick(View view) {
        // Each promo view carries the target app's package name in its tag.
        String packageName = view.getTag().toString();
        showMarket(packageName);
    }

}
