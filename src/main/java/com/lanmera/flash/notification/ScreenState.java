package com.lanmera.flash.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MyService for ACTION_SCREEN_ON and ACTION_SCREEN_OFF; records whether the screen
 * is on as the broadcasts come.
 */
public class ScreenState extends BroadcastReceiver {

    boolean screenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
    }
}
