/*
 * Listens for posted notifications and, when one comes from the default SMS app, uses the
 * "Settings" preferences, lock state, ringer mode and battery level to decide whether to blink the
 * camera flash. onCreate stores the application context that every later call reads, so the
 * callbacks rely on it having run first. Each posted notification rereads preferences, builds a
 * fresh Flashlight and passes a chain of gates before calling flashes: switch on, package match,
 * battery above threshold, Flock/Fsms pair, keyguard state and ringer mode. flashes hands the
 * blink to Clogix_messageService on Android O and later, or to Flashlight on older releases.
 * Removing a notification sends a broadcast.
 */
package com.lanmera.flash.notification.flashforOrio;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Clogix_notificationService extends NotificationListenerService {
    /**
     * Application context set in onCreate; it is null until then, and every callback below depends
     * on it.
     */
    private Context mContext;
    /**
     * Name of the preferences file opened into sharedPreferencesOnOf on each notification.
     */
    public static final String MYSHARED = "my_sharedvalue_check";
    Flashlight newFlashLight;
    /**
     * Reloaded from the JSON list under "selectedApps" on every notification; the gating below
     * matches only the SMS package.
     */
    ArrayList<String> selectedApps;
    SharedPreferences sharedPreferencesOnOf;
    public static final String KeyValueCheck = "check";
    SharedPreferences.Editor mSharedEditorOnOff;
    SharedPreferences mpref;
    /**
     * Refreshed on each notification; if the lookup throws it keeps its previous value, which is
     * null before the first success.
     */
    String smsPackage = null;
    private AudioManager audioManager;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        mpref = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        sharedPreferencesOnOf = mContext.getSharedPreferences(MYSHARED, Context.MODE_PRIVATE);
        // getArrayList reads from mpref, so mpref must be assigned first.
        selectedApps = getArrayList("selectedApps");
        // A new Flashlight is made for each notification; only the pre-O path in flashes uses it.
        newFlashLight = new Flashlight(getApplicationContext());
        String pkge = sbn.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            Log.d("pkge", "noti: "+sbn.getNotification().toString());
        }

        // May be null, in which case both lock-dependent branches below are skipped and nothing
        // flashes.
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(KEYGUARD_SERVICE);
        // Flock defaults to 1, as General settings draws it; Fsms defaults to 0 and must be 1.
        // Flock 0 flashes only on a locked screen.
        int aFlock = mpref.getInt("Flock", 1);
        int aFsms = mpref.getInt("Fsms", 0);
        // True unless the app is switched off ("on_off" is "OFF").
        boolean check = mpref.getString("on_off", "ON").equals("ON");
        // The letters map to ringer modes: N is normal, V is vibrate and S is silent. The default
        // "NVS" matches every mode.
        String notificationMode = mpref.getString("sms_mode", "NVS");
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // 0 equals AudioManager.RINGER_MODE_SILENT, so without an AudioManager the ringer counts
        // as silent and only modes containing S can match.
        int ringermode = 0;
        if (audioManager != null) {
            ringermode = audioManager.getRingerMode();
        }

        // Battery threshold; the default of 15 applies when the user never set one.
        int batteryValue = mpref.getInt("battery_interval", 15);
        Log.d("bettarylevel", "onReceive:        " + batteryValue + "       " + Clogix_PhoneReciever.batteryLevel(mContext));

        try {
            // Telephony.Sms.getDefaultSmsPackage exists from KitKat on; older releases fall back
            // to reading the secure setting directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.smsPackage = Telephony.Sms.getDefaultSmsPackage(this);
            } else {
                this.smsPackage = getDefaultSmsPackage(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // pkge.equals returns false for a null smsPackage, so a failed lookup blocks flashing
            // instead of throwing here.
            if (pkge.equals(this.smsPackage) && check) {
                // Flashing needs the level to be strictly above the threshold: with 15, a level of
                // 15 blocks and 16 allows.
                if (batteryValue < Clogix_PhoneReciever.batteryLevel(mContext)) {
                    //Flock 1 checks that flashes for locked and unlocked screens are allowed

                    if (aFlock == 1 && aFsms == 1) {
                        // With Flock 1 the locked and unlocked branches run the same mode table,
                        // so the lock state does not change the outcome.
                        if (keyguardManager != null) {
                            Log.d("TAG", "onNotificationPosted:SMSpACKAGE ");
                            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                                Log.d("TAG", "onNotificationPosted:PhoneLockedSms ");
                                //Blink according to settings, when locked.
                                if (!notificationMode.equals("null")) {
                                    // Each branch pairs a mode string with the ringer modes it
                                    // allows. For example, "NS" matches normal or silent but not
                                    // vibrate.
                                    if (notificationMode.equals("N") & ringermode == AudioManager.RINGER_MODE_NORMAL) {
                                        flashes();
                                    } else if (notificationMode.equals("V") & ringermode == AudioManager.RINGER_MODE_VIBRATE) {
                                        flashes();
                                    } else if (notificationMode.equals("S") & ringermode == AudioManager.RINGER_MODE_SILENT) {
                                        flashes();
                                    } else if (notificationMode.equals("NV") & (ringermode == AudioManager.RINGER_MODE_NORMAL | ringermode == AudioManager.RINGER_MODE_VIBRATE)) {
                                        flashes();
                                    } else if (notificationMode.equals("NS") & (ringermode == AudioManager.RINGER_MODE_NORMAL | ringermode == AudioManager.RINGER_MODE_SILENT)) {
                                        flashes();
                                    } else if (notificationMode.equals("VS") & (ringermode == AudioManager.RINGER_MODE_VIBRATE | ringermode == AudioManager.RINGER_MODE_SILENT)) {
                                        flashes();
                                    } else if (notificationMode.equals("NVS") & (ringermode == AudioManager.RINGER_MODE_SILENT | ringermode == AudioManager.RINGER_MODE_VIBRATE | ringermode == AudioManager.RINGER_MODE_NORMAL)) {
                                        flashes();
                                    }
                                }
                            }
                            //Blink according to settings, when unlocked.
                            else {
                                Log.d("TAG", "onNotificationPosted:SMSLockedSms ");
                                // A stored sms_mode of the literal string "null" skips the table,
                                // and any string not in the table matches no branch; either way
                                // nothing flashes.
                                if (!notificationMode.equals("null")) {
                                    if (notificationMode.equals("N") & ringermode == AudioManager.RINGER_MODE_NORMAL) {
                                        flashes();
                                    } else if (notificationMode.equals("V") & ringermode == AudioManager.RINGER_MODE_VIBRATE) {
                                        flashes();
                                    } else if (notificationMode.equals("S") & ringermode == AudioManager.RINGER_MODE_SILENT) {
                                        flashes();
                                    } else if (notificationMode.equals("NV") & (ringermode == AudioManager.RINGER_MODE_NORMAL | ringermode == AudioManager.RINGER_MODE_VIBRATE)) {
                                        flashes();
                                    } else if (notificationMode.equals("NS") & (ringermode == AudioManager.RINGER_MODE_NORMAL | ringermode == AudioManager.RINGER_MODE_SILENT)) {
                                        flashes();
                                    } else if (notificationMode.equals("VS") & (ringermode == AudioManager.RINGER_MODE_VIBRATE | ringermode == AudioManager.RINGER_MODE_SILENT)) {
                                        flashes();
                                    } else if (notificationMode.equals("NVS") & (ringermode == AudioManager.RINGER_MODE_SILENT | ringermode == AudioManager.RINGER_MODE_VIBRATE | ringermode == AudioManager.RINGER_MODE_NORMAL)) {
                                        flashes();
                                    }
                                }
                            }
                        }
                    }

                    else if (aFlock == 0 && aFsms == 1) {
                        // Any Flock value other than 0 or 1, or any Fsms other than 1, falls
                        // through both branches, so nothing flashes.
                        Log.d("TAG", "onNotificationPosted:PhoneUnlockedLockedSms ");
                        if (keyguardManager != null) {
                            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                                Log.d("TAG", "lockZeroPhoneLocked ");
                                if (!notificationMode.equals("null")) {
                                    if (notificationMode.equals("N") & ringermode == AudioManager.RINGER_MODE_NORMAL) {
                                        flashes();
                                    } else if (notificationMode.equals("V") & ringermode == AudioManager.RINGER_MODE_VIBRATE) {
                                        flashes();
                                    } else if (notificationMode.equals("S") & ringermode == AudioManager.RINGER_MODE_SILENT) {
                                        flashes();
                                    } else if (notificationMode.equals("NV") & (ringermode == AudioManager.RINGER_MODE_NORMAL | ringermode == AudioManager.RINGER_MODE_VIBRATE)) {
                                        flashes();
                                    } else if (notificationMode.equals("NS") & (ringermode == AudioManager.RINGER_MODE_NORMAL | ringermode == AudioManager.RINGER_MODE_SILENT)) {
                                        flashes();
                                    } else if (notificationMode.equals("VS") & (ringermode == AudioManager.RINGER_MODE_VIBRATE | ringermode == AudioManager.RINGER_MODE_SILENT)) {
                                        flashes();
                                    } else if (notificationMode.equals("NVS") & (ringermode == AudioManager.RINGER_MODE_SILENT | ringermode == AudioManager.RINGER_MODE_VIBRATE | ringermode == AudioManager.RINGER_MODE_NORMAL)) {
                                        flashes();
                                    }
                                }
                            } else {
                                Log.d("TAG", "onNotificationPosted:NotSmsBlinking ");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during gating or while starting the flash is printed, and the
            // notification is otherwise ignored.
            e.printStackTrace();
        }


    }

    /**
     * On Android O and later, blinking is delegated to Clogix_messageService with action "Turn
     * On". It is not started again while it is already running. Older versions call Flashlight
     * directly.
     */
    private void flashes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isMyServiceRunning()) {
                Intent intent = new Intent(mContext, Clogix_messageService.class).setAction("Turn On");
                mContext.startService(intent);
            } else {
                Log.d("checks", "service running: ");

            }
        } else {
            // sms_interval serves as both on time and off time, and the toggle count is doubled so
            // that sms_flashes counts on-phases: the defaults give 200 ms phases and 2 * 3 = 6
            // toggles, or three flashes.
            newFlashLight.Onn(mpref.getInt("sms_interval", 200), mpref.getInt("sms_interval", 200), 2 * mpref.getInt("sms_flashes", 3));
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Each removal sends a broadcast with action com.noti.NOTIFICATION_LISTENER_SERVICE
        // carrying the extra command "list", before the superclass handles the removal.
        Intent i = new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE");
        i.putExtra("command", "list");
        sendBroadcast(i);
        super.onNotificationRemoved(sbn);

    }

    /**
     * Decodes a JSON string array stored under key in mpref, so mpref must already be set, as
     * onNotificationPosted does first; a missing or empty value gives an empty list.
     */
    public ArrayList<String> getArrayList(String key) {
        ArrayList<String> favorites = new ArrayList<>();
        Gson gson = new Gson();
        String json = mpref.getString(key, "");
        // The anonymous TypeToken subclass keeps the generic type List<String> at runtime so Gson
        // can build string elements.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        if (json.isEmpty()) {
            favorites = new ArrayList<>();
        } else {
            favorites = gson.fromJson(json, type);
        }
        return favorites;
    }

    /**
     * Reads the sms_default_application secure setting and resolves that package's launch
     * activity, keeping the setting's package when it has none. The caller in
     * onNotificationPosted catches any exception thrown here.
     */
    public static String getDefaultSmsPackage(Context context) {
        String defaultApplication = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(defaultApplication);
        ResolveInfo mInfo = null;
        if (intent != null) {
            mInfo = pm.resolveActivity(intent, 0);
        }
        return mInfo != null ? mInfo.activityInfo.packageName : defaultApplication;
    }


    /**
     * Scans the running services for one whose class name matches Clogix_messageService; with no
     * ActivityManager it returns false, so flashes attempts a start.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE puts no practical cap on how many running services are listed.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (Clogix_messageService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Log.i("music", "onDestroy: c");
        super.onDestroy();
    }
}
