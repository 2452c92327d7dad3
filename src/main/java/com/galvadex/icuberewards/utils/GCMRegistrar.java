package com.galvadex.icuberewards.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.galvadex.icuberewards.Manifest;

import java.util.List;

/**
 * Registration with the push service: checks that the device and the manifest can take push
 * messages, keeps the registration id and asks the push service for one.
 */
public final class GCMRegistrar {
    /**
     * GCMIntentService reads the id from these preferences, so GCMBaseIntentService saves it here
     * before onRegistered is called.
     */
    public static final String PREFERENCES = "com.google.android.gcm";
    public static final String PROPERTY_REG_ID = "regId";

    public static final String INTENT_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";
    public static final String GSF_PACKAGE = "com.google.android.gsf";

    private GCMRegistrar() {
    }

    /**
     * Push needs the Google services framework package; without it this throws
     * UnsupportedOperationException.
     */
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Push needs " + GSF_PACKAGE + ", which this device lacks");
        }
    }

    /**
     * Throws IllegalStateException unless the manifest declares the app's C2D_MESSAGE permission
     * and a receiver protected by the push service's SEND permission takes both the REGISTRATION
     * and the RECEIVE broadcasts.
     */
    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        boolean declared = false;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info.permissions != null) {
                for (PermissionInfo permission : info.permissions) {
                    if (permission.name.equals(Manifest.permission.C2D_MESSAGE)) {
                        declared = true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            declared = false;
        }
        if (!declared) {
            throw new IllegalStateException("The manifest must declare " + Manifest.permission.C2D_MESSAGE);
        }

        checkReceiver(pm, packageName, INTENT_REGISTRATION);
        checkReceiver(pm, packageName, INTENT_RECEIVE);
    }

    private static void checkReceiver(PackageManager pm, String packageName, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo receiver : receivers) {
            if (PERMISSION_SEND.equals(receiver.activityInfo.permission)) {
                return;
            }
        }
        throw new IllegalStateException("The manifest needs a receiver for " + action + " guarded by " + PERMISSION_SEND);
    }

    /**
     * Returns the saved registration id, or an empty string when the device is not registered.
     */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Asks the push service for a registration id. The answer comes back as a REGISTRATION
     * broadcast, which the receiver hands to GCMIntentService.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(INTENT_REGISTER);
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", TextUtils.join(",", senderIds));
        context.startService(intent);
    }
}
