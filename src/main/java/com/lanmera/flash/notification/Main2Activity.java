/*
 * Main2Activity is the app's home screen: six menu rows, a power button for the flash feature, a
 * banner ad and an interstitial ad. Each row consumes its touch events, tints its label on press
 * and acts on release. The three settings rows go through the interstitial: if it is loaded it is
 * shown and onAdClosed opens the screen chosen by adFlag, otherwise that screen opens at once. The
 * power state is kept in the "Settings" preferences under "on_off"; Oninit sets first-run
 * defaults, onResume redraws from it and Appstart toggles it.
 */
package com.lanmera.flash.notification;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.lanmera.flash.notification.flashforOrio.Clogix_notificationService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.annotation.Target;

public class Main2Activity extends AppCompatActivity {
    static int ad_count = 0;
    /**
     * Loaded from "num_of_app_open" in onCreate and logged by Oninit.
     */
    static int No_OF_APP_OPEN;
    int count=0;
    /**
     * Pending navigation target for onAdClosed: 1 general, 2 mode, 3 flash settings. It is set on
     * ACTION_UP before show() and reset to 0 once the ad closes and the target screen opens.
     */
    int adFlag=0;
    Boolean isAdClosed = false;
    boolean isInstalled=false;
    private boolean isAdLoaded = false;
    /**
     * Reassigned to the same "Settings" file by several methods, so every read sees the same
     * store.
     */
    SharedPreferences mpref;
    SharedPreferences.Editor mSharedEditor;
    ImageView app;
    LinearLayout ll_g_setting,ll_mode_settings,ll_flash_settings,ll_share,ll_more_apps,ll_rate;
    TextView tv_g_setting,tv_m_settings,tv_f_settings,tv_share,tv_more_apps,tv_rate;
    TextView tv_power;
    PackageManager pm;
    /**
     * Cached "onstart" value read by Oninit before it writes "2". It therefore stays "0" for the
     * whole first session, which Appstart checks before starting the notification service.
     */
    String app_start;
    /**
     * Mirror of the "on_off" preference, refreshed by Oninit, onResume and Appstart.
     */
    String appstats = null;
    String imageUrl;
    String pkg = "";
    Target target;
    final Bitmap[] image = {null};
    private Bitmap[] smallimage;
    private String[] smallurl;
    private ImageView mainImage;
    private TextView otherAmaizingAppstxt;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver WifiStateChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts MyService each time this screen is created.
        startService(new Intent(this, MyService.class));

        ll_g_setting = findViewById(R.id.ll_g_setting);
        ll_mode_settings = findViewById(R.id.ll_mode_settings);
        ll_flash_settings = findViewById(R.id.ll_flash_settings);
        ll_share = findViewById(R.id.ll_share);
        ll_more_apps = findViewById(R.id.ll_more_apps);
        ll_rate = findViewById(R.id.ll_rate);

        tv_g_setting = findViewById(R.id.tv_g_setting);
        tv_m_settings = findViewById(R.id.tv_m_settings);
        tv_f_settings = findViewById(R.id.tv_f_settings);
        tv_share = findViewById(R.id.tv_share);
        tv_more_apps = findViewById(R.id.tv_more_apps);
        tv_rate = findViewById(R.id.tv_rate);

        mAdView = findViewById(R.id.adView);

        // Created and given its listener before any row listener can call isLoaded() or show() on
        // it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads right away so the next tap can show a fresh ad. With adFlag 0, as when
                // Appstart shows the ad, nothing else happens and this screen stays open.
                requestNewInterstitial();
                if(adFlag==1){
                    Intent intent = new Intent(Main2Activity.this,GeneralSettingsActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so backing out of the
                    // settings screen does not return here.
                    finish();
                    isAdClosed = false;
                    adFlag=0;
                }
                else if(adFlag==2){
                    Intent intent = new Intent(Main2Activity.this,ModeSettingsActivity.class);
                    startActivity(intent);
                    finish();
                    isAdClosed = false;
                    adFlag=0;
                }
                else if(adFlag==3){
                    Intent intent = new Intent(Main2Activity.this,FlashSettingsActivity.class);
                    startActivity(intent);
                    finish();
                    isAdClosed = false;
                    adFlag=0;
                }
            }
        });

        // Returning true consumes every event, so ACTION_UP reaches this listener after
        // ACTION_DOWN. The label turns the active color on press and back to normal on release,
        // where the navigation happens.
        ll_g_setting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_g_setting.setTextColor(ContextCompat.getColor(Main2Activity.this,R.color.gSettingColorActive));
                        break;
                    case MotionEvent.ACTION_UP:
                        // Must be set before show(), because the target screen is opened later by
                        // onAdClosed, not here.
                        adFlag=1;
                        tv_g_setting.setTextColor(ContextCompat.getColor(Main2Activity.this,R.color.gSettingColorNormal));
                        if(mInterstitialAd.isLoaded()){
                            mInterstitialAd.show();
                        }
                        else{
                            Intent intent = new Intent(Main2Activity.this,GeneralSettingsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        // Same press and release pattern as the general settings row, with adFlag 2 leading to
        // ModeSettingsActivity.
        ll_mode_settings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_m_settings.setTextColor(ContextCompat.getColor(Main2Activity.this,R.color.mSettingColorActive));
                        break;
                    case MotionEvent.ACTION_UP:
                        adFlag=2;
                        tv_m_settings.setTextColor(ContextCompat.getColor(Main2Activity.this,R.color.mSettingColorNormal));
                        if(mInterstitialAd.isLoaded()){
                            mInterstitialAd.show();
                        }
                        else{
                            Intent intent = new Intent(Main2Activity.this,ModeSettingsActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        break;
                    default:
                        break;
                }
                return true;
            }
        });


        // Same pattern again, with adFlag 3 leading to FlashSettingsActivity.
        ll_flash_settings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_f_settings.setTextColor(ContextCompat.getColor(Main2Activity.this,R.color.fSettingColorActive));
                        break;
                    case MotionEvent.ACTION_UP:
                        adFlag=3;
                        tv_f_settings.setTextColor(ContextCompat.getColor(Main2Activity.this,R.color.fSettingColorNormal));

                        if(mInterstitialAd.isLoaded()){
                            mInterstitialAd.show();
                        }
                        else{
                            Intent intent = new Intent(Main2Activity.this,FlashSettingsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    default:
                        break;
                }


                return true;
            }
        });

        // Share, more apps and rate rows only recolor their label and call a helper; they never
        // involve the interstitial.
        ll_share.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_share.setTextColor(ContextCompat.getColor(Main2Activity.this,R.color.shareColorActive));
                        break;
                    case MotionEvent.ACTION_UP:
                        tv_share.setTextColor(ContextCompat.getColor(Main2Activity.this,R.color.shareColorNormal));
                        share();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        ll_more_apps.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_more_apps.setTextColor(ContextCompat.getColor(Main2Activity.this,R.color.moreColorActive));
                        break;
                    case MotionEvent.ACTION_UP:
                        tv_more_apps.setTextColor(ContextCompat.getColor(Main2Activity.this,R.color.moreColorNormal));
                        moreApps();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        ll_rate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_rate.setTextColor(ContextCompat.getColor(Main2Activity.this,R.color.rateColorActive));
                        break;
                    case MotionEvent.ACTION_UP:
                        tv_rate.setTextColor(ContextCompat.getColor(Main2Activity.this,R.color.rateColorNormal));
                        // Passes this app's own package name, so the store page opened is this
                        // app's.
                        rateus(getPackageName());
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Registration failures are only logged, so the rest of the setup still runs.
        try {
            registerReceiver(WifiStateChange, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // First interstitial load; later loads happen in onAdClosed.
        requestNewInterstitial();
        initAdView();
        pm = getPackageManager();

        // Every read and write in this activity uses this same "Settings" file.
        mpref = getSharedPreferences("Settings", MODE_PRIVATE);
        // Every read and write in this activity uses this same "Settings" file.
        No_OF_APP_OPEN = mpref.getInt("num_of_app_open",0);


        int count = mpref.getInt("instruction", 0);

        int k = mpref.getInt("backpress", 0);
        // Either value of "backpress" leads to Oninit. It must run before onResume, because Oninit
        // is what assigns tv_power, which onResume writes to.
        if (k==1){
            Oninit();
        }else
            Oninit();
    }
    /**
     * Inflates the privacy menu; returning true makes the menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.privacy, menu);
        return true;
    }

    //MENU

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the privacy item has an action, but every selection returns true as handled.
        switch (item.getItemId()) {

            case R.id.privacy:
                privacyPolicyDialog();
        }
        return true;

    }


    /**
     * Walks the running services and returns true on the first whose class name equals
     * serviceClass's, false if none match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * On the first run ("onstart" still "0") it shows the stop icon and writes on_off ON,
     * changestatus ON and user_wants 1. Later runs start the notification service and draw the
     * button from "on_off". It always ends by writing "onstart" as "2", so only one call ever
     * takes the first-run branch.
     */
    public void Oninit() {
        mpref = getSharedPreferences("Settings", MODE_PRIVATE);
        appstats = mpref.getString("on_off", "ON");
        mpref = getSharedPreferences("Settings", MODE_PRIVATE);
        app_start = mpref.getString("onstart", "0");
        String set1 = "fonts/gothic.ttf";
        Typeface typeface = Typeface.createFromAsset(getAssets(), set1);
        Log.e("No_OF_APP_OPEN", String.valueOf(No_OF_APP_OPEN));
        // tv_power is assigned only here; onResume and Appstart depend on this having run.
        app = findViewById(R.id.iv_powerButton);
        tv_power = findViewById(R.id.tv_power);
        if (app_start.equals("0")) {
            app.setBackgroundResource(R.drawable.stop);
            tv_power.setText("disable \n application");
            mSharedEditor = mpref.edit();
            mSharedEditor.putString("on_off", "ON");
            mSharedEditor.putString("changestatus", "ON");
            mSharedEditor.putInt("user_wants", 1);
            mSharedEditor.apply();
        } else {
            // Started on every launch after the first, whatever "on_off" holds.
            startService(new Intent(this, Clogix_notificationService.class));
            if ("OFF".equals(appstats)) {
                String ponclick = mpref.getString("alert", "OFF");
                if (ponclick.equals("ON")){

                }
                app.setBackgroundResource(R.drawable.start);
                tv_power.setText("enable \n application");
            } else {
                app.setBackgroundResource(R.drawable.stop);
                tv_power.setText("disable \n application");

            }

        }
        // Marks the first run as done. apply() updates the in-memory preferences at once, so later
        // reads see "2".
        mSharedEditor = mpref.edit();
        mSharedEditor.putString("onstart", "2");
        mSharedEditor.apply();
    }

    //PRIVACY POLICY DAILOG



    public void privacyPolicyDialog() {

        // Full-screen dialog in the Transparent style; tapping the OK layout is its way to
        // dismiss.
        final Dialog dialog = new Dialog(Main2Activity.this, R.style.Transparent);
        dialog.setContentView(R.layout.privacy_policy_popup);
        RelativeLayout ok_layout = dialog.findViewById(R.id.layout_ok);
        ok_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Opens ExitActivity instead of calling super, so back does not finish this screen.
     */
    public void onBackPressed() {
        Intent intent = new Intent(Main2Activity.this,ExitActivity.class);
        startActivity(intent);
    }

    protected void onResume() {
        super.onResume();
        mpref = getSharedPreferences("Settings", MODE_PRIVATE);
        // The default here is "OFF", while Oninit defaults to "ON". On the first run Oninit has
        // already applied "ON", so this read gets "ON" and shows the stop icon.
        appstats = mpref.getString("on_off", "OFF");
        app = findViewById(R.id.iv_powerButton);
        if ("OFF".equals(appstats)) {
            app.setBackgroundResource(R.drawable.start);
            tv_power.setText("enable \n application");
        } else {
            app.setBackgroundResource(R.drawable.stop);
            tv_power.setText("disable \n application");

        }

        app = findViewById(R.id.iv_powerButton);
        if ("OFF".equals(appstats)) {
            app.setBackgroundResource(R.drawable.start);
            tv_power.setText("enable \n application");
        } else {
            app.setBackgroundResource(R.drawable.stop);
            tv_power.setText("disable \n application");

        }

    }

    //POWER BUTTON ON CLICK
    public void Appstart(View view) {
        // Handler for the power button. When "low" is "ON", battery-low mode decides. With
        // charger_connect 1 or 2 the button toggles "on_off"; otherwise it can only switch the
        // feature off. When "low" is anything else, "alert" decides. At "OFF" the button toggles
        // "on_off"; at any other value it only switches off.
        try {
            mpref = getSharedPreferences("Settings", MODE_PRIVATE);
            String low = mpref.getString("low", "OFF");
            String str = mpref.getString("on_off", "ON");
            if (low.equals("ON")) {
                // Only values 1 and 2 let the button toggle; any other value, including the
                // default 0, forces the feature off.
                int chargerConnect = mpref.getInt("charger_connect", 0);
                if (chargerConnect == 1 || chargerConnect == 2) {
                    if (str.equals("OFF")) {
                        app.setBackgroundResource(R.drawable.stop);
                        tv_power.setText("disable \n application");
                        mSharedEditor = mpref.edit();
                        mSharedEditor.putString("on_off", "ON");
                        mSharedEditor.putString("changestatus", "ON");
                        mSharedEditor.putInt("user_wants", 1);
                        mSharedEditor.apply();
                    } else {
                        // The ad is only shown when loaded; the switch to OFF happens either way,
                        // and the screen stays open because adFlag is 0.
                        if (this.mInterstitialAd.isLoaded()) {
                            this.mInterstitialAd.show();
                        }
                        this.app.setBackgroundResource(R.drawable.start);
                        this.tv_power.setText("enable \n application");
                        this.mSharedEditor = this.mpref.edit();
                        this.mSharedEditor.putString("on_off", "OFF");
                        this.mSharedEditor.putString("changestatus", "OFF");
                        this.mSharedEditor.apply();
                    }
                    return;
                }
                // Not charging while in low-battery mode, so a press can only turn the feature
                // off.
                if (this.mInterstitialAd.isLoaded()) {
                    this.mInterstitialAd.show();
                }
                this.app.setBackgroundResource(R.drawable.start);
                this.tv_power.setText("enable \n application");

                // already switched off while the battery is low: explain why
                if (this.mpref.getString("on_off", "ON").equals("OFF")) {
                    showAlert();
                }

                // OFF is written even when it was already OFF, so repeated presses leave the state
                // unchanged.
                this.mSharedEditor = this.mpref.edit();
                this.mSharedEditor.putString("on_off", "OFF");
                this.mSharedEditor.putString("changestatus", "OFF");
                this.mSharedEditor.apply();
                return;
            }

            // Re-read with default "OFF", so a missing key makes the press turn the feature on.
            this.appstats = this.mpref.getString("on_off", "OFF");
            if ("OFF".equals(this.mpref.getString("alert", "OFF"))) {
                if ("OFF".equals(this.appstats)) {
                    // Starts the notification service only during the first session, while the
                    // cached app_start is still "0"; later sessions already had it started by
                    // Oninit.
                    if ("0".equals(this.app_start))
                        startService(new Intent(this, Clogix_notificationService.class));
                    this.app.setBackgroundResource(R.drawable.stop);
                    this.tv_power.setText("disable \n application");
                    this.mSharedEditor = this.mpref.edit();
                    this.mSharedEditor.putString("on_off", "ON");
                    // user_wants is 1 when the user turns the feature on here and 0 when turning
                    // it off. The branch for "alert" not "OFF" below leaves user_wants untouched.
                    this.mSharedEditor.putInt("user_wants", 1);
                    this.mSharedEditor.apply();
                    return;
                }
                if (this.mInterstitialAd.isLoaded()) {
                    this.mInterstitialAd.show();
                    this.app.setBackgroundResource(R.drawable.start);
                    this.tv_power.setText("enable \n application");
                    this.mSharedEditor = this.mpref.edit();
                    this.mSharedEditor.putString("on_off", "OFF");
                    this.mSharedEditor.putInt("user_wants", 0);
                    this.mSharedEditor.apply();
                    return;
                }
                this.app.setBackgroundResource(R.drawable.start);
                this.tv_power.setText("enable \n application");
                this.mSharedEditor = this.mpref.edit();
                this.mSharedEditor.putString("on_off", "OFF");
                this.mSharedEditor.putInt("user_wants", 0);
                this.mSharedEditor.apply();
                return;
            }
            // "alert" holds something other than "OFF", so the press only switches the feature
            // off, with an ad first when one is loaded.
            if (this.mInterstitialAd.isLoaded()) {
                this.mInterstitialAd.show();
                this.app.setBackgroundResource(R.drawable.start);
                this.tv_power.setText("enable \n application");
                this.mSharedEditor = this.mpref.edit();
                this.mSharedEditor.putString("on_off", "OFF");
                this.mSharedEditor.apply();
                return;
            }

            this.app.setBackgroundResource(R.drawable.start);
            this.tv_power.setText("enable \n application");
            this.mSharedEditor = this.mpref.edit();
            this.mSharedEditor.putString("on_off", "OFF");
            this.mSharedEditor.apply();
            return;

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * The dialog cannot be cancelled by tapping outside or pressing back, so OK is its only way
     * out. The threshold comes from "battery_interval", default 20; a stored 15 gives the message
     * "i.e 15%".
     */
    public void showAlert() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(Main2Activity.this, R.style.AppTheme));
        AlertDialog alertdialog = alertbox.create();


        alertdialog.setTitle("Alert!!");
        alertdialog.setCancelable(false);
        alertdialog.setIcon(R.drawable.icon);
        mpref = getSharedPreferences("Settings", MODE_PRIVATE);
        int value = mpref.getInt("battery_interval", 20);

        alertdialog.setMessage("Button disabled due to battery level reached to adjusted level i.e "+String.valueOf(value)+"% Kindly adjust your battery level from menu or recharge your mobile battery.");
        alertdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        alertdialog.show();
    }


    //SHARE APP ON
    public void share() {
        // Builds a plain-text ACTION_SEND intent whose text holds a store link for this app's
        // package, then starts it directly without a chooser.
        String pkgname = getPackageName();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                "Hey check out my app at: http://play.google.com/store/apps/details?id="+pkgname);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }


    //RATE ON PLAYSTORE
    public void rateus(String pkg) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + pkg));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                    + pkg)));
        }
    }

    //OTHER APPS BY US ON PLAYSTORE
    public void moreApps() {
        try {
            startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Publisher")));
        } catch ( ActivityNotFoundException e) {
            startActivity( new Intent( Intent.ACTION_VIEW,  Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
        }
    }

    @Override
    protected void onDestroy(){
        // Both calls sit in one try, so any exception is logged and super.onDestroy() still runs.
        try{
            unregisterReceiver(WifiStateChange);
            asyncTask.cancel(true);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
    /**
     * Called once from onCreate and again on every ad close, so a loaded ad is usually ready for
     * the next tap.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Cancelled in onDestroy inside the try block.
     */
    private AsyncTask asyncTask;
    /**
     * Loads the banner once per creation; its listener only defers to the default onAdLoaded.
     */
    public void initAdView() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });
    }


}
