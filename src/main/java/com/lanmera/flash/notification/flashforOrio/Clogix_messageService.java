/*
 * Blinks the torch a set number of times for an incoming message, then stops itself.
 * onStartCommand takes the interval and count from the intent's extras when it has any, otherwise
 * from the Settings preferences. It then starts a flashTask whose background thread runs
 * flashRunnable and blinkFlash through Clogix_LantrnMain. A "Turn Off" action or onDestroy
 * switches the torch off and releases it, and onDestroy also posts a sticky
 * Clogix_EventModel("Destroyed") on the default EventBus so subscribers learn that the blinking
 * ended.
 */
package com.lanmera.flash.notification.flashforOrio;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lanmera.flash.notification.helpingClasses.Clogix_EventModel;
import com.lanmera.flash.notification.helpingClasses.Clogix_LantrnMain;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class Clogix_messageService extends Service {

 private SharedPreferences sharedPref;
    int onTime;
    int offTime;
    int flashCount;
    Clogix_LantrnMain rsnMainLntern;
    boolean flag = true;
    flashTask flashTask;


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            rsnMainLntern = new Clogix_LantrnMain(this);
            sharedPref = getSharedPreferences("Settings", MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // A null intent or null action throws here and lands in the outer catch, so that start
            // returns START_STICKY without blinking.
            if (intent.getAction().equals("Turn On")) {
            } else if (intent.getAction().equals("Turn Off")) {
                rsnMainLntern.enableTorchMode(false);
                rsnMainLntern.cleanup();
                stopSelf();
                return START_NOT_STICKY;
            }
            // Any extras at all make the intent the source; missing keys then fall back to the
            // defaults 200 and 3, not to the saved preferences.
            if (intent.getExtras() != null) {
                onTime = intent.getIntExtra("sms_interval", 200);
                offTime = intent.getIntExtra("sms_interval", 200);
                flashCount = intent.getIntExtra("sms_flashes", 3);
            } else {
                onTime = sharedPref.getInt("sms_interval", 200);
                offTime = sharedPref.getInt("sms_interval", 200);
                flashCount = sharedPref.getInt("sms_flashes", 3);
            }
            // Replaces the helper created in onCreate, so each start blinks through a new
            // instance.
            rsnMainLntern = new Clogix_LantrnMain(Clogix_messageService.this);
            try {
                flashTask = new flashTask(Clogix_messageService.this);
                flashTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
    // The event is posted before the torch calls that might throw, and because it is sticky it
    // also reaches subscribers that register later.
    EventBus.getDefault().postSticky(new Clogix_EventModel("Destroyed"));
    rsnMainLntern.enableTorchMode(false);
    rsnMainLntern.cleanup();
    flag = false;

    if (flashTask != null) {
        flashTask.cancel(true);
        flashTask = null;
    }
 } catch (Exception e) {
     e.printStackTrace();
 }
         super.onDestroy();
    }

    public void flashRunnable() {
        try {
            Log.d("flashRunnable", "flashRunnable:      " + flashCount);
            // Example: sms_flashes 3 at 200 ms gives three cycles of 400 ms, about 1.2 seconds,
            // before stopSelf; a count of 0 or less skips the loop and stops at once.
            for (int i = 0; i < flashCount; i++) {

                if (flashTask.isCancelled()) {
                    break;
                } else {
                    Log.e("loop ", "" + i);

                    blinkFlash();
                }
            }
            // stopSelf leads to onDestroy, which posts the Destroyed event once the blinking is
            // done.
            stopSelf();
        } catch (Exception e) {
            try {
                Toast.makeText(Clogix_messageService.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                stopSelf();
            }
        }
    }

    public void blinkFlash() {
        // This torch call sits outside any try, so a failure here reaches flashRunnable's catch
        // and its "Camera is used" toast.
        rsnMainLntern.enableTorchMode(true);
        try {

            if (Thread.currentThread().getState() != Thread.State.TIMED_WAITING) {
                Thread.currentThread().sleep(offTime);
                rsnMainLntern.enableTorchMode(false);

            }

            try {
                if (Thread.currentThread().getState() != Thread.State.TIMED_WAITING) {
                    Thread.currentThread().sleep(onTime);

                }
            } catch (Exception e) {
                e.printStackTrace();


                if (rsnMainLntern != null) {
                    rsnMainLntern.enableTorchMode(false);
                    rsnMainLntern.cleanup();
                }
                Log.e("Interrupt 2", e.toString());
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (rsnMainLntern != null) {
                rsnMainLntern.enableTorchMode(false);
                rsnMainLntern.cleanup();
            }
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }


    public static class flashTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Clogix_messageService> mainServiceWeakReference;

        flashTask(Clogix_messageService mainService) {
            mainServiceWeakReference = new WeakReference<>(mainService);

        }

        @Override
        public Void doInBackground(Void... voids) {
            Clogix_messageService mainService = mainServiceWeakReference.get();

            mainService.flashRunnable();

            return null;
        }
    }
}
