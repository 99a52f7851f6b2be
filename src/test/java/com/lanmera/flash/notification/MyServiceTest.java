/*
 * Runs MyService against a series of sticky battery broadcasts. After each one it checks how the
 * service writes "charger_connect", "on_off", "low" and "alert", and the title of the notification
 * it posts. At the end it checks that the service stops writing after destroy.
 */
package com.lanmera.flash.notification;

import static com.lanmera.flash.notification.Phone.app;
import static com.lanmera.flash.notification.Phone.battery;
import static com.lanmera.flash.notification.Phone.settings;
import static com.lanmera.flash.notification.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private static String lastNotificationTitle() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the title of the notification with id 0 through the shadow NotificationManager.
        return shadowOf(shadowOf(manager).getNotification(0)).getContentTitle().toString();
    }

    @Test
    public void batteryLevelAndChargerSwitchTheAppAsTheUserWants() throws Exception {
        // A short battery_interval keeps the service's checks frequent; user_wants 1 lets the
        // service switch the app on when the battery allows.
        settings().edit().putInt("battery_interval", 20).putInt("user_wants", 1).putString("on_off", "OFF").apply();
        battery(50, 0);
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // At 50 percent unplugged, the service should store charger_connect 2 and switch the app
        // on.
        waitFor(() -> settings().getInt("charger_connect", 0) == 2 && "ON".equals(settings().getString("on_off", null)));
        assertEquals("Application installed successfully", lastNotificationTitle());

        battery(20, 0);
        // At 20 percent unplugged, it raises the alert, switches off and turns battery-low mode
        // on.
        waitFor(() -> "ON".equals(settings().getString("alert", null)));
        assertEquals("OFF", settings().getString("on_off", null));
        assertEquals("ON", settings().getString("low", null));
        assertEquals("Battery low", lastNotificationTitle().trim());

        battery(20, BatteryManager.BATTERY_PLUGGED_AC);
        // On AC at the same 20 percent, it stores charger_connect 1 and switches back on.
        waitFor(() -> settings().getInt("charger_connect", 0) == 1 && "ON".equals(settings().getString("on_off", null)));

        settings().edit().putInt("user_wants", 0).apply();
        battery(60, 0);
        // With user_wants 0, unplugging at 60 percent stores 2 and keeps the app off.
        waitFor(() -> settings().getInt("charger_connect", 0) == 2 && "OFF".equals(settings().getString("on_off", null)));

        service.startCommand(0, 2).destroy();
        Thread.sleep(100);
        // commit writes at once. After 1.5 s the value must still be 0, proving no background
        // check writes after destroy.
        settings().edit().putInt("charger_connect", 0).commit();
        Thread.sleep(1500);
        assertEquals(0, settings().getInt("charger_connect", -1));
    }
}
