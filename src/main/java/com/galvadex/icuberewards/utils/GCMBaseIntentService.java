package com.galvadex.icuberewards.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Handles the push service's broadcasts that GCMBroadcastReceiver passes on: a REGISTRATION
 * result is saved and reported to onRegistered, onUnregistered or onError, and a RECEIVE message
 * goes to onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
                handleRegistration(intent);
            } else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
                onMessage(this, intent);
            }
        } finally {
            // Releases the wake lock the receiver took with startWakefulService.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * The id is stored before onRegistered runs, because GCMIntentService reads it from the
     * preferences rather than from the argument.
     */
    private void handleRegistration(Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");

        if (registrationId != null) {
            getSharedPreferences(GCMRegistrar.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(GCMRegistrar.PROPERTY_REG_ID, registrationId).commit();
            onRegistered(this, registrationId);
        } else if (unregistered != null) {
            getSharedPreferences(GCMRegistrar.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .remove(GCMRegistrar.PROPERTY_REG_ID).commit();
            onUnregistered(this, unregistered);
        } else if (error != null) {
            onError(this, error);
        }
    }
}
