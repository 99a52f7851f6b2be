/*
 * Lets the user pick how many times and how fast the flash blinks for SMS, plus a battery value,
 * and lets them try the call flash. Each seekbar change is saved at once to the private "Settings"
 * preferences. onCreate binds the views, loads a banner ad and attaches three seekbar listeners,
 * then calls init, which reads the stored values back into the bars and labels. The test button
 * toggles on testRun. Below Android O it switches a Flashlight object directly. On O and above it
 * starts and stops Clogix_ServiceMain, and it checks whether that service is running through
 * ActivityManager's list of running services.
 */
package com.lanmera.flash.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmera.flash.notification.flashforOrio.Clogix_ServiceMain;
import com.lanmera.flash.notification.flashforOrio.Flashlight;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class FlashSettingsActivity extends AppCompatActivity {

    TextView smsFlashTxt, smsIntervalTxt, batteryInterval, batteryText;
    SeekBar smsFlashSb, smsIntervalSb, batterySb;
    /**
     * These three mirror the last value loaded or saved for each bar; the listeners and init keep
     * them in step with the preferences.
     */
    int smsProgress = 0;
    int smsIntervalProgress = 0;
    int batteryprogress = 15;
    SharedPreferences.Editor mSharedEditor;
    SharedPreferences mpref;
    CountDownTimer start;
    AudioManager audioManager;
    int times;
    int ringerMode;
    String mode;
    int delay;
    Handler handler;
    Runnable runnable;
    /**
     * Set true only when turnOn reached a camera; toggleFlashLight picks turnOn or turnOff from
     * it.
     */
    boolean on = false;
    Camera.Parameters mParams;
    Camera mCamera;
    Flashlight callflashlight;
    AdView mAdView;
    int clickCount = 0;
    private TextView test;
    /**
     * 0 means no test is active and 1 means one is; testCallSetting flips it and onBackPressed
     * reads it.
     */
    private int testRun = 0;
    private Boolean isCallTestRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_settings);

        // All three settings share this file under the keys sms_flashes, sms_interval and
        // battery_interval.
        mpref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        smsIntervalTxt = findViewById(R.id.sms_flashes_interval);
        batteryInterval = findViewById(R.id.textView28);
        batteryText = findViewById(R.id.textView27);
        smsFlashTxt = findViewById(R.id.sms_flash_txt);
        smsIntervalTxt = findViewById(R.id.sms_flashes_interval);
        test = findViewById(R.id.tv_g_setting);
        smsFlashSb = findViewById(R.id.sms_flash_sb);
        smsIntervalSb = findViewById(R.id.sms_interval_sb);
        batterySb = findViewById(R.id.seekBar);
        mAdView = findViewById(R.id.adView);

        callflashlight = new Flashlight(this);
        initAdView();
        // Six-second timer with one-second ticks, started with each service test; both callbacks
        // are empty, so the real auto-stop is the handler posted in testCallSetting.
        start = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
            }
        };

        // The maximums are set before init because setProgress clamps to the current max, so a
        // stored 10 or 250 can only show once these limits are in place.
        smsFlashSb.setMax(10);
        smsIntervalSb.setMax(250);

        smsFlashSb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isShowAfterTouch) {
                // This fires for user drags and for init's setProgress calls whenever the value
                // changes, so loading a value also writes it straight back.
                clickCount++;
                smsProgress = progress;
                smsFlashTxt.setText(String.valueOf(smsProgress));
                // A fresh editor is taken per change, and apply writes in the background without
                // blocking the drag.
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("sms_flashes", smsProgress);
                mSharedEditor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends the label is set again from the last progress value, so it
                // matches where the thumb stopped.
                smsFlashTxt.setText(String.valueOf(smsProgress));
            }
        });

        smsIntervalSb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isShowAfterTouch) {
                clickCount++;
                smsIntervalProgress = progress;
                smsIntervalTxt.setText(String.valueOf(smsIntervalProgress));
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("sms_interval", smsIntervalProgress);
                mSharedEditor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                smsIntervalTxt.setText(String.valueOf(smsIntervalProgress));
            }
        });

        batterySb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isShowAfterTouch) {
                clickCount++;
                batteryprogress = progress;
                batteryInterval.setText(String.valueOf(batteryprogress));
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("battery_interval", batteryprogress);
                mSharedEditor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                batteryInterval.setText(String.valueOf(batteryprogress));
            }
        });

        // The listeners are attached before init, so init's setProgress calls also go through
        // them.
        init();
    }

    public void init() {

        // The defaults apply only when nothing is stored: on a first launch the bars show 3
        // flashes, an interval of 50 and a battery value of 5. This replaces the field's starting
        // value of 15.
        smsProgress = mpref.getInt("sms_flashes", 3);
        smsIntervalProgress = mpref.getInt("sms_interval", 50);
        batteryprogress = mpref.getInt("battery_interval", 5);

        if (batteryprogress == 15) {
            batterySb.setProgress(batteryprogress);
            batteryInterval.setText(String.valueOf(batteryprogress));
        } else {
            batterySb.setProgress(batteryprogress);
            batteryInterval.setText(String.valueOf(batteryprogress));
        }

        if (smsProgress == 10) {
            smsFlashSb.setProgress(smsProgress);
            smsFlashTxt.setText(String.valueOf(smsProgress));
        } else {
            smsFlashSb.setProgress(smsProgress);
            smsFlashTxt.setText(String.valueOf(smsProgress));
        }

        if (smsIntervalProgress == 250) {
            smsIntervalSb.setProgress(smsIntervalProgress);
            smsIntervalTxt.setText(String.valueOf(smsIntervalProgress));
        } else {
            smsIntervalSb.setProgress(smsIntervalProgress);
            smsIntervalTxt.setText(String.valueOf(smsIntervalProgress));
        }
    }

    /**
     * The (View) signature is the form an XML android:onClick handler needs.
     */
    public void test(View view) {
        testCallSetting();
    }

    private void testCallSetting() {
        // Below O the button alternates on testRun: the first press calls ForCallOnn and shows
        // "STOP TESTING", and the next press calls release.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            if (this.testRun == 0) {
                this.test.setText("STOP TESTING");
                callflashlight.ForCallOnn();
                this.testRun = 1;
            } else {
                this.test.setText("START TESTING");
                callflashlight.release();
                this.testRun = 0;
            }
        } else if (this.testRun == 0) {
            // A test starts only if the service is not already running. Otherwise nothing changes
            // and testRun stays 0.
            if (!isMyServiceRunning()) {
                this.isCallTestRunning = true;
                this.test.setText("STOP TESTING");
                // The "Turn On" action string travels to the service in the start intent.
                startService(new Intent(this, Clogix_ServiceMain.class).setAction("Turn On"));
                start.start();
                // Stop the test service automatically after six seconds
                this.runnable = new Runnable() {
                    public void run() {
                        // The check lets the timed stop do nothing if the user already stopped the
                        // test by hand.
                        if (FlashSettingsActivity.this.isMyServiceRunning()) {
                            FlashSettingsActivity.this.test.setText("TEST SETTINGS");
                            FlashSettingsActivity.this.testRun = 0;
                            FlashSettingsActivity.this.stopService(new Intent(FlashSettingsActivity.this, Clogix_ServiceMain.class));
                            return;
                        }
                        return;
                    }
                };
                // The handler is created on the main thread, so the runnable runs there and may
                // update the TextView.
                this.handler = new Handler();
                this.handler.postDelayed(this.runnable, 6000);
                this.testRun = 1;
            }
        } else {
            try {
                // Stopping happens only while the service is still listed as running.
                if (isMyServiceRunning()) {
                    this.isCallTestRunning = false;
                    this.test.setText("TEST SETTINGS");
                    this.testRun = 0;
                    stopService(new Intent(this, Clogix_ServiceMain.class).setAction("Turn Off"));
                    if (this.handler != null) {
                        try {
                            // Removing the pending runnable cancels the six-second auto-stop so it
                            // cannot fire after a manual stop.
                            this.handler.removeCallbacks(this.runnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }


    }

    /**
     * The method compares each running service's class name with Clogix_ServiceMain's and returns
     * true on the first match. A missing ActivityManager or any exception gives false.
     */
    private boolean isMyServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                // Integer.MAX_VALUE places no cap on how many services are listed.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (Clogix_ServiceMain.class.getName().equals(service.service.getClassName())) {
                        Log.d("service", "isMyServiceRunning: " + " TRUE");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("service", "isMyServiceRunning: " + " FALSE");
        return false;
    }

    public void toggleFlashLight() {
        if (!on) {
            turnOn();
        } else {
            turnOff();
        }
    }

    public void turnOn() {
        // Every camera call is guarded by the null check; with no camera, turnOn leaves on false.
        if (mCamera != null) {
            mParams = mCamera.getParameters();
            mParams.setFlashMode("torch");
            mCamera.setParameters(mParams);
            on = true;
        }
    }

    public void turnOff() {
        if (mCamera != null) {
            mParams = mCamera.getParameters();
            // Parameters are written back only when the mode is "torch", so an already-off flash
            // gets no extra setParameters call.
            if (mParams.getFlashMode().equals("torch")) {
                mParams.setFlashMode("off");
                mCamera.setParameters(mParams);
            }
        }
        // The flag is cleared even when no camera is present, so the next toggle tries turnOn.
        on = false;
    }

    public void showCustomAlert(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);

        // The toast's own message TextView is recoloured, and the toast background is swapped for
        // the toastdrawable resource.
        View view = toast.getView();

        //Gets the TextView from the Toast so it can be editted
        TextView text = view.findViewById(android.R.id.message);
        text.setTextColor(Color.parseColor("#25456d"));

        toast.getView().setBackgroundResource(R.drawable.toastdrawable);
        toast.show();
    }

    public void initAdView() {
        // A default request with no targeting is built, and the listener only passes the loaded
        // event to its parent.
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
            }

        });
    }

    /**
     * Back always opens Main2Activity and finishes this screen instead of returning to whatever
     * was below it. Below Android O a running call flash test is switched off first.
     */
    @Override
    public void onBackPressed() {
        // Only the pre-O direct test is released here. On O and above, a running service test is
        // left to the posted six-second stop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && this.testRun == 1) {
            callflashlight.release();
        }
        Intent forMain = new Intent(this, Main2Activity.class);
        startActivity(forMain);
        finish();
    }
}
