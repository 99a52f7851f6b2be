/*
 * Shows four on/off switches whose states are kept as 0/1 ints under Fcall, Fsms, Fnot and Flock
 * in the private "Settings" preferences, next to a banner ad and an interstitial ad. init reads
 * the stored values into the int fields and picks the on or off image for each switch. Each click
 * handler flips its field, swaps the image and saves the new value. The Fsms switch only turns on
 * once isAccessibilityEnabled finds the app's service in the system list; otherwise a dialog sends
 * the user to the accessibility settings, and onResume checks again on return. All four handlers
 * share clickCount, which decides when the interstitial is shown.
 */
package com.lanmera.flash.notification;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

public class GeneralSettingsActivity extends AppCompatActivity {

    /**
     * Opened in onCreate before init runs; every toggle reads its state from here and writes back
     * to it.
     */
    SharedPreferences mpref;
    /**
     * Replaced by a fresh mpref.edit() before each write, so no edit is carried over between
     * clicks.
     */
    SharedPreferences.Editor mSharedEditor;
    ImageView sw_call;
    ImageView sw_sms;
    ImageView sw_notification;
    ImageView sw_unlock_screen;
    /**
     * Cached switch states; init treats 0 as off and any other value as on, and a toggle turns 0
     * into 1 and anything else into 0.
     */
    int sms = 0;
    int call = 0;
    int not = 0;
    int lock = 0;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts clicks on all four switches together and is reset to 0 when an interstitial closes.
     */
    int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        // Must be opened before init at the end of this setup, which reads all four keys from it.
        mpref = getSharedPreferences("Settings", MODE_PRIVATE);

        sw_call = findViewById(R.id.sw_call);
        sw_sms = findViewById(R.id.sw_sms);
        sw_notification = findViewById(R.id.sw_notification);
        sw_unlock_screen = findViewById(R.id.sw_unlock_screen);
        // Assigned here although the field is declared further down; initAdView uses it, so this
        // must run first.
        mAdView =  findViewById(R.id.adView);
        // init sets images on the four switch views, so they have to be found before this call.
        init();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        // After each close, a new ad is loaded and the count restarts, so the next ad can appear
        // four clicks later at the earliest.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                clickCount = 0;
            }
        });

        requestNewInterstitial();
        initAdView();
        // The permission request runs only on API 21 and up. Both listener callbacks are empty, so
        // the outcome changes no state in this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                }
            };

            new TedPermission(this)
                    .setPermissionListener(permissionlistener)
                    .setPermissions(Manifest.permission.WRITE_SETTINGS, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET,
                            Manifest.permission.CAMERA, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE)
                    .check();

        }


    }


    AdView mAdView;

    /**
     * Toggles the Fcall switch. Both branches do the same toggle, so the switch flips whether or
     * not an ad is shown.
     */
    public void flashcall(View v) {

        clickCount++;
        // Example: on clicks 1 to 3 no ad is shown; on click 4 it shows if loaded, and if it isn't
        // loaded the next chance is click 8, since the count is only reset when an ad closes.
        if (mInterstitialAd.isLoaded() && clickCount % 4 == 0) {
            mInterstitialAd.show();
            if (call == 0) {
                call = 1;
                sw_call.setImageResource(R.drawable.on_buton);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Fcall", call);
                mSharedEditor.apply();
            } else {
                call = 0;
                sw_call.setImageResource(R.drawable.off_buton);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Fcall", call);
                mSharedEditor.apply();
            }
        } else {
            if (call == 0) {
                call = 1;
                sw_call.setImageResource(R.drawable.on_buton);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Fcall", call);
                mSharedEditor.apply();
            } else {
                call = 0;
                sw_call.setImageResource(R.drawable.off_buton);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Fcall", call);
                mSharedEditor.apply();
            }
        }

    }

    /**
     * Same toggle for the Fnot switch, saved under "Fnot", with the same shared ad condition.
     */
    public void flashnot(View v) {
        clickCount++;
        if (mInterstitialAd.isLoaded() && clickCount % 4 == 0) {
            mInterstitialAd.show();
            if (not == 0) {
                not = 1;
                sw_notification.setImageResource(R.drawable.on_buton);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Fnot", not);
                mSharedEditor.apply();
            } else {
                not = 0;
                sw_notification.setImageResource(R.drawable.off_buton);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Fnot", not);
                mSharedEditor.apply();
            }
        } else {
            if (not == 0) {
                not = 1;
                sw_notification.setImageResource(R.drawable.on_buton);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Fnot", not);
                mSharedEditor.apply();
            } else {
                not = 0;
                sw_notification.setImageResource(R.drawable.off_buton);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Fnot", not);
                mSharedEditor.apply();
            }
        }

    }

    /**
     * Same toggle for the Flock switch, saved under "Flock", with the same shared ad condition.
     */
    public void flashlock(View v) {

        clickCount++;
        if (mInterstitialAd.isLoaded() && clickCount % 4 == 0) {
            mInterstitialAd.show();
            if (lock == 0) {
                lock = 1;
                sw_unlock_screen.setImageResource(R.drawable.on_buton);

                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Flock", lock);
                mSharedEditor.apply();
            } else {
                lock = 0;
                sw_unlock_screen.setImageResource(R.drawable.off_buton);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Flock", lock);
                mSharedEditor.apply();
            }
        } else {
            if (lock == 0) {
                lock = 1;
                sw_unlock_screen.setImageResource(R.drawable.on_buton);

                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Flock", lock);
                mSharedEditor.apply();
            } else {
                lock = 0;
                sw_unlock_screen.setImageResource(R.drawable.off_buton);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Flock", lock);
                mSharedEditor.apply();
            }
        }

    }

    /**
     * When a key is absent, Fcall and Flock default to 1 (on) and Fsms and Fnot default to 0
     * (off). Any nonzero stored value shows the on image.
     */
    public void init() {
        call = mpref.getInt("Fcall", 1);
        sms = mpref.getInt("Fsms", 0);
        not = mpref.getInt("Fnot", 0);
        lock = mpref.getInt("Flock", 1);
        if (call == 0) {
            sw_call.setImageResource(R.drawable.off_buton);
        } else {
            sw_call.setImageResource(R.drawable.on_buton);
        }

        if (sms == 0) {
            sw_sms.setImageResource(R.drawable.off_buton);
        } else {
            sw_sms.setImageResource(R.drawable.on_buton);
        }
        if (not == 0) {
            sw_notification.setImageResource(R.drawable.off_buton);
        } else {
            sw_notification.setImageResource(R.drawable.on_buton);
        }

        if (lock == 0) {
            sw_unlock_screen.setImageResource(R.drawable.off_buton);
        } else {
            sw_unlock_screen.setImageResource(R.drawable.on_buton);
        }
    }

    /**
     * Back opens Main2Activity explicitly and finishes this activity instead of returning to the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent(this, Main2Activity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * Called once from onCreate and again from onAdClosed, so there is always one interstitial
     * load in progress or ready after the first close.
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
     * Loads the banner once when the activity is created; the listener only calls the default
     * onAdLoaded.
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

    /**
     * Toggles the Fsms switch. Turning it off needs no check, but turning it on needs
     * isAccessibilityEnabled to be true; otherwise the dialog opens and the switch stays off for
     * now.
     */
    public void checkAccessability(View v) {
        clickCount++;
        if (mInterstitialAd.isLoaded() && clickCount % 4 == 0) {
            mInterstitialAd.show();
            if (sms == 0) {
                if (isAccessibilityEnabled()) {
                    sms = 1;
                    sw_sms.setImageResource(R.drawable.on_buton);
                    mSharedEditor = mpref.edit();
                    mSharedEditor.putInt("Fsms", sms);
                    mSharedEditor.apply();
                } else {
                    // The stored value stays 0 here; it becomes 1 only when onResume finds the
                    // service enabled after the user returns.
                    accessibilityDialog();
                }
            } else {
                sms = 0;
                sw_sms.setImageResource(R.drawable.off_buton);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Fsms", sms);
                mSharedEditor.apply();
            }
        } else {

            if (sms == 0) {
                if (isAccessibilityEnabled()) {
                    sms = 1;
                    sw_sms.setImageResource(R.drawable.on_buton);
                    mSharedEditor = mpref.edit();
                    mSharedEditor.putInt("Fsms", sms);
                    mSharedEditor.apply();
                } else {
                    accessibilityDialog();
                }
            } else {
                sms = 0;
                sw_sms.setImageResource(R.drawable.off_buton);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Fsms", sms);
                mSharedEditor.apply();
            }
        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must choose. Ok opens the
     * system accessibility settings, and Cancel turns the Fsms switch off and saves 0.
     */
    public void accessibilityDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.accessibility_title)
                .setMessage(R.string.accessibility_msg)
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Marks that the user went to the settings screen, so onResume
                                // checks the service again on return.
                                accessibilityFlag = true;
                                Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                // Nothing here reads the result for request code 0; the check on
                                // return happens in onResume.
                                startActivityForResult(intent, 0);
                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        accessibilityFlag = false;
                        sms = 0;
                        sw_sms.setImageResource(R.drawable.off_buton);
                        mSharedEditor = mpref.edit();
                        mSharedEditor.putInt("Fsms", sms);
                        mSharedEditor.apply();
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Set by Ok and cleared by Cancel, or by onResume once the service is found. If the service is
     * still off on return, it stays true and each later resume checks again.
     */
    boolean accessibilityFlag = false;

    /**
     * If ACCESSIBILITY_ENABLED is missing, the value stays 0 and counts as disabled. Only when the
     * value is 1 does the method scan the enabled-services list; it returns true on the first
     * match and otherwise returns accessibilityFound, which stays false.
     */
    public boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        // This component name is matched case-insensitively against the colon-separated
        // ENABLED_ACCESSIBILITY_SERVICES list. For example, with
        // "x/y:com.lanmera.flash.notification/com.lanmera.flash.notification.NotificationService"
        // the second entry matches.
        final String service = "com.lanmera.flash.notification/com.lanmera.flash.notification.NotificationService";
        boolean accessibilityFound = false;

        try {
            accessibilityEnabled = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.d("Ads", "ACCESSIBILITY: " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.d("Ads", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // Any value other than 1 skips the list, so the method returns false without reading
        // ENABLED_ACCESSIBILITY_SERVICES.
        if (accessibilityEnabled == 1) {
            Log.d("Ads", "***ACCESSIBILIY IS ENABLED***: ");
            String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            Log.d("Ads", "Setting: " + settingValue);
            // A null list means no services are enabled, and the method falls through to return
            // false.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.d("Ads", "Setting: " + accessibilityService);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.d("Ads", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
            Log.d("Ads", "***END***");
        } else {
            Log.d("Ads", "***ACCESSIBILIY IS DISABLED***");
        }

        return accessibilityFound;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs only after Ok was pressed in the dialog, so returning from any other screen
        // does not turn Fsms on.
        if (accessibilityFlag) {
            if (isAccessibilityEnabled()) {
                sms = 1;
                sw_sms.setImageResource(R.drawable.on_buton);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Fsms", sms);
                mSharedEditor.apply();
                accessibilityFlag = false;
            }
        }
        // Runs on every resume, including the first one after onCreate. apply updates the
        // in-memory preferences at once, so the Fsms value just saved is read back here.
        init();
    }
}
