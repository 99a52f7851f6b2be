/*
 * Drives the camera flash through the android.hardware.Camera API in two styles. blink opens the
 * camera and sets a Timer that walks an on/off sequence, changing torch mode only when a step
 * differs from the last state, until stopBlink cancels it. Onn and ForCallOnn open the camera into
 * the static camera field and start a thread that toggles torch and preview through turnOnFlash
 * and turnOffFlash; Onn stops after count toggles and releases the camera, while ForCallOnn loops
 * with no count. The camera field is static, so every instance shares it and each open replaces
 * the reference.
 */
package com.lanmera.flash.notification.flashforOrio;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class Flashlight {

    /**
     * Time of the last flash change, shared by all instances; spitTime logs the gap since it and
     * then updates it.
     */
    private static volatile  long lastT;

    private Timer blinkTimer;

    /**
     * Last applied sequence step, 0 for off and 1 for on; it starts at 0, so a leading 0 step
     * changes nothing.
     */
    private int state = 0;
    private static Camera camera;
    Camera.Parameters params;
    /**
     * Decides whether the next toggle in Onn or ForCallOnn turns the flash on or off; it starts
     * false, so the first toggle lights it.
     */
    boolean isFlashOn = false;
    int ontime;
    int offtime;
    int NoOfFlashes;
    SharedPreferences sharedPreferences;
    Context myContext;

    public Flashlight(Context context) {
        this.myContext = context;
    }

    /**
     * Sets FLASH_MODE_ON and starts the preview; the torch itself comes on later, when light runs
     * for a step of 1.
     */
    private void on() {
        Camera cam = Camera.open();
        Camera.Parameters p = cam.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        cam.setParameters(p);
        cam.startPreview();
        camera = cam;

    }

    private void light() {
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(p);
        spitTime();
    }


    private void off() {
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
            spitTime();
        }
    }

    private void spitTime() {
        Log.e("TADO->", Long.toString(System.currentTimeMillis() - lastT));
        lastT = System.currentTimeMillis();
    }

    /**
     * Requires an earlier blink call, since blinkTimer is null otherwise.
     */
    void stopBlink() {
        blinkTimer.cancel();
        blinkTimer = null;
        off();
    }

    /**
     * Sequence values other than 0 or 1 still update state but leave the flash unchanged.
     */
    private void doState(int i, Integer[] sequence) {
        int tmp = sequence[i];
        if (tmp != state) {
            switch (tmp) {
                case 0:
                    off();
                    break;
                case 1:
                    light();
                    break;
            }
            state = tmp;
        }
    }


    /**
     * Default sequence of off then on, each step lasting time ms, so one full cycle takes 2 *
     * time.
     */
    void blink(int time) {
        Integer[] sequence = {0, 1};
        blink(time, sequence);
    }

    /**
     * Steps through the sequence every time ms on blinkTimer until stopBlink. The index wraps back
     * to 0 after the last entry. A length of 2 visits 0, 1, 0, 1 and so on.
     */
    void blink(int time, final Integer[] sequence) {
        on();


        final int seqlen = sequence.length;
        blinkTimer = new Timer();
        blinkTimer.scheduleAtFixedRate(new TimerTask() {
            int i = 0;

            public void run() {
                if (i > seqlen - 1)
                    i = 0;

                doState(i, sequence);
                i++;
            }
        }, 0, time);
    }

    /**
     * Works like doState but sets the window brightness to 0 or 1 instead of the flash, and it
     * shares the same state field with doState.
     */
    private void doStateBrightness(int i, Integer[] sequence, WindowManager.LayoutParams params, Window attrs) {
        int tmp = sequence[i];
        if (tmp != state) {
            switch (tmp) {
                case 0:
                    params.screenBrightness = 0f;
                    attrs.setAttributes(params);
                    break;
                case 1:
                    params.screenBrightness = 1f;
                    attrs.setAttributes(params);
                    break;
            }
            state = tmp;
        }
    }

    public void ForCallOnn() {

        sharedPreferences = myContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The same key supplies both on time and off time, with a default of 100 ms here rather
        // than 200.
        ontime = sharedPreferences.getInt("sms_interval", 100);
        offtime = sharedPreferences.getInt("sms_interval", 100);
        Log.d("TAG", "Onn: " + ontime);
        Log.d("TAG", "Off: " + offtime);
        /**
         * Camera getting
         */
        camera = Camera.open();
        params = camera.getParameters();

        // This only changes the local params object; turnOnFlash rereads and applies the
        // parameters itself, but it needs params to be non-null before it acts.
        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

        Thread t = new Thread() {
            public void run() {

                try {
                    for (; true; ) {
                        if (isFlashOn) {
                            turnOffFlash();
                            sleep(offtime);
                        } else {
                            turnOnFlash();
                            sleep(ontime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        t.start();
    }

    /**
     * count counts toggles, not flashes. Starting with the flash off, 6 gives three on-phases.
     * After the last toggle the camera is released, so a later open can succeed.
     */
    public void Onn(final int ontime, final int oftime, final int count) {


        /**
         * Camera getting
         */
        camera = Camera.open();
        params = camera.getParameters();

        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

        Thread t = new Thread() {
            public void run() {

                try {
                    for (int i = 0; i < count; i++) {
                        if (isFlashOn) {
                            turnOffFlash();
                            sleep(oftime);
                        } else {
                            turnOnFlash();
                            sleep(ontime);
                        }
                    }
                    release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        t.start();
    }


    /**
     * Returns early if the camera or params were never set, which leaves isFlashOn false, so the
     * loops keep calling this on every pass.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            if (camera == null || params == null) {
                return;
            }

            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
            isFlashOn = true;
        }

    }

    private void turnOffFlash() {
        if (isFlashOn) {
            if (camera == null || params == null) {
                return;
            }

            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            isFlashOn = false;

        }
    }

    /**
     * Needs a camera already opened into the static field by Onn or ForCallOnn.
     */
    public void release() {
        camera.stopPreview();
        camera.release();
    }
}
