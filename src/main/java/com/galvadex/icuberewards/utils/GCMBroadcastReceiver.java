package com.galvadex.icuberewards.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push service's REGISTRATION and RECEIVE broadcasts and hands each to
 * GCMIntentService, holding a wake lock until the service has handled it.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClassName(context, GCMIntentService.class.getName());
        startWakefulService(context, serviceIntent);
    }
}
