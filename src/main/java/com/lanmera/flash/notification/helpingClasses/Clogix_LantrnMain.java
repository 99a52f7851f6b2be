package com.lanmera.flash.notification.helpingClasses;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Switches the torch of the camera that has a flash through CameraManager (Android M and later).
 * After cleanup() it holds no camera and enableTorchMode does nothing.
 */
public class Clogix_LantrnMain {

    private CameraManager cameraManager;
    private String cameraId;

    public Clogix_LantrnMain(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * A camera that is in use elsewhere throws, so the callers can tell the user.
     */
    public synchronized void enableTorchMode(boolean enable) {
        if (cameraId == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, enable);
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void cleanup() {
        enableTorchMode(false);
        cameraId = null;
        cameraManager = null;
    }
}
