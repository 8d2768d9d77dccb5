/*
 * Screen that builds an interstitial ad request and starts loading it in onCreate. The load
 * callback then shows the ad as soon as it arrives, with no user action needed.
 */
package com.welrenex.baarapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Advertisement_Screen extends AppCompatActivity{
    InterstitialAd mAdMobInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);

        // Add interstitial ad
        mAdMobInterstitialAd = new InterstitialAd(Advertisement_Screen.this);
        mAdMobInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id)); // Must be called before loadAd()

        TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = tm.getDeviceId();

        // Marks two ids as test devices: the literal "1" and the id read from TelephonyManager
        // above.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(String.valueOf(1))
                .addTestDevice(device_id)
                .build();

        mAdMobInterstitialAd.loadAd(adRequest);

        mAdMobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
       
    }

    private void showInterstitialAd() {
        // Guards show() so it only runs on an ad that has finished loading.
        if(mAdMobInterstitialAd.isLoaded()){
            mAdMobInterstitialAd.show();
        }
    }
}
