/*
 * Shows the image files listed by Utils in a swipeable ViewPager, starting at the position passed
 * in the intent, along with a banner and interstitial ads. Each ad unit id comes from
 * SharePrefrClass when its isContains() is true, and otherwise from ClsCommon constants. One
 * interstitial is loaded in onCreate and shown as soon as it loads, and selecting page 0, 3, 6 and
 * so on loads and shows another. Banner clicks and clicks on the first interstitial that leave the
 * app are logged to Firebase Analytics.
 */
package com.melnevex.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.RelativeLayout;

import com.melnevex.photoeditor.adapter.FullScreenImageAdapter;
import com.melnevex.photoeditor.util.ClsCommon;
import com.melnevex.photoeditor.util.SharePrefrClass;
import com.melnevex.photoeditor.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class FullScreenViewActivity extends Activity {

    private Utils utils;
    private FullScreenImageAdapter adapter;
    private ViewPager viewPager;
    int currentPage = 0;
    /**
     * Page indices that trigger an interstitial when selected, filled once in onCreate.
     */
    ArrayList<Integer> interstitialPages = new ArrayList<>();
    private AdView mAdView;
    /**
     * Replaced by each page-triggered load, so showInterstitial reads whichever instance is
     * current.
     */
    private InterstitialAd mInterstitialAd;
    SharePrefrClass sharePrefrClass;
    FirebaseAnalytics mFirebaseAnalytics;
    RelativeLayout rlAdContainer;

    /**
     * Builds a smart banner, picks its unit id, loads it and adds it to rlAdContainer;
     * rlAdContainer and sharePrefrClass must be set first, as onCreate does.
     */
    public void bindAdvertisement() {
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        Log.e("Check", " Check " + sharePrefrClass.isContains());
        if (sharePrefrClass.isContains()) {
            mAdView.setAdUnitId(sharePrefrClass.getAdvBannerId());
        } else {
            mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
        }
        // When a banner click leaves the app, logs an ADD_TO_CART event whose id, name and content
        // type are each the app name plus " Banner".
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID,getResources().getString(R.string.app_name) + " Banner");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name) + " Banner");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name) + " Banner");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        rlAdContainer.addView(mAdView);
    }

    private void setupInterstialAd() {
        mInterstitialAd = new InterstitialAd(this);
        if (sharePrefrClass.isContains()) {
            mInterstitialAd.setAdUnitId(sharePrefrClass.getAdvInterId());
        } else {
            mInterstitialAd.setAdUnitId(ClsCommon.ADV_INTERSTITIAL_ID);
        }
        AdRequest adRequestFull = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestFull);
        // Showing from onAdLoaded displays the interstitial as soon as it is ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID,getResources().getString(R.string.app_name) + " Interstitial");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name) + " Interstitial");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name) + " Interstitial");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sharePrefrClass = new SharePrefrClass(this);

        rlAdContainer = (RelativeLayout) findViewById(R.id.adViewBanner);
        // Ads are set up before the pager, so the first interstitial starts loading whichever page
        // opens.
        bindAdvertisement();
        setupInterstialAd();

        viewPager = (ViewPager) findViewById(R.id.pager);

        utils = new Utils(getApplicationContext());
        Intent i = getIntent();
        int position = i.getIntExtra("position", 0);
        adapter = new FullScreenImageAdapter(FullScreenViewActivity.this, utils.getFilePaths());
        viewPager.setAdapter(adapter);

        // Show an interstitial on every third page
        for (int a = 0; a < utils.getFilePaths().size(); a = a + 3) {
            // E.g. 8 file paths give pages 0, 3 and 6.
            interstitialPages.add(a);
        }
        // Set before the listener below is attached, so the opening page does not trigger a
        // page-based interstitial; only the one from setupInterstialAd appears at the start.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stops at the first match; this listener only shows the ad and logs no analytics
                // event, unlike the one in setupInterstialAd.
                for (int a = 0; a < interstitialPages.size(); a++) {
                    if (position == interstitialPages.get(a)) {

                        mInterstitialAd = new InterstitialAd(FullScreenViewActivity.this);
                        if (sharePrefrClass.isContains()) {
                            mInterstitialAd.setAdUnitId(sharePrefrClass.getAdvInterId());
                        } else {
                            mInterstitialAd.setAdUnitId(ClsCommon.ADV_INTERSTITIAL_ID);
                        }
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mInterstitialAd.loadAd(adRequest);
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                showInterstitial();
                            }
                        });

                        break;
                    }
                }
                // Recorded for every selection, whether or not an ad was requested.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showInterstitial() {
        // Guards against calling show() before loading finishes or after a failed load.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner before the activity pauses; onResume resumes it after the superclass,
        // and onDestroy releases it before the superclass.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }




}
