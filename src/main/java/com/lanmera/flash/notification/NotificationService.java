package com.lanmera.flash.notification;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service that GeneralSettingsActivity requires before SMS flashing can be
 * switched on. Notifications themselves are read by Clogix_notificationService.
 */
public class NotificationService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
