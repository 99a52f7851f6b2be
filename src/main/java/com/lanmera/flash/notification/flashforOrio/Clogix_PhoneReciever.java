/*
 * Reacts to phone-state broadcasts by starting or stopping a camera-flash blink for incoming
 * calls. On a ringing state it records call flags in the "Settings" preferences and reads the
 * user's call, lock-screen and ringer-mode choices. It then calls flashes(), which on Android O
 * and later starts Clogix_ServiceMain in the foreground and before O hands off to Flashlight. On
 * idle or offhook it stops that service, or releases Flashlight before O, and clears CALL_STATUS.
 * isMyServiceRunning guards both paths, so a running service is not started twice and a stop is
 * sent only when the service is found running.
 */
package com.lanmera.flash.notification.flashforOrio;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class Clogix_PhoneReciever extends BroadcastReceiver {

    /**
     * Points at the "Settings" file; onReceive and getCallStatus both assign it before use, so its
     * value never carries over from an earlier call.
     */
    SharedPreferences mpref;
    public static final String KeyValueCheck = "check";
    public static final String MYSHARED = "my_sharedvalue_check";
    SharedPreferences sharedPreferencesOnOf;
    Context mContext;
    AudioManager audioManager;
    SharedPreferences.Editor mSharedEditor, mSharedEditorOnOff;
    Flashlight callflashlight;

    @Override
    public void onReceive(Context context, Intent intent) {
        // "Settings" holds every value this receiver reads or writes: the battery threshold, the
        // call flags and the flash and ringer choices.
        mpref = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        sharedPreferencesOnOf = context.getSharedPreferences(MYSHARED, Context.MODE_PRIVATE);

        // A new Flashlight is built on every broadcast from the application context, so it does
        // not hold on to the receiver's short-lived context.
        callflashlight = new Flashlight(context.getApplicationContext());
        mContext = context;

        // EXTRA_STATE may be absent, giving null; the null check below then keeps the intent out
        // of every branch.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // Ringing flashes only while the battery percentage is strictly above "battery_interval"
        // (default 15). At exactly 15% with the default, ringing is ignored; idle and offhook
        // still stop the flash.
        if (mpref.getInt("battery_interval", 15) < batteryLevel(mContext) || !TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            String action = intent.getAction();
            // Only PHONE_STATE broadcasts that carry a state are handled; any other action ends
            // here with no effect.
            if (action.equals("android.intent.action.PHONE_STATE") && state != null) {
                try {
                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        Log.d("receiver", "onReceive ringing: " + state);



                         // CALL_ON is set on every ringing broadcast that reaches this point, and
                         // nothing in this class sets it back to false.
                         mSharedEditor = mpref.edit();
                        mSharedEditor.putBoolean("CALL_ON", true);
                        mSharedEditor.apply();

                        // CALL_STATUS is written only when it is still false; the idle and offhook
                        // path on Android O and later sets it back to false.
                        if (!getCallStatus(context)) {
                            setCallStatus(true, context);
                        }

                        KeyguardManager keyguardManager = (KeyguardManager) context
                                .getSystemService(Context.KEYGUARD_SERVICE);

                        // Fcall and Flock act as 1/0 switches and on_off as the text "ON"; any
                        // other on_off text turns call flashing off.
                        int flash = mpref.getInt("Fcall", 1);
                        int flashLock = mpref.getInt("Flock", 1);
                        String flashCurrentstatus = mpref.getString("on_off", "ON");
                        boolean flashcheck = flashCurrentstatus.equals("ON");

                        // With Fcall 1 and Flock 1, it flashes on both locked and unlocked
                        // screens. Both default to 1 and "on_off" to "ON", so fresh settings
                        // flash in every case.
                        if (flash == 1 && flashLock == 1 && flashcheck) {
                            // With Flock 1 the lock state does not change the outcome: the locked
                            // and unlocked branches below run the same ringer-mode test, so the
                            // phone flashes either way.
                            Log.d("TAG", "onReceiveIf ");

                            // This "ON" toast appears on every ringing broadcast that reaches this
                            // branch, before the lock and ringer checks decide whether to flash.
                            Toast.makeText(mContext, "ON", Toast.LENGTH_SHORT).show();

                            Log.d("receiver", "lock=" + flashLock + "  call=" + flash + " state=" + flashcheck);

                            // If no KeyguardManager is returned, no flash starts even though the
                            // settings allow it.
                            if (keyguardManager != null) {
                                Log.d("TAG", "onReceiveLockorNot ");
                                if (keyguardManager.inKeyguardRestrictedInputMode()) {
                                    Log.d("TAG", "PhoneLocked ");
                                    // sms_mode lists the ringer modes that allow flashing as
                                    // letters, N for normal, V for vibrate and S for silent, in
                                    // the combinations tested below; the default "NVS" allows all
                                    // three.
                                    String notificationMode = mpref.getString("sms_mode", "NVS");
                                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                    // ringerMode stays 0 when AudioManager is missing, and 0 is
                                    // the value of RINGER_MODE_SILENT, so that case is matched as
                                    // silent.
                                    int ringerMode = 0;
                                    if (audioManager != null) {
                                          ringerMode = audioManager.getRingerMode();
                                    }
                                    // The text "null" turns flashing off, and a mode string not
                                    // listed below matches no branch either. Example: sms_mode
                                    // "NV" with the phone on silent fails every test, so no flash
                                    // starts.
                                    if (!notificationMode.equals("null")) {
                                        // The & and | operators here act on plain booleans, so
                                        // they give the same result as && and ||; they just
                                        // evaluate both sides.
                                        if ((notificationMode.equals("N")) & ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                            flashes();
                                        } else if ((notificationMode.equals("V")) & ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                            flashes();
                                        } else if ((notificationMode.equals("S")) & ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                            flashes();
                                        } else if ((notificationMode.equals("NV")) & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                                            flashes();
                                        } else if ((notificationMode.equals("NS")) & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_SILENT)) {
                                            flashes();
                                        } else if ((notificationMode.equals("VS")) & (ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_SILENT)) {
                                            flashes();
                                        } else if ((notificationMode.equals("NVS")) & (ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_NORMAL)) {
                                            flashes();
                                        }
                                    }
                                } else {
                                    Log.d("TAG", "PhoneLocked ");
                                    String notificationMode = mpref.getString("sms_mode", "NVS");
                                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                    int ringerMode = 0;
                                    if (audioManager != null) {
                                         ringerMode = audioManager.getRingerMode();
                                    }
                                    if (!notificationMode.equals("null")) {

                                        if ((notificationMode.equals("N")) & ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                            flashes();
                                        } else if ((notificationMode.equals("V")) & ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                            flashes();
                                        } else if ((notificationMode.equals("S")) & ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                            flashes();
                                        } else if ((notificationMode.equals("NV")) & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                                            flashes();
                                        } else if ((notificationMode.equals("NS")) & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_SILENT)) {
                                            flashes();
                                        } else if ((notificationMode.equals("VS")) & (ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_SILENT)) {
                                            flashes();
                                        } else if ((notificationMode.equals("NVS")) & (ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_NORMAL)) {
                                            flashes();
                                        }
                                    }

                                }
                            }
                        } else if ((flash == 1) && (flashLock == 0) && (flashcheck)) {
                            if (keyguardManager != null) {
                                // There is no else branch here, so with Flock 0 an unlocked phone
                                // gets no flash.
                                if (keyguardManager.inKeyguardRestrictedInputMode()) {
                                    String notificationMode = mpref.getString("sms_mode", "NVS");
                                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                    int ringerMode = 0;
                                    if (audioManager != null) {
                                        ringerMode = audioManager.getRingerMode();
                                    }
                                    if (!notificationMode.equals("null")) {

                                        if ((notificationMode.equals("N")) & ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                            flashes();
                                        } else if ((notificationMode.equals("V")) & ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                            flashes();
                                        } else if ((notificationMode.equals("S")) & ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                            flashes();
                                        } else if ((notificationMode.equals("NV")) & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                                            flashes();
                                        } else if ((notificationMode.equals("NS")) & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_SILENT)) {
                                            flashes();
                                        } else if ((notificationMode.equals("VS")) & (ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                                            flashes();
                                        } else if ((ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_NORMAL) & notificationMode.equals("NVS")) {
                                            flashes();
                                        }
                                    }
                                }

                            }

                        }


                    } else if ((state.equals(TelephonyManager.EXTRA_STATE_IDLE) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))) {
                        // Idle (the call ended or was rejected) and offhook (the call was
                        // answered) both stop the flash, so answering a call ends the blinking.
                        Log.d("receiver", "onReceive: IDLE" + state);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            try {
                                // The service is stopped before CALL_STATUS is cleared; if
                                // stopping throws, the catch skips setCallStatus and the flag
                                // stays true.
                                stopFlashBlinkService(mContext);
                                setCallStatus(false, context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Before Android O no service was started, so the flash is released
                            // through Flashlight; CALL_STATUS is not cleared on this path.
                            callflashlight.release();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Repeated RINGING broadcasts during one call do not start a second service, because
     * isMyServiceRunning is checked first.
     */
    private void flashes() {

        Log.d("receiver", "flashessss: ");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                if (!isMyServiceRunning()) {


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // startForegroundService obliges the service to call startForeground soon
                        // after, which Clogix_ServiceMain does in onCreate and in onStartCommand.
                        // The ontime extra is set here, but the service takes its timing from
                        // preferences instead.
                        mContext.startForegroundService(new Intent(mContext, Clogix_ServiceMain.class).setAction("Turn On").putExtra("ontime", 1));
                    } else {
                        mContext.startService(new Intent(mContext, Clogix_ServiceMain.class).setAction("Turn On"));
                    }
                }

        } else {
            callflashlight.ForCallOnn();
        }
    }


    /**
     * Looks for Clogix_ServiceMain in the running-service list by full class name. On newer
     * Android versions getRunningServices reports only the caller's own services, which still
     * covers this app's service. Any exception yields false.
     */
    private boolean isMyServiceRunning() {

        try {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {

                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (Clogix_ServiceMain.class.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns false when CALL_STATUS has never been written.
     */
    private boolean getCallStatus(Context con) {
        mpref = con.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return mpref.getBoolean("CALL_STATUS", false);
    }


    /**
     * Reads the charge from the sticky ACTION_BATTERY_CHANGED broadcast; registering a null
     * receiver returns that last broadcast without subscribing to updates.
     */
    public static int batteryLevel(Context context) {
        try {
            int scale, level;
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent != null) {
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            } else {
                level = 0;
                scale = 0;
            }

            // Integer division rounds down: level 37 on scale 50 gives 3700 / 50 = 74. With no
            // broadcast, scale is 0, so the division throws ArithmeticException and the catch
            // returns 0.
            return (level * 100) / scale;
        } catch (Exception e) {
            // A result of 0 is not above the default threshold of 15, so ringing broadcasts are
            // then ignored.
            return 0;
        }
    }


    /**
     * apply() writes to disk in the background, but the new value is visible at once to later
     * reads of "Settings" in this process.
     */
    private void setCallStatus(boolean call, Context context) {
        mSharedEditor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        mSharedEditor.putBoolean("CALL_STATUS", call);
        mSharedEditor.apply();
    }

    /**
     * On Android O and later the running service is sent a "Turn Off" action through startService
     * rather than stopService, so it turns the torch off and cleans up before stopping itself.
     * Before O it is stopped directly.
     */
    public void stopFlashBlinkService(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isMyServiceRunning()) {
                    context.startService(new Intent(context, Clogix_ServiceMain.class).setAction("Turn Off"));
                }
            } else {
                if (isMyServiceRunning()) {
                    context.stopService(new Intent(context, Clogix_ServiceMain.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
