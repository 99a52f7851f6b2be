/*
 * Opens Main2Activity as the launcher would and checks its power button against the shared
 * settings. The settings involved are "on_off", "user_wants", "onstart", "low" and
 * "charger_connect". The tests also cover the label the button shows, the tiles and menu items
 * that open other screens or send intents, and the Back path through ExitActivity. Each test
 * builds its own activity and reads started intents from Robolectric's shadow of it.
 */
package com.lanmera.flash.notification;

import static com.lanmera.flash.notification.Phone.app;
import static com.lanmera.flash.notification.Phone.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static Main2Activity open() {
        // The package's launch intent gives the activity the same intent a launcher tap would;
        // setup then runs it through create, start and resume.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(Main2Activity.class, launch).setup().get();
    }

    private static String power(Main2Activity main) {
        return ((TextView) main.findViewById(R.id.tv_power)).getText().toString();
    }

    /**
     * A down then an up event at the view's origin is the touch path a finger takes, rather than a
     * direct performClick call.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A later run in battery-low mode, switched off, with the given charger state. */
    private static Main2Activity openInBatteryLowMode(int chargerConnect) {
        // "on_off" is "OFF", so the power button press tries to switch the app on; charger_connect
        // 0 and 1 cover the unplugged and charging cases in the two tests below.
        settings().edit().putString("onstart", "2").putString("low", "ON")
                .putInt("charger_connect", chargerConnect).putString("on_off", "OFF").apply();
        return open();
    }

    @Test
    public void launcherStartsInFirstRunStateAndStartsTheBatteryMonitor() {
        Main2Activity main = open();
        // On a first run the app is on, so the label offers to disable it, and MyService is
        // started.
        assertEquals("disable \n application", power(main));
        assertEquals("ON", settings().getString("on_off", null));
        assertEquals(MyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void powerButtonSwitchesBothWays() {
        Main2Activity main = open();
        main.findViewById(R.id.iv_powerButton).performClick();
        assertEquals("OFF", settings().getString("on_off", null));
        // Switching off by hand stores user_wants 0.
        assertEquals(0, settings().getInt("user_wants", -1));
        assertEquals("enable \n application", power(main));
        main.findViewById(R.id.iv_powerButton).performClick();
        assertEquals("ON", settings().getString("on_off", null));
        assertEquals("disable \n application", power(main));
    }

    @Test
    public void batteryLowUnpluggedKeepsOffAndShowsTheAlert() {
        Main2Activity main = openInBatteryLowMode(0);
        main.findViewById(R.id.iv_powerButton).performClick();
        assertEquals("OFF", settings().getString("on_off", null));
        assertEquals("enable \n application", power(main));
        // Unplugged in battery-low mode, the press leaves the app off and shows an alert dialog
        // instead.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void batteryLowOnChargerSwitchesOn() {
        Main2Activity main = openInBatteryLowMode(1);
        main.findViewById(R.id.iv_powerButton).performClick();
        assertEquals("ON", settings().getString("on_off", null));
        // On the charger the same press switches the app on despite the low-battery mode.
        assertEquals("disable \n application", power(main));
    }

    @Test
    public void settingsTilesOpenTheirScreens() {
        // The two arrays pair up by index. A fresh main screen is opened each round, because every
        // tile finishes the one it was tapped on.
        int[] tiles = {R.id.ll_g_setting, R.id.ll_mode_settings, R.id.ll_flash_settings};
        Class<?>[] screens = {GeneralSettingsActivity.class, ModeSettingsActivity.class, FlashSettingsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            Main2Activity main = open();
            tap(main.findViewById(tiles[i]));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void shareMoreAppsAndRateSendTheirIntents() {
        Main2Activity main = open();
        tap(main.findViewById(R.id.ll_share));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.lanmera.flash.notification"));
        tap(main.findViewById(R.id.ll_more_apps));
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());

        // No store app takes market://, so rating falls back to the web page.
        String web = "http://play.google.com/store/apps/details?id=com.lanmera.flash.notification";
        // Only the web URL gets a resolving activity.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app()).checkActivities(true);
        tap(main.findViewById(R.id.ll_rate));
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyItemOpensTheDialogAndOkClosesIt() {
        Main2Activity main = open();
        // Clicking the menu item goes through the activity's options-item handling.
        shadowOf(main).clickMenuItem(R.id.privacy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.layout_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOpensExitWhereLeaveClosesAndStayReturns() {
        Main2Activity main = open();
        // Back opens ExitActivity but leaves the main screen running beneath it.
        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertFalse(main.isFinishing());

        // The grid's pictures pulse without end; frames then only come as the clock moves.
        ShadowChoreographer.setPaused(true);
        // Built from the intent the main screen sent.
        ExitActivity leaving = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        leaving.findViewById(R.id.leave).performClick();
        // leave calls finishAffinity, which finishes this activity together with the rest of its
        // task.
        assertTrue(leaving.isFinishing());

        ExitActivity staying = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        staying.findViewById(R.id.stay).performClick();
        assertTrue(staying.isFinishing());
        // stay only finishes and starts nothing, so Main2Activity beneath shows again.
        assertNull(shadowOf(staying).getNextStartedActivity());
    }
}
