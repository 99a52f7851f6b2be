/*
 * A started service that checks battery level and charger state once a second and records the
 * result as flags in the "Settings" preferences ("on_off", "alert", "low", "charger_connect" and
 * others), posting a notification on some changes. onCreate registers a ScreenState receiver for
 * screen on and off broadcasts. onStartCommand runs the check on a Timer thread, comparing the
 * level with the "battery_interval" threshold. Static counters serve as latches so that a
 * notification or a reset happens once per battery state, not on every tick. onDestroy stops the
 * timer and unregisters the receiver.
 */
package com.lanmera.flash.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service {

    SharedPreferences mpref;
    SharedPreferences.Editor mSharedEditor;
    /**
     * Latches: a value below 1 lets a one-time action run, and the code sets it to 100 afterwards.
     * Because count starts at 1000 and count5 at 100, neither notification they guard fires until
     * a tick has reset them to 0.
     */
    static int count = 1000, count2 = 100, count3, count4, count5 = 100, first;
    /**
     * Written by the battery receiver on the main thread and read by the timer thread.
     */
    static volatile int level;
    /**
     * Its thread runs each check, so the preference writes and notifications happen off the main
     * thread.
     */
    Timer timer;
    BroadcastReceiver mReceiver;
    NotificationManager manager;
    NotificationCompat.Builder notification;

    PendingIntent pIntent;
    Intent resultIntent;
    TaskStackBuilder stackBuilder;


    @Override
    public IBinder onBind(Intent intent) {

        // Binding throws, so the service can only be used by starting it.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Screen on and off are only delivered to receivers registered at runtime like this one;
        // the same object is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenState();
        registerReceiver(mReceiver, filter);


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // A repeated start replaces the running timer rather than adding a second one.
        if (timer != null)
            timer.cancel();
        timer = new Timer();

        // One check: read level and charger state, post the one-time install notice, then take one
        // of three paths: low and charging, low and not charging, or above the threshold.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This local level shadows the static field that Battery_Status fills.
                // Battery_Status returns the static level as it stands when it returns, which is 0
                // until a battery broadcast has been received. A value of 0 or less is read as
                // 100, so a missing reading never counts as low battery.
                int level = Integer.parseInt(Battery_Status());
                if (level <= 0)
                    level = 100;

                mpref = getSharedPreferences("Settings", MODE_PRIVATE);
                boolean connect = isConnected(getApplicationContext());
                mpref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                // "firstNot" is set to 1 even when startNotification3 posts nothing because "Fnot"
                // is nonzero, so the install notice is tried only once.
                first = mpref.getInt("firstNot", 0);

                if (first == 0) {
                    startNotification3("Application installed successfully", "Tap to configure the settings");
                    mSharedEditor = mpref.edit();
                    mSharedEditor.putInt("firstNot", 1);
                    mSharedEditor.apply();
                }
                mpref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                // Levels at or below this value, default 5, count as low.
                int batteryThreshold = mpref.getInt("battery_interval", 5);

                if (level <= batteryThreshold) {
                    // Being low re-arms count4, so the next rise above the threshold restores
                    // "on_off" again.
                    count4 = 0;
                    if (connect) {

                        mSharedEditor = mpref.edit();
                        mSharedEditor.putInt("charger_connect", 1);
                        mSharedEditor.putString("low", "OFF");
                        mSharedEditor.putString("changestatus", "OFF");
                        mSharedEditor.putInt("BatteryLow", 1);
                        mSharedEditor.apply();
                        // Re-arms the "Battery low" notification for when the charger is
                        // unplugged.
                        count5 = 0;
                        count2 = 0;

                        mpref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                        String sOn_Off = mpref.getString("on_off", "ON");
                        int userWants = mpref.getInt("user_wants", 1);


                        // "user_wants" 0 keeps the feature off while charging. Any other value,
                        // default 1, turns "on_off" back on.
                        if (userWants == 0) {

                            if (count < 1) {

                                startNotification("Charger connected", "You can start_btn flash services");
                            }


                            mSharedEditor = mpref.edit();
                            mSharedEditor.putString("on_off", "OFF");
                            mSharedEditor.putString("alert", "OFF");
                            mSharedEditor.apply();
                        } else {
                            count = 100;
                            mSharedEditor = mpref.edit();
                            mSharedEditor.putString("on_off", "ON");
                            mSharedEditor.putString("alert", "OFF");
                            mSharedEditor.apply();
                        }

                        // Latches the "Charger connected" notice until a tick on another path sets
                        // count back to 0.
                        count = 100;
                        count3 = 100;
                    } else {


                        // Re-arms the "Charger connected" notice for when a charger is plugged in
                        // while still low.
                        count = 0;
                        mSharedEditor = mpref.edit();
                        mSharedEditor.putString("low", "ON");
                        mSharedEditor.putInt("charger_connect", 0);
                        mSharedEditor.apply();
                        String sOn_Off = mpref.getString("on_off", "ON");


                        // Only when the feature is on is it switched off and the user told why;
                        // when it is already off, just "alert" is raised.
                        if (sOn_Off.equals("ON")) {
                            if (count5 < 1) {
                                startNotification2("Battery low  ", " Application stopped due to low battery.");
                            }
                            mSharedEditor = mpref.edit();
                            mSharedEditor.putString("on_off", "OFF");
                            mSharedEditor.putString("alert", "ON");
                            mSharedEditor.apply();
                            if (level <= 7) {
                                count2 = 100;
                            }
                        } else {

                            mSharedEditor = mpref.edit();
                            mSharedEditor.putString("alert", "ON");
                            // Writes a preference named "count5"; the static counter count5 is set
                            // separately below.
                            mSharedEditor.putInt("count5", 100);
                            mSharedEditor.apply();

                        }

                        // Latches the "Battery low" notice until the charger is connected or the
                        // level rises above the threshold.
                        count5 = 100;
                    }
                } else {
                    mSharedEditor = mpref.edit();
                    // charger_connect is 1 for low and charging, 0 for low and unplugged, and 2
                    // whenever the level is above the threshold.
                    mSharedEditor.putInt("charger_connect", 2);
                    mSharedEditor.apply();
                    // At 99 or 100 only charger_connect is written, and the latches keep their
                    // values.
                    if (level < 99) {

                        // reset all values due to status
                        mSharedEditor = mpref.edit();
                        mSharedEditor.putString("low", "OFF");
                        mSharedEditor.putString("changestatus", "OFF");
                        mSharedEditor.apply();
                        count2 = 0;
                        count = 0;
                        count5 = 0;

                        // Runs once per stretch above the threshold. For example, "user_wants" 3
                        // is not 1, so "on_off" becomes OFF and "user_wants" is rewritten as 0.
                        if (count4 < 1) {
                            int val = mpref.getInt("user_wants", 1);
                            if (val == 1) {
                                mSharedEditor = mpref.edit();
                                mSharedEditor.putString("on_off", "ON");
                                mSharedEditor.putInt("user_wants", 1);
                                mSharedEditor.putString("alert", "OFF");
                                mSharedEditor.apply();
                            } else {
                                mSharedEditor = mpref.edit();
                                mSharedEditor.putString("on_off", "OFF");
                                mSharedEditor.putInt("user_wants", 0);
                                mSharedEditor.putString("alert", "OFF");
                                mSharedEditor.apply();
                            }
                        }

                        count = 0;
                        count2 = 0;
                        count5 = 0;
                        count3 = 0;
                        count4 = 100;

                    }
                }
            }
        };

        // First check runs at once and then every 1000 ms; with fixed-rate timing, delayed runs
        // are made up in quick succession.
        timer.scheduleAtFixedRate(task, 0, 1000);

        // Asks the system to restart the service after it is killed, with a null intent;
        // onStartCommand does not read the intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Posts the install notice unless "Fnot" is nonzero. All three notifiers use id 0, so each
     * replaces whatever notice the others last posted.
     */
    protected void startNotification3(String title, String body) {
        mpref = getSharedPreferences("Settings", MODE_PRIVATE);
        if (mpref.getInt("Fnot", 0) == 0) {


            notification = new NotificationCompat.Builder(this);
            notification.setContentTitle(title);
            notification.setContentText(body);
            notification.setTicker("Application installed");
            notification.setSmallIcon(R.drawable.icon);
            notification.setAutoCancel(true);


            notification.setAutoCancel(true);

            //Create intent
            stackBuilder = TaskStackBuilder.create(this);
            // Tapping opens Main2Activity on top of its declared parent activities, so Back
            // follows that stack.
            stackBuilder.addParentStack(Main2Activity.class);
            resultIntent = new Intent(this, Main2Activity.class);
            stackBuilder.addNextIntent(resultIntent);
            pIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            // Request code 0 matches the request just above, so this call updates the same
            // PendingIntent, now one-shot, and this one is set as the tap action.
            pIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            notification.setContentIntent(pIntent);

            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.notify(0, notification.build());
        }
    }

    /**
     * Posts the "Charger connected" notice under the same "Fnot" check and id 0.
     */
    protected void startNotification(String title, String body) {

        mpref = getSharedPreferences("Settings", MODE_PRIVATE);
        if (mpref.getInt("Fnot", 0) == 0) {


            notification = new NotificationCompat.Builder(this);
            notification.setContentTitle(title);
            notification.setContentText(body);
            notification.setTicker("Charger connected!!");
            notification.setSmallIcon(R.drawable.icon);
            notification.setAutoCancel(true);


            notification.setAutoCancel(true);

            //Create intent
            stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(Main2Activity.class);
            resultIntent = new Intent(this, Main2Activity.class);
            stackBuilder.addNextIntent(resultIntent);
            pIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            pIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            notification.setContentIntent(pIntent);

            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.notify(0, notification.build());
        }
    }

    /**
     * Posts the "Battery low" notice under the same "Fnot" check and id 0.
     */
    protected void startNotification2(String title, String body) {

        mpref = getSharedPreferences("Settings", MODE_PRIVATE);
        if (mpref.getInt("Fnot", 0) == 0) {
            notification = new NotificationCompat.Builder(this);
            notification.setContentTitle(title);
            notification.setContentText(body);
            notification.setTicker("Battery alert!!");
            notification.setSmallIcon(R.drawable.icon);
            notification.setAutoCancel(true);

            //Create intent
            stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(Main2Activity.class);
            resultIntent = new Intent(this, Main2Activity.class);
            stackBuilder.addNextIntent(resultIntent);
            pIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            pIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            notification.setContentIntent(pIntent);

            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.notify(0, notification.build());
        }
    }




    /**
     * Passing a null receiver returns the last sticky battery broadcast without registering
     * anything.
     */
    public static boolean isConnected(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The plug type is -1 when the extra is absent, which matches neither check.
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        // Only AC and USB power count, so any other plug type reads as not connected.
        return acCharge || usbCharge;
    }

    public void checkVersion() {
        int ver = Build.VERSION.SDK_INT;

    }

    /**
     * Returns the current static level as text, then refreshes it through a receiver that runs
     * later on the main thread, so each tick sees the value left by an earlier tick.
     */
    public String Battery_Status() {


        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context ctxt, Intent intent) {
                // Unregistering on the first delivery makes each call a one-off read.
                // ACTION_BATTERY_CHANGED is sticky, so that first delivery comes right after
                // registration.
                ctxt.unregisterReceiver(this);
                int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);


                // Missing extras leave level unchanged instead of dividing by a bad scale. For
                // example, level 45 on scale 50 gives 45 * 100 / 50 = 90.
                if (rawlevel >= 0 && scale > 0) {
                    level = (rawlevel * 100) / scale;

                }

            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        return String.valueOf(level);
    }

}
