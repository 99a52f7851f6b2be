/*
 * Static helpers that set up the Robolectric phone for the tests. They give access to the
 * application and its "Settings" preferences, set the battery through a sticky broadcast, add a
 * flash camera that records torch changes, and poll for background work while pumping the main
 * looper.
 */
package com.lanmera.flash.notification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests set on the phone that Robolectric hosts, and a wait for background work. */
final class Phone {

    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences settings() {
        // Mode 0 is MODE_PRIVATE; the tests read and write the app's settings through this file.
        return app().getSharedPreferences("Settings", 0);
    }

    static void battery(int percent, int plugged) {
        // The broadcast is sticky, so receivers registered later still get the latest level. Scale
        // 100 makes the level equal to the percent; plugged 0 means unplugged.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        // Idling delivers the broadcast to receivers that are already registered before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a back camera with a flash and returns every torch change from then on. */
    static List<Boolean> torchWithHistory() {
        CameraManager manager = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // The flash flag is what Clogix_LantrnMain looks for when it picks a camera, so it will
        // choose camera "0".
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(manager).addCamera("0", characteristics);
        // Synchronized because torch changes and the test's reads can come from different threads.
        final List<Boolean> history = Collections.synchronizedList(new ArrayList<Boolean>());
        manager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                history.add(enabled);
            }
        }, null);
        return history;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 s and fails with "timed out". Each round idles the main looper so
        // posted work and callbacks run, then sleeps 10 ms so background threads move on.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
