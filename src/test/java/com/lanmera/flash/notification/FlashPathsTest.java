/*
 * Drives the app's flash paths under Robolectric and checks each one by the service intent the app
 * starts next. The triggers are ringing and idle phone-state broadcasts and notifications handed
 * straight to Clogix_notificationService. The blink tests then build the started service from that
 * intent, run its start command and follow the torch through the history list from
 * Phone.torchWithHistory. They poll with Phone.waitFor, since the blinking happens away from the
 * test's own steps. The @Before method gives every test the same baseline: a half-full unplugged
 * battery, a short SMS interval and SMS_APP as the default SMS package.
 */
package com.lanmera.flash.notification;

import static com.lanmera.flash.notification.Phone.app;
import static com.lanmera.flash.notification.Phone.battery;
import static com.lanmera.flash.notification.Phone.settings;
import static com.lanmera.flash.notification.Phone.torchWithHistory;
import static com.lanmera.flash.notification.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.lanmera.flash.notification.flashforOrio.Clogix_ServiceMain;
import com.lanmera.flash.notification.flashforOrio.Clogix_messageService;
import com.lanmera.flash.notification.flashforOrio.Clogix_notificationService;
import com.lanmera.flash.notification.flashforOrio.Flashlight;
import com.lanmera.flash.notification.helpingClasses.Clogix_EventModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephony;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashPathsTest {

    private static final String SMS_APP = "com.example.sms";

    @Before
    public void phone() {
        // 50 percent, unplugged: the case table below shows that 15 percent blocks a call flash,
        // so 50 keeps that condition open for every test.
        battery(50, 0);
        // A small interval keeps SMS blink runs short enough to finish inside waitFor's limit.
        settings().edit().putInt("sms_interval", 20).apply();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
    }

    /**
     * Idling the main looper lets the registered receivers run, and any service start they make is
     * recorded before the caller reads nextStarted.
     */
    private static void call(String state) {
        app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sms() {
        // A fresh listener is built and created on every call, and onNotificationPosted is invoked
        // directly, without the system binding it.
        Clogix_notificationService listener = Robolectric.buildService(Clogix_notificationService.class).create().get();
        // Only the package fields carry meaning here: id 1, no tag, uid and pid 0, and a blank
        // Notification for the current user.
        listener.onNotificationPosted(new StatusBarNotification(SMS_APP, SMS_APP, 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0));
    }

    /**
     * Each call removes and returns the oldest recorded start, or null once none is left. Earlier
     * starts therefore never leak into a later check.
     */
    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedService();
    }

    private static void locked(boolean locked) {
        // The shadow keyguard then reports restricted input mode, which the app reads as a locked
        // phone.
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
    }

    private static void running(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), service);
        // Replaces the running-services list with exactly this service. The ringing test calls it
        // before the idle broadcast and then expects a "Turn Off" start.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    /** The service stopped itself, the torch is off and stays so. */
    private static void stoppedWithTheTorchOff(ServiceController<? extends Service> blink, List<Boolean> torch) throws InterruptedException {
        assertTrue(shadowOf(blink.get()).isStoppedBySelf());
        // Count the changes, wait 200 ms, and count again. An equal count shows that nothing is
        // still toggling the torch.
        int changes = torch.size();
        Thread.sleep(200);
        assertEquals(changes, torch.size());
        // The last recorded change must be off. At least one change must exist, or get(-1) throws.
        assertFalse(torch.get(changes - 1));
        blink.destroy();
    }

    @Test
    public void ringingBlinksTheTorchUntilTheCallEnds() throws Exception {
        // Must run before the call: Clogix_LantrnMain picks its flash camera in its constructor,
        // and every torch change from here on is recorded.
        List<Boolean> torch = torchWithHistory();
        call(TelephonyManager.EXTRA_STATE_RINGING);
        Intent turnOn = nextStarted();
        assertEquals(Clogix_ServiceMain.class.getName(), turnOn.getComponent().getClassName());
        ServiceController<Clogix_ServiceMain> blink = Robolectric.buildService(Clogix_ServiceMain.class, turnOn).create().startCommand(0, 1);
        // Torch on, then off after that, means at least one full blink rather than a steady light.
        waitFor(() -> torch.contains(true) && torch.lastIndexOf(false) > torch.indexOf(true));

        running(Clogix_ServiceMain.class);
        // The battery drops to 15 before the call ends: the table test shows 15 stops a new flash,
        // but the turn-off must still arrive.
        battery(15, 0);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        Intent turnOff = nextStarted();
        assertEquals("Turn Off", turnOff.getAction());
        // Delivered to the same service instance with start id 2.
        blink.withIntent(turnOff).startCommand(0, 2);
        stoppedWithTheTorchOff(blink, torch);
    }

    @Test
    public void callFlashFollowsTheSwitchesRingerModeLockAndBattery() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Flock, locked, sms_mode, ringer mode, Fcall, battery: does a ringing call flash?
        Object[][] cases = {
                {1, false, "NVS", AudioManager.RINGER_MODE_NORMAL, 1, 50, true},
                {1, false, "NVS", AudioManager.RINGER_MODE_NORMAL, 0, 50, false},
                {0, false, "NVS", AudioManager.RINGER_MODE_NORMAL, 1, 50, false},
                {0, true, "NVS", AudioManager.RINGER_MODE_NORMAL, 1, 50, true},
                {1, true, "NS", AudioManager.RINGER_MODE_VIBRATE, 1, 50, false},
                {1, true, "VS", AudioManager.RINGER_MODE_VIBRATE, 1, 50, true},
                {1, false, "NVS", AudioManager.RINGER_MODE_NORMAL, 1, 15, false},
        };
        // Rows share one app, so each row overwrites every switch and reads nextStarted once. Row
        // 3 (Flock 0, unlocked) gives no flash while row 4 (Flock 0, locked) flashes. Row 5
        // (vibrate, "NS" without V) stays dark, while row 6 ("VS") flashes.
        for (Object[] c : cases) {
            settings().edit().putInt("Flock", (int) c[0]).putString("sms_mode", (String) c[2]).putInt("Fcall", (int) c[4]).apply();
            locked((boolean) c[1]);
            audio.setRingerMode((int) c[3]);
            battery((int) c[5], 0);
            call(TelephonyManager.EXTRA_STATE_RINGING);
            Intent started = nextStarted();
            // Arrays.toString(c) as the message names the failing row.
            assertEquals(Arrays.toString(c), (boolean) c[6], started != null);
        }
    }

    @Test
    public void switchedOffNeitherCallsNorSmsFlash() {
        // "OFF" must win even though the SMS and lock switches both allow flashing.
        settings().edit().putString("on_off", "OFF").putInt("Fsms", 1).putInt("Flock", 1).apply();
        call(TelephonyManager.EXTRA_STATE_RINGING);
        sms();
        // One null check covers both triggers, since a start from either would sit first in the
        // queue.
        assertNull(nextStarted());
    }

    @Test
    public void smsFromTheDefaultAppBlinksTheTorchAndEndsWithItOff() throws Exception {
        List<Boolean> torch = torchWithHistory();
        // sms_flashes 2 should give exactly two on/off pairs.
        settings().edit().putInt("Fsms", 1).putInt("sms_flashes", 2).apply();
        sms();
        Intent turnOn = nextStarted();
        assertEquals(Clogix_messageService.class.getName(), turnOn.getComponent().getClassName());
        ServiceController<Clogix_messageService> blink = Robolectric.buildService(Clogix_messageService.class, turnOn).create().startCommand(0, 1);
        // The service stops itself after its last flash.
        waitFor(() -> shadowOf(blink.get()).isStoppedBySelf());
        blink.destroy();
        List<Boolean> expected = new ArrayList<>();
        Collections.addAll(expected, true, false, true, false);
        // Copying the sublist keeps the comparison to plain lists of the first four changes.
        assertEquals(expected, new ArrayList<>(torch.subList(0, 4)));
        assertFalse(torch.get(torch.size() - 1));
        // Read as a sticky event, the message posted on destroy is still there after posting.
        assertEquals("Destroyed", EventBus.getDefault().getStickyEvent(Clogix_EventModel.class).message);
    }

    @Test
    public void turnOffEndsTheSmsBlinkWithTheTorchOff() throws Exception {
        List<Boolean> torch = torchWithHistory();
        // 50 flashes keep the blink running long enough for the Turn Off to arrive mid-run.
        settings().edit().putInt("sms_flashes", 50).apply();
        // The service is started here directly, not through the notification listener.
        Intent turnOn = new Intent(app(), Clogix_messageService.class).setAction("Turn On");
        ServiceController<Clogix_messageService> blink = Robolectric.buildService(Clogix_messageService.class, turnOn).create().startCommand(0, 1);
        waitFor(() -> torch.contains(true));
        // A copy of turnOn with only the action changed, so it targets the same component.
        blink.withIntent(new Intent(turnOn).setAction("Turn Off")).startCommand(0, 2);
        stoppedWithTheTorchOff(blink, torch);
    }

    @Test
    public void lockedOnlySmsFlashNeedsTheSmsSwitch() {
        locked(true);
        // Locked with Flock 0: the first SMS must start nothing while Fsms is 0, and the second
        // must start Clogix_messageService once Fsms is 1.
        settings().edit().putInt("Flock", 0).putInt("Fsms", 0).apply();
        sms();
        assertNull(nextStarted());
        settings().edit().putInt("Fsms", 1).apply();
        sms();
        assertEquals(Clogix_messageService.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void legacyFlashlightLightsTheTorchAndReleasesTheCamera() throws Exception {
        Flashlight flashlight = new Flashlight(app());
        // Read with get(null) below, so "camera" is a static field. Each Flashlight call below is
        // checked on the Camera it leaves there.
        Field held = Flashlight.class.getDeclaredField("camera");
        held.setAccessible(true);
        Method blink = Flashlight.class.getDeclaredMethod("blink", int.class);
        Method stopBlink = Flashlight.class.getDeclaredMethod("stopBlink");
        blink.setAccessible(true);
        stopBlink.setAccessible(true);
        // blink runs on its own thread, which must end within 2 s. The torch state is then checked
        // separately on the camera it opened.
        Thread blinking = new Thread(() -> {
            try {
                blink.invoke(flashlight, 20);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        blinking.start();
        blinking.join(2000);
        assertFalse(blinking.isAlive());
        Camera blinked = (Camera) held.get(null);
        waitFor(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(blinked.getParameters().getFlashMode()));
        // After stopBlink and 100 ms, the same Camera object must report flash mode off.
        stopBlink.invoke(flashlight);
        Thread.sleep(100);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, blinked.getParameters().getFlashMode());

        // Onn opens a new Camera into the same field, and the waitFor below expects it to be
        // released without any further call.
        flashlight.Onn(20, 20, 2);
        Camera burst = (Camera) held.get(null);
        waitFor(() -> shadowOf(burst).isReleased());

        flashlight.ForCallOnn();
        Camera camera = (Camera) held.get(null);
        waitFor(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()));
        // release must free the camera at once; the check that follows does not wait.
        flashlight.release();
        assertTrue(shadowOf(camera).isReleased());
    }
}
