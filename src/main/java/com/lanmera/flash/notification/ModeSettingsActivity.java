/*
 * Shows three on/off switch images for the normal, vibrate and silent options and keeps their
 * combined state in the "sms_mode" string of the "Settings" preferences. init turns the stored
 * string into the three Boolean flags and images. Each click handler flips one flag and its image,
 * then updateModes rebuilds the string from all three flags and saves it. Every third click also
 * shows an interstitial ad if one has loaded, and a banner ad loads on start. Because the handlers
 * read the flags that init sets, init must run before any click is handled.
 */
package com.lanmera.flash.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ModeSettingsActivity extends AppCompatActivity {


    /**
     * Each image shows on_buton or off_buton to match its flag, so image and flag must always
     * change together.
     */
    ImageView sw_normal, sw_vibrate, sw_silent;

    SharedPreferences mpref;
    SharedPreferences.Editor mSharedEditor;
    AdView mAdView;
    /**
     * Holds the enabled letters in the fixed order N, V, S (for example "NS"), or "" when all are
     * off.
     */
    String mode;
    /**
     * These flags, not the images, are what updateModes reads to build the saved string.
     */
    Boolean isNormal = false, isVibrate = false, isSilent = false;
    /**
     * Counts toggle clicks since the last interstitial was closed and decides when the next one
     * may show.
     */
    int clickCount = 0;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_settings);
        // Must be read before init, which reads and may write "sms_mode" through this object.
        mpref = getSharedPreferences("Settings", MODE_PRIVATE);
        sw_normal = findViewById(R.id.sw_normal);
        sw_vibrate = findViewById(R.id.sw_vibrate);
        sw_silent = findViewById(R.id.sw_silent);
        mAdView = findViewById(R.id.adView);
        // Runs before the ad setup, so the switches show the stored state even if ads are slow or
        // fail.
        init();


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        // An InterstitialAd shows once per load, so closing it starts the next load and restarts
        // the three-click count.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                clickCount = 0;
            }
        });
        requestNewInterstitial();

        initAdView();


    }

    /**
     * Checks the stored string against each known combination and sets the matching images and
     * flags; it never reads the images.
     */
    public void init() {

        mode = mpref.getString("sms_mode", "null");
        // Key absent (default "null"): every option is switched on and "NVS" is saved at once, and
        // the later "NVS" branch then applies the same state again. A string with no matching
        // branch, such as "" for all off, leaves the flags false and the images as the layout set
        // them.
        if (mode.equals("null")) {
            sw_normal.setImageResource(R.drawable.on_buton);
            sw_vibrate.setImageResource(R.drawable.on_buton);
            sw_silent.setImageResource(R.drawable.on_buton);
            isNormal = true;
            isVibrate = true;
            isSilent = true;
            mode = "NVS";
            mSharedEditor = mpref.edit();
            mSharedEditor.putString("sms_mode", mode);
            mSharedEditor.apply();
        }
        if (mode.equals("N")) {
            sw_normal.setImageResource(R.drawable.on_buton);
            sw_vibrate.setImageResource(R.drawable.off_buton);
            sw_silent.setImageResource(R.drawable.off_buton);
            isNormal = true;
            isVibrate = false;
            isSilent = false;
        }
        if (mode.equals("V")) {
            sw_normal.setImageResource(R.drawable.off_buton);
            sw_vibrate.setImageResource(R.drawable.on_buton);
            sw_silent.setImageResource(R.drawable.off_buton);
            isNormal = false;
            isVibrate = true;
            isSilent = false;
        }
        if (mode.equals("S")) {
            sw_normal.setImageResource(R.drawable.off_buton);
            sw_vibrate.setImageResource(R.drawable.off_buton);
            sw_silent.setImageResource(R.drawable.on_buton);
            isNormal = false;
            isVibrate = false;
            isSilent = true;
        }
        if (mode.equals("NV")) {
            sw_normal.setImageResource(R.drawable.on_buton);
            sw_vibrate.setImageResource(R.drawable.on_buton);
            sw_silent.setImageResource(R.drawable.off_buton);
            isNormal = true;
            isVibrate = true;
            isSilent = false;
        }
        if (mode.equals("NS")) {
            sw_normal.setImageResource(R.drawable.on_buton);
            sw_vibrate.setImageResource(R.drawable.off_buton);
            sw_silent.setImageResource(R.drawable.on_buton);
            isNormal = true;
            isVibrate = false;
            isSilent = true;
        }
        if (mode.equals("VS")) {
            sw_normal.setImageResource(R.drawable.off_buton);
            sw_vibrate.setImageResource(R.drawable.on_buton);
            sw_silent.setImageResource(R.drawable.on_buton);
            isNormal = false;
            isVibrate = true;
            isSilent = true;
        }
        if (mode.equals("NVS")) {
            sw_normal.setImageResource(R.drawable.on_buton);
            sw_vibrate.setImageResource(R.drawable.on_buton);
            sw_silent.setImageResource(R.drawable.on_buton);
            isNormal = true;
            isVibrate = true;
            isSilent = true;
        }


    }

    /**
     * Toggles the normal option; the ad and non-ad branches flip the flag, image and saved string
     * in the same way.
     */
    public void normalMode(View v) {
        clickCount++;
        // With a loaded ad, clicks 3, 6, 9 show it. If it is still loading on click 3, the count
        // goes on to 4 and the next chance is click 6.
        if (mInterstitialAd.isLoaded() && clickCount % 3 == 0) {
            mInterstitialAd.show();
            if (isNormal) {
                sw_normal.setImageResource(R.drawable.off_buton);
                isNormal = false;
            } else {
                sw_normal.setImageResource(R.drawable.on_buton);
                isNormal = true;
            }
            updateModes();
        } else {
            if (isNormal) {
                sw_normal.setImageResource(R.drawable.off_buton);
                isNormal = false;
            } else {
                sw_normal.setImageResource(R.drawable.on_buton);
                isNormal = true;
            }
            updateModes();
        }
    }

    /**
     * Toggles the vibrate option in the same way as normalMode, sharing the same click count.
     */
    public void vibrateMode(View v) {
        clickCount++;
        if (mInterstitialAd.isLoaded() && clickCount % 3 == 0) {
            mInterstitialAd.show();
            if (isVibrate) {
                sw_vibrate.setImageResource(R.drawable.off_buton);
                isVibrate = false;
            } else {
                sw_vibrate.setImageResource(R.drawable.on_buton);
                isVibrate = true;
            }
            updateModes();
        } else {
            if (isVibrate) {
                sw_vibrate.setImageResource(R.drawable.off_buton);
                isVibrate = false;
            } else {
                sw_vibrate.setImageResource(R.drawable.on_buton);
                isVibrate = true;
            }
            updateModes();
        }


    }

    /**
     * Toggles the silent option in the same way as normalMode, sharing the same click count.
     */
    public void silentMode(View v) {
        clickCount++;
        if (mInterstitialAd.isLoaded() && clickCount % 3 == 0) {
            mInterstitialAd.show();
            if (isSilent) {
                sw_silent.setImageResource(R.drawable.off_buton);
                isSilent = false;
            } else {
                sw_silent.setImageResource(R.drawable.on_buton);
                isSilent = true;
            }
            updateModes();
        } else {
            if (isSilent) {
                sw_silent.setImageResource(R.drawable.off_buton);
                isSilent = false;
            } else {
                sw_silent.setImageResource(R.drawable.on_buton);
                isSilent = true;
            }
            updateModes();
        }

    }

    /**
     * Later checks overwrite earlier ones, so the richest match wins. With normal and silent on,
     * mode becomes "N", then "S", then "NS". The "NV" and "VS" checks fail, and so does "NVS".
     */
    public void updateModes() {

        if (isNormal) {
            mode = "N";
        }
        if (isVibrate) {
            mode = "V";
        }
        if (isSilent) {
            mode = "S";
        }
        if (isNormal & isVibrate) {
            mode = "NV";
        }
        if (isNormal & isSilent) {
            mode = "NS";
        }
        if (isVibrate & isSilent) {
            mode = "VS";
        }
        if (isNormal & isVibrate & isSilent) {
            mode = "NVS";
        }
        // With nothing on, none of the checks above match, so the string is set to "" here rather
        // than keeping its old value.
        if (!isNormal & !isVibrate & !isSilent) {

            mode="";

        }
        // apply writes asynchronously; the string held in mode stays current for the next click.
        mSharedEditor = mpref.edit();
        mSharedEditor.putString("sms_mode", mode);
        mSharedEditor.apply();

    }

    /**
     * Starts loading the next interstitial with a request that names the listed test devices;
     * isLoaded stays false until it finishes, so clicks in the meantime skip the ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B233CD3C7FC03AC6024F509B2E21116D")
                .addTestDevice("7AD06162143BE4003F6510A542CA077C")
                .addTestDevice("4D46435CC53D49C5CCE9718E6E1DC79D")
                .addTestDevice("B46E07EEE1B6E63BA57B6E012E403E7A")
                .addTestDevice("BA98342D6FBC1D465F46747AB4FAB1A5")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the same test-device request as the interstitial. The listener is
     * attached after loadAd is called and only passes onAdLoaded to the default handler.
     */
    public void initAdView() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B233CD3C7FC03AC6024F509B2E21116D")
                .addTestDevice("7AD06162143BE4003F6510A542CA077C")
                .addTestDevice("4D46435CC53D49C5CCE9718E6E1DC79D")
                .addTestDevice("B46E07EEE1B6E63BA57B6E012E403E7A")
                .addTestDevice("BA98342D6FBC1D465F46747AB4FAB1A5")
                .build();

        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {


            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens Main2Activity and closes this screen instead of only popping it.
        Intent intent = new Intent(ModeSettingsActivity.this, Main2Activity.class);
        startActivity(intent);
        finish();
    }
}
