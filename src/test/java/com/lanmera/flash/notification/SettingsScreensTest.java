/*
 * Checks the three settings screens. Back on each one returns to Main2Activity; the general
 * switches flip their stored ints and on/off pictures. The SMS switch is gated on the app's
 * accessibility service, written straight into Settings.Secure. The mode switches store letter
 * sets, the seek bars store their values, and the test button starts and stops Clogix_ServiceMain.
 */
package com.lanmera.flash.notification;

import static com.lanmera.flash.notification.Phone.app;
import static com.lanmera.flash.notification.Phone.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanmera.flash.notification.flashforOrio.Clogix_ServiceMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private static int picture(Activity screen, int id) {
        // The drawable's source resource id is compared with on_buton and off_buton.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void enableAccessibility(String services) {
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // ENABLED_ACCESSIBILITY_SERVICES holds colon-separated "package/class" entries.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
    }

    /** The accessibility service as the manifest declares it, in the settings' own form. */
    private static String declaredAccessibilityService() {
        // Finds the services in this package that answer the accessibility action, takes the first
        // match, and flattens it to the "package/class" form the settings list uses.
        Intent bind = new Intent("android.accessibilityservice.AccessibilityService").setPackage(app().getPackageName());
        ServiceInfo info = app().getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo;
        return new ComponentName(info.packageName, info.name).flattenToString();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets work posted by the button's click handler run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backOnEachSettingsScreenReturnsToTheMainScreen() {
        Class<?>[] screens = {GeneralSettingsActivity.class, ModeSettingsActivity.class, FlashSettingsActivity.class};
        for (Class<?> screen : screens) {
            Activity settingsScreen = (Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            settingsScreen.onBackPressed();
            // Each screen starts Main2Activity on Back and finishes itself.
            assertEquals(Main2Activity.class.getName(), shadowOf(settingsScreen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(settingsScreen.isFinishing());
        }
    }

    @Test
    public void generalSwitchesFlipTheirValueAndPicture() {
        GeneralSettingsActivity general = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        // sw_call appears twice to check that a second tap flips Fcall back. The stored values 0,
        // 1, 0, 1 are the expected state after each tap, and keys[i] names the failing switch.
        int[] switches = {R.id.sw_call, R.id.sw_notification, R.id.sw_unlock_screen, R.id.sw_call};
        String[] keys = {"Fcall", "Fnot", "Flock", "Fcall"};
        int[] stored = {0, 1, 0, 1};
        for (int i = 0; i < switches.length; i++) {
            general.findViewById(switches[i]).performClick();
            assertEquals(keys[i], stored[i], settings().getInt(keys[i], -1));
            assertEquals(keys[i], stored[i] == 1 ? R.drawable.on_buton : R.drawable.off_buton, picture(general, switches[i]));
        }
    }

    @Test
    public void smsSwitchGoesOnWithTheDeclaredAccessibilityServiceEnabled() {
        // The app's service is listed after another entry, so it must be found within the list and
        // not only as the whole string.
        enableAccessibility("other/other.Service:" + declaredAccessibilityService());
        GeneralSettingsActivity general = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        general.findViewById(R.id.sw_sms).performClick();
        assertEquals(1, settings().getInt("Fsms", 0));
        assertEquals(R.drawable.on_buton, picture(general, R.id.sw_sms));
    }

    @Test
    public void smsSwitchWithoutTheServiceAsksAndOnlyGoesOnWhenItIsEnabled() {
        ActivityController<GeneralSettingsActivity> controller = Robolectric.buildActivity(GeneralSettingsActivity.class).setup();
        GeneralSettingsActivity general = controller.get();
        general.findViewById(R.id.sw_sms).performClick();
        // Declining the dialog leaves Fsms at 0.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, settings().getInt("Fsms", -1));

        general.findViewById(R.id.sw_sms).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(general).getNextStartedActivityForResult().intent.getAction());
        // Resuming while the service is still off keeps the switch at 0; resuming after it is
        // enabled turns it on.
        controller.pause().resume();
        assertEquals(0, settings().getInt("Fsms", -1));
        enableAccessibility(declaredAccessibilityService());
        controller.pause().resume();
        assertEquals(1, settings().getInt("Fsms", 0));
        assertEquals(R.drawable.on_buton, picture(general, R.id.sw_sms));
    }

    @Test
    public void modeSwitchesStoreTheEnabledLetters() {
        ModeSettingsActivity mode = Robolectric.buildActivity(ModeSettingsActivity.class).setup().get();
        assertEquals("NVS", settings().getString("sms_mode", null));
        // Each tap toggles one letter, and the letters stay in N, V, S order. From "NVS": vibrate
        // gives "NS", normal "S", silent "", vibrate "V", then normal "NV".
        int[] taps = {R.id.sw_vibrate, R.id.sw_normal, R.id.sw_silent, R.id.sw_vibrate, R.id.sw_normal};
        String[] stored = {"NS", "S", "", "V", "NV"};
        for (int i = 0; i < taps.length; i++) {
            mode.findViewById(taps[i]).performClick();
            assertEquals(stored[i], settings().getString("sms_mode", null));
        }
        assertEquals(R.drawable.off_buton, picture(mode, R.id.sw_silent));
        assertEquals(R.drawable.on_buton, picture(mode, R.id.sw_normal));
    }

    @Test
    public void flashBarsStoreTheirValues() {
        FlashSettingsActivity flash = Robolectric.buildActivity(FlashSettingsActivity.class).setup().get();
        ((SeekBar) flash.findViewById(R.id.sms_flash_sb)).setProgress(7);
        ((SeekBar) flash.findViewById(R.id.sms_interval_sb)).setProgress(120);
        ((SeekBar) flash.findViewById(R.id.seekBar)).setProgress(30);
        // setProgress alone, with no user touch, is enough to store each value and update the SMS
        // flash label.
        assertEquals(7, settings().getInt("sms_flashes", 0));
        assertEquals(120, settings().getInt("sms_interval", 0));
        assertEquals(30, settings().getInt("battery_interval", 0));
        assertEquals("7", ((TextView) flash.findViewById(R.id.sms_flash_txt)).getText().toString());
    }

    @Test
    public void testButtonStartsTheBlinkAndASecondTapStopsIt() {
        FlashSettingsActivity flash = Robolectric.buildActivity(FlashSettingsActivity.class).setup().get();
        TextView test = flash.findViewById(R.id.tv_g_setting);
        // The first tap starts Clogix_ServiceMain with "Turn On" and relabels the button.
        test.performClick();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(Clogix_ServiceMain.class.getName(), started.getComponent().getClassName());
        assertEquals("Turn On", started.getAction());
        assertEquals("STOP TESTING", test.getText().toString());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        // Reporting the service as running makes the second tap stop it and restore the label.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        test.performClick();
        assertEquals(Clogix_ServiceMain.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("TEST SETTINGS", test.getText().toString());
    }
}
