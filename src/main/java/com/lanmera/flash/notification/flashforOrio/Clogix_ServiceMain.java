/*
 * Runs the repeating torch blink for an incoming call as a started service. A start with no
 * intent, or with any action other than "Turn Off", reads the blink interval from the Settings
 * preferences. It then launches a flashTask whose background thread runs flashRunnable, toggling
 * the torch through Clogix_LantrnMain in blinkFlash until the task is cancelled or 500 blinks
 * pass. A "Turn Off" action leads through stopSelf to onDestroy, which switches the torch off,
 * releases it and cancels the task. On Android O and later the service keeps an ongoing
 * notification so it can run in the foreground.
 */
package com.lanmera.flash.notification.flashforOrio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.lanmera.flash.notification.R;
import com.lanmera.flash.notification.helpingClasses.Clogix_LantrnMain;

import java.lang.ref.WeakReference;

public class Clogix_ServiceMain extends Service {


    /**
     * Milliseconds passed to Thread.sleep; onTime and offTime are both loaded from the same
     * sms_interval key.
     */
    int onTime;
    int offTime;
    Clogix_LantrnMain rsnMainLntern;
    boolean flag = true;
    /**
     * flashRunnable polls this task's cancelled flag, so the field is assigned before execute is
     * called.
     */
    flashTask flashTask;
    private SharedPreferences sharedPref;
    Flashlight flashlight;

    @Override
    public void onCreate() {
        // Built here as well, so a "Turn Off" that arrives as the first command still has a torch
        // helper to switch off.
        rsnMainLntern = new Clogix_LantrnMain(Clogix_ServiceMain.this);
        sharedPref = getSharedPreferences("Settings", MODE_PRIVATE);
        try {
            // A service started with startForegroundService must call startForeground promptly, so
            // this runs on creation as well as on each command.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                startMyOwnForeground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate();
    }


    private void startMyOwnForeground() {
        try {
            NotificationManager notificationManager;
            // The package name serves as the channel id; creating a channel with an id that
            // already exists only updates its name and importance.
            String NOTIFICATION_CHANNEL_ID = getApplicationContext().getPackageName();
            String channelName = "Flash Service ";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getResources().getString(R.string.app_name) + " Flash Service")
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();

            // Every call reuses notification id 3, so repeated calls update a single notification
            // instead of adding new ones.
            startForeground(3, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // A null intent comes from a sticky restart by the system; it skips the foreground call
        // and the action check and goes straight to blinking.
        if (intent != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startMyOwnForeground();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This logs the timings from the previous start; on the first start both are still 0.
            Log.d("FlashThreadsad", "FlashThreadsadgetExtras: " + offTime + "         " + onTime);
        }

        try {
            if (intent != null && intent.getAction() != null) {
                // "Turn On" needs no handling of its own and falls through to the blink setup
                // below.
                if (intent.getAction().equals("Turn On")) {
                } else if (intent.getAction().equals("Turn Off")) {
                    try {



                        // stopSelf leads to onDestroy, which cancels the running task;
                        // START_NOT_STICKY stops the system from recreating the service for this
                        // command.
                        rsnMainLntern.enableTorchMode(false);
                        rsnMainLntern.cleanup();
                        stopSelf();
                        return START_NOT_STICKY;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }


        // Both timings come from sms_interval, so the torch is on and off for equal times; at the
        // default 200 ms one blink cycle lasts about 400 ms.
        onTime = sharedPref.getInt("sms_interval",200);
        offTime = sharedPref.getInt("sms_interval",200);
        // Each start replaces the helper created in onCreate with a new one.
        rsnMainLntern = new Clogix_LantrnMain(Clogix_ServiceMain.this);
        try {
            flashTask = new flashTask(Clogix_ServiceMain.this);
            flashTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY lets the system recreate the service after it is killed and call
        // onStartCommand again with a null intent.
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
            // cancel(true) interrupts the worker thread, so a blinkFlash that is sleeping wakes
            // early into its catch.
            if (rsnMainLntern != null) {
                rsnMainLntern.enableTorchMode(false);
                rsnMainLntern.cleanup();
                flag = false;
            }
            if (flashTask != null) {
                flashTask.cancel(true);
                flashTask = null;
            }
        } catch (Exception e) {
            // If the first cleanup attempt threw, this makes one more attempt to release the
            // torch.
            try {
                if (rsnMainLntern != null) {
                    rsnMainLntern.cleanup();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            e.printStackTrace();
        }

        super.onDestroy();
    }


    /**
     * Blinks at most 500 times, about 200 seconds at the default 200 ms interval, checking before
     * each blink whether the task was cancelled.
     */
    public void flashRunnable() {
        try {
            for (int i = 0; i < 500; i++) {

                if (flashTask.isCancelled()) {
                    break;
                } else {
                    Log.e("loop ", "" + i);

                    blinkFlash();
                }
            }
        } catch (Exception e) {
            // If showing the toast also throws, the service stops itself instead.
            try {
                Toast.makeText(Clogix_ServiceMain.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                stopSelf();
            }
        }
    }

    public void blinkFlash() {
        try {
            rsnMainLntern.enableTorchMode(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
                // Setting the interrupt flag again keeps the cancellation visible after the
                // exception is caught; flashRunnable then sees isCancelled and leaves the loop.
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        } catch (Exception e) {
            try {
                if (rsnMainLntern != null) {
                    rsnMainLntern.enableTorchMode(false);
                    rsnMainLntern.cleanup();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }


    /**
     * Static and holding only a weak reference, so the pending task does not keep the service in
     * memory. If the service has been collected, get() returns null and the call throws inside the
     * try, where the error is only printed.
     */
    public static class flashTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Clogix_ServiceMain> mainServiceWeakReference;

        flashTask(Clogix_ServiceMain mainService) {
            mainServiceWeakReference = new WeakReference<>(mainService);

        }

        @Override
        public Void doInBackground(Void... voids) {
            Clogix_ServiceMain mainService = mainServiceWeakReference.get();

            try {
                mainService.flashRunnable();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
