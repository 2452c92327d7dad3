/*
 * Start-up screen. On creation it registers for GCM when no registration ID is stored, starts the
 * location service (or shows a toast asking to turn on GPS) and starts the upload service when
 * user actions are pending. On each resume, if no country is saved, it calls execHostReq, marks
 * countries first-time and opens the chooser. Otherwise a two-second timer calls execHostReq once
 * and then opens the base activity with the push-notification extras. Either path finishes the
 * splash.
 */
package com.galvadex.icuberewards;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.galvadex.icuberewards.sqlitedatabase.Deals_Singeleton;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserActions;
import com.galvadex.icuberewards.utils.AppSettings;
import com.galvadex.icuberewards.utils.GCMRegistrar;
import com.galvadex.icuberewards.utils.LocationDialogFragment;
import com.galvadex.icuberewards.utils.LocationIntentService;
import com.galvadex.icuberewards.utils.LocationProviderFunctions;
import com.galvadex.icuberewards.utils.UserActionIntentService;

public class Activity_Splash extends Activity {

    public static final String PUSH_NOTIFICATION_TEXT = "push_text";
    public static final String PUSH_NOTIFICATION_ITEM_ID = "push_item_id";
    public static final String PUSH_NOTIFICATION_FEED_ID = "push_feed_id";

    /**
     * Set after the first tick and never reset, so execHostReq is called at most once per
     * instance, even across timers made by later resumes.
     */
    private boolean done = false;
    private CountDownTimer timer;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        final String regId = GCMRegistrar.getRegistrationId(this);

        // An empty registration ID means the device is not registered yet, so registration starts
        // with the sender ID.
        if (regId.equals("")) {
            GCMRegistrar.register(this, getString(R.string.GCM_SENDER_ID));
        }

        if (LocationProviderFunctions
                .isLocationServiceEnable(this)) {
            startService(new Intent(this, LocationIntentService.class));
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.toast_turn_on_gps),
                    Toast.LENGTH_SHORT).show();
        }

        final SQLiteDatabase mDealDb = Deals_Singeleton.getInstance(this);
        final Deals_UserActions userActionTable = new Deals_UserActions(
                mDealDb);
        // The upload service starts only when the table holds pending actions.
        if (userActionTable.hasUserAction()) {
            startService(new Intent(this, UserActionIntentService.class));
        }
    }

    @Override
    protected void onResume() {

        String contry_code = AppSettings
                .getContry(getApplicationContext());
        // A null country means none has been chosen, so setup goes to the chooser screen instead
        // of the timer.
        if (contry_code == null) {
            LocationDialogFragment.execHostReq(this);
            LocationDialogFragment.setCountriesFirstTme(this);
            Intent intent = new Intent(this, Activity_Choose.class);
            startActivity(intent);
            finish();
        } else {

            // The first tick fires right when the timer starts, so execHostReq runs at once.
            // onFinish runs after about 2000 ms.
            timer = new CountDownTimer(2000, 1000) {

                @Override
                public void onTick(long arg0) {
                    if (!done) {
                        LocationDialogFragment.execHostReq(Activity_Splash.this);
                        done = true;
                    }
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(Activity_Splash.this,
                            Activity_Base.class);
                    // Each push extra is forwarded as-is, or as "" when the launching intent lacks
                    // it, so the base activity always receives all three keys.
                    intent.putExtra(PUSH_NOTIFICATION_TEXT,
                            getIntent().hasExtra(PUSH_NOTIFICATION_TEXT) ? getIntent()
                                    .getStringExtra(PUSH_NOTIFICATION_TEXT)
                                    : "");
                    intent.putExtra(PUSH_NOTIFICATION_ITEM_ID,
                            getIntent().hasExtra(PUSH_NOTIFICATION_ITEM_ID) ? getIntent()
                                    .getStringExtra(PUSH_NOTIFICATION_ITEM_ID)
                                    : "");
                    intent.putExtra(PUSH_NOTIFICATION_FEED_ID,
                            getIntent().hasExtra(PUSH_NOTIFICATION_FEED_ID) ? getIntent()
                                    .getStringExtra(PUSH_NOTIFICATION_FEED_ID)
                                    : "");
                    // CLEAR_TOP with SINGLE_TOP reuses a running base activity and clears anything
                    // above it, rather than stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }.start();
        }
        // Every onResume starts a new timer; onPause cancels it, so leaving the splash opens nothing.
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The timer is null when the country branch was taken on every resume so far.
        if (timer != null)
            timer.cancel();
        super.onPause();
    }

}
