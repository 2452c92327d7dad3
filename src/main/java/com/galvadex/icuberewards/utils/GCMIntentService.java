/*
 * Handles cloud messaging callbacks: incoming messages become tappable notifications that open the
 * splash screen, and a new registration is reported to a web service. onMessage reads three
 * optional string extras and passes them to Activity_Splash as "push_text", "push_item_id" and
 * "push_feed_id" through a PendingIntent. onRegistered sends the registration id stored in shared
 * preferences to the server on a separate thread. Errors and unregistration are only logged.
 */
package com.galvadex.icuberewards.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galvadex.icuberewards.Activity_Splash;
import com.galvadex.icuberewards.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Extra keys expected in the push payload; a missing key becomes an empty string.
     */
    public static final String FEED_ID = "feed_id";
    public static final String ITEM_ID = "item_id";
    public static final String TEXT = "text";
    
    @Override
    protected void onError(Context context, String error) {
        Log.d("error", error);
    }

    @Override
    protected void onMessage(final Context context, Intent intent) {
        // Nothing is shown when the user has turned push notifications off in AppSettings or when
        // the message has no extras at all.
        if (AppSettings.isAllowPushNotification(context) && intent.getExtras() != null) {
            /*
             * Message parameter from GCM
             */
            String feed_id = (intent.hasExtra(FEED_ID)) ? intent.getStringExtra(FEED_ID).trim() : "";
            String item_id = (intent.hasExtra(ITEM_ID)) ? intent.getStringExtra(ITEM_ID).trim() : "";
            String text = (intent.hasExtra(TEXT)) ? intent.getStringExtra(TEXT).trim() : "";
            
            /*
             * Start new task to the launching Activity
             */
             
            Intent mIntent = new Intent(this, Activity_Splash.class);
            mIntent.putExtra("push_text", text);
            mIntent.putExtra("push_item_id", item_id);
            mIntent.putExtra("push_feed_id", feed_id);
            // A random action makes each Intent differ under Intent.filterEquals, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of a PendingIntent still held by
            // an earlier notification.
            mIntent.setAction(Double.toString(Math.random()));
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP with
            // SINGLE_TOP reuses an existing Activity_Splash in the task, clearing activities above
            // it and delivering this Intent to it instead of stacking a new copy.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            // Math.random() times 10 lies in [0, 10), so intValue gives an id from 0 to 9.
            // Example: 0.734 gives 7.34, which becomes 7.
            int notification_id = Double.valueOf((Math.random()* 10)).intValue();
            
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, notification_id, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
             
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(text)
                .setContentText("Tap to see detail information.")
                .setAutoCancel(true)
                .setTicker(getResources().getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_ALL)	
                .setContentIntent(mPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is keyed by the message text as tag plus the 0 to 9 id, so a later
            // message with the same text that draws the same id replaces the earlier notification
            // instead of adding one.
            mNotificationManager.notify(text, notification_id, mBuilder.build());
        }
    }

    @Override
    protected void onRegistered(final Context context, String token) {
    	// The HTTP call runs on its own thread so onRegistered returns without waiting on the
    	// network; nothing joins or retries this thread.
    	Thread thread = new Thread(new Runnable() {
    		@Override
    		public void run() {
    			try {
    				String weblink = "http://service.example/v2/dv_action.php";
    				final SharedPreferences prefs = context.getSharedPreferences(GCMRegistrar.PREFERENCES, Context.MODE_PRIVATE);
    				
                    List<NameValuePair> parameter = new ArrayList<NameValuePair>();
                    	parameter.add(new BasicNameValuePair("action", "REG"));
                    	// The id sent is read from shared preferences, not taken from the token
                    	// parameter, and falls back to an empty string when nothing has been
                    	// stored under that key.
                    	parameter.add(new BasicNameValuePair("id", prefs.getString(GCMRegistrar.PROPERTY_REG_ID, "")));
                    	parameter.add(new BasicNameValuePair("app_id", AppFunctions.getAppPackageName(context)));
                    	
                    String result = HttpRequest.getStringHttpResponse(weblink, parameter, HttpRequest.HTTP_GET);
                    
                    Log.d("result", result);
    			} catch (Exception e) {
                    e.printStackTrace();
                }
    		}
    	});
    	
    	thread.start();
    }

    @Override
    protected void onUnregistered(Context context, String arg1) {
        System.out.println("already unregistered.");
    }
}
