/*
 * Shows one tutorial as a pager of step images. The tutorial index comes from the intent extra
 * "i". The page count comes from a string resource named "images_n_<index>", parsed as an integer.
 * Each page is a TutorialFragment built from that index and its position. Sharing writes the
 * tutorial's thumbnail into the cache directory and hands it to other apps through a FileProvider
 * content URI.
 */
package com.pellerel.howtodrawbabyshark;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TutorialActivity extends FragmentActivity {

    private int tutorialI;
    private int pagesN;

    ViewPager pager;
    PagerAdapter pagerAdapter;

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialFragment.newInstance(tutorialI, position);
        }

        @Override
        public int getCount() {
            return pagesN;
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

    private void initAds() {
        // init ads
        MyApplication ma = new MyApplication();
        if(ma.getShowAds()) {
            // common ad
            AdView ad = findViewById(R.id.adView);
            AdRequest adRequest = ma.getAdRequest();
            ad.loadAd(adRequest);
        }
    }

    private void shareBitmap(Bitmap bitmap, String filename, String text) {
        try {
            // Files go in an "images" folder under the app cache. mkdirs has no effect when the
            // folder already exists.
            File file = new File(this.getCacheDir(), "images");
            file.mkdirs();
            // The same filename is used on every share, so each share overwrites the previous
            // file.
            FileOutputStream fileOutputStream = new FileOutputStream(file + "/" + filename + ".png");
            // The quality argument has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            File newFile = new File(file, filename + ".png");
            // The authority must match a FileProvider declared for this package with a path that
            // covers cache/images. Otherwise getUriForFile throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", newFile);
            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Grants the receiving app read access to the content URI, which it could not open
                // otherwise.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        } catch (IOException e) {
            // A write failure is only logged, and no share sheet appears.
            e.printStackTrace();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before setContentView, because the pages use Fresco drawee
        // views.
        Fresco.initialize(this);
        setContentView(R.layout.activity_tutorial);
        tutorialI = getIntent().getExtras().getInt("i");
        // Example: for index 3, the resource "images_n_3" holding "8" gives 8 pages. A non-numeric
        // value throws NumberFormatException here.
        pagesN = Integer.parseInt(getString(getResources().getIdentifier("images_n_" + Integer.toString(tutorialI), "string", getPackageName())));
        initPager();
        initNavigation();
        initAds();
    }

    private void initPager() {
        pager = findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new PageChangeListener());
    }

    private void initNavigation() {
        TextView tv = findViewById(R.id.navigationText);
        int i = pager.getCurrentItem() + 1;
        tv.setText(Integer.toString(i) + "/" + Integer.toString(pagesN));
    }

    /**
     * Unlike SelectionActivity, the page text is not refreshed here. setCurrentItem triggers
     * onPageSelected, which calls initNavigation, and at the ends nothing changes.
     */
    public void onPrevClick(View view) {
        int i = pager.getCurrentItem();
        if (i > 0) {
            pager.setCurrentItem(--i, true);
        }
    }

    public void onNextClick(View view) {
        int i = pager.getCurrentItem();
        if (i < pagesN - 1) {
            pager.setCurrentItem(++i, true);
        }
    }

    public void onHomeClick(View view) {
        // Finishing returns to SelectionActivity, whose onStart then advances the interstitial
        // counter.
        finish();
    }

    public void onShareClick(View view) {
        final String packageName = getPackageName();
        String body = getString(R.string.share_body) + " " + getString(R.string.market_url_details_prefix) + packageName;
        // Uses thumbnail drawable "menu_<index>", the same image SelectionFragment shows on the
        // button for this tutorial.
        Bitmap image = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("menu_" + Integer.toString(tutorialI), "drawable", getPackageName()));
        shareBitmap(image, "Hairstyle", body);
    }

}
