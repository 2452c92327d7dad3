/*
 * Drives the app through Robolectric against a stub server to check push registration, the
 * handling of incoming push messages and the upload of user actions logged on the phone. Every
 * test starts from setUp, which resets the server, prepares the device and empties the record of
 * started services. Push traffic goes through three helpers that build on each other. broadcast
 * hands an intent to the app's receiver and runs whatever services that starts. notifications
 * clears the notification manager, then broadcasts, so it returns only the message's own
 * notifications. tap delivers a message, sends its notification and follows the splash to the
 * screen it leads to.
 */
package com.galvadex.icuberewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.galvadex.icuberewards.model.UserAction_Item;
import com.galvadex.icuberewards.sqlitedatabase.Deals_Singeleton;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserActions;
import com.galvadex.icuberewards.utils.AppSettings;
import com.galvadex.icuberewards.utils.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Push registration and messages, played by the phone's push service, and the upload of logged actions. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        StubServer.reset();
        Device.prepare(true);
        // Emptying the service record after prepare drops any intents the preparation started, so
        // registers() counts only those from the test's own launches.
        Device.Services.others.clear();
    }

    @Test
    public void firstStartRegistersAndReportsTheIdLaterStartDoesNot() {
        // On a fresh install the first launch must send exactly one register request, whose sender
        // extra is the sender id from the app's string resources.
        Device.launch();
        List<Intent> register = registers();
        assertEquals(1, register.size());
        assertEquals(Device.app().getString(R.string.GCM_SENDER_ID), register.get(0).getStringExtra("sender"));

        // The registration reply carries the new id; the app reports it to the server, which keeps
        // it keyed by id with the package name as value, and until waits for that report.
        Intent reply = new Intent(GCMRegistrar.INTENT_REGISTRATION).putExtra("registration_id", "reg-42");
        broadcast(reply);
        Device.until(() -> StubServer.devices().containsKey("reg-42"));
        assertEquals("com.galvadex.icuberewards", StubServer.devices().get("reg-42"));

        // The record is cleared again so an empty result shows that the id stored by the first
        // start stops a second registration.
        Device.Services.others.clear();
        Device.launch();
        assertTrue(registers().isEmpty());
    }

    @Test
    public void messageNotifiesOpensTheTextAndShowsThePromotionUnlessPushIsOff() {
        AppSettings.setContry(Device.app(), "MY");
        Device.launch();

        // A message without an item id gives a plain dialog: only the neutral OK button is visible
        // and the positive button is gone, so there is nothing to open.
        tap(message("Weekend sale", null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Weekend sale", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        // With an item id, the positive button opens that promotion's detail fragment inside the
        // screen that tap returns.
        Activity_Base base = (Activity_Base) tap(message("Double points at Star Cinemas", "5004"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Double points at Star Cinemas", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        Fragment detail = base.getSupportFragmentManager().findFragmentByTag("Promotion Detail");
        WebView web = (WebView) detail.getView().findViewById(R.id.fragment_promo_details_webview);
        // The web view receives its HTML after the detail loads, so the test waits for
        // loadDataWithBaseURL before reading the data.
        Device.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Double points for every weekday ticket."));
        assertTrue(Device.texts(detail.getView()).contains("Star Cinemas"));
        // Loaded, its menu offers the outlets' map, and its publish date is stored as it sorts.
        assertTrue(shadowOf(base).getOptionsMenu().findItem(R.id.menu_action_map).isVisible());
        assertTrue(DatabaseUtils.stringForQuery(Activity_Base.getDealDb(base), "SELECT pubDates FROM promolist WHERE PID = '5004'", null).startsWith("201505"));
        // A further launch uploads the logged actions, and the single promotion view recorded
        // while the detail showed reaches the server once.
        Device.launch();
        assertEquals(1, StubServer.actionCount("rss_view", "5004"));

        // The user switches push off in Settings: a message then posts nothing.
        base.onNavigationDrawerItemSelected(4);
        // Idling lets the drawer's fragment transaction commit before the container is read.
        Device.idle();
        Fragment settings = base.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // Every row is checked by key because the push preference has no fixed position; clicking
        // it switches push off, which the next assertion confirms.
        for (int i = 0; i < list.getCount(); i++) {
            if ("settings_application_pushNotification".equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertFalse(AppSettings.isAllowPushNotification(base));
        // With push off the receiver still gets the message, but no notification is posted.
        assertEquals(0, notifications(new Intent(GCMRegistrar.INTENT_RECEIVE).putExtra("text", "Hidden")).size());
    }

    @Test
    public void startUploadsLoggedActionsOnceTheServerAnswersAndKeepsThemOtherwise() {
        // Two actions are logged before any start; with the server stopped, the launch's upload
        // cannot get through.
        Deals_UserActions log = new Deals_UserActions(Deals_Singeleton.getInstance(Device.app()));
        log.insertUserAction(action("rss_view", "5004"));
        log.insertUserAction(action("outlet_view", "101"));
        // The finally block restarts the server even if launch throws, so the rest of the test
        // runs against a live server.
        StubServer.stop();
        try {
            Device.launch();
        } finally {
            StubServer.start();
        }
        // A failed upload must leave the log intact, and the server has counted nothing yet.
        assertTrue(log.hasUserAction());
        assertEquals(0, StubServer.actionCount("rss_view", "5004"));

        // The second start reaches the server, sends both actions once each and then empties the
        // log.
        Device.launch();
        assertFalse(log.hasUserAction());
        assertEquals(1, StubServer.actionCount("rss_view", "5004"));
        assertEquals(1, StubServer.actionCount("outlet_view", "101"));
    }

    /**
     * Keeps only register requests addressed to the push service package; other started services
     * are ignored.
     */
    private static List<Intent> registers() {
        List<Intent> out = new ArrayList<Intent>();
        for (Intent i : Device.Services.others) {
            if (GCMRegistrar.INTENT_REGISTER.equals(i.getAction()) && GCMRegistrar.GSF_PACKAGE.equals(i.getPackage())) {
                out.add(i);
            }
        }
        return out;
    }

    /** The push service's broadcast to the app, delivered to its manifest receiver. */
    private static void broadcast(Intent intent) {
        // The app's package name is added as the category, the way push broadcasts address an app.
        // Idling the main looper then runs the receiver, and runServices runs the services it
        // started.
        Device.app().sendBroadcast(intent.addCategory(Device.app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Device.runServices();
    }

    private static Intent message(String text, String itemId) {
        Intent intent = new Intent(GCMRegistrar.INTENT_RECEIVE).putExtra("text", text);
        // A null item id leaves the extra out entirely, so the app sees a message with no
        // promotion attached.
        return itemId == null ? intent : intent.putExtra("item_id", itemId);
    }

    /** The notifications posted after the push service delivered the message. */
    private static List<Notification> notifications(Intent message) {
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll first, so the returned list holds only notifications posted for this message.
        nm.cancelAll();
        broadcast(message);
        return shadowOf(nm).getAllNotifications();
    }

    /** Delivers the message, taps its notification and returns the screen the splash leads to. */
    private static Activity tap(Intent message) {
        List<Notification> posted = notifications(message);
        // Exactly one notification must be posted, titled with the message text.
        assertEquals(1, posted.size());
        assertEquals(message.getStringExtra("text"), posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        try {
            // send() throws a checked exception; wrapping it keeps tap free of throws clauses.
            posted.get(0).contentIntent.send();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent opened = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Activity_Splash.class.getName(), opened.getComponent().getClassName());
        // The splash is built from the started intent so that the message extras reach it.
        Activity splash = Robolectric.buildActivity(Activity_Splash.class, opened).setup().get();
        Device.idle();
        // Moving the clock 2500 ms takes the splash past its wait, and the next idle lets it start
        // the following screen before follow returns that screen.
        Device.clock(2500);
        Device.idle();
        return Device.follow(splash);
    }

    private static UserAction_Item action(String tag, String itemId) {
        // Builds a logged action with count "1" and a fixed timestamp; the tag and item id are
        // what the server counts.
        UserAction_Item item = new UserAction_Item();
        item.setTagName(tag);
        item.setItemId(itemId);
        item.setCount("1");
        item.setCreatedTimeStamp("2015-05-20 10:00:00.0");
        return item;
    }
}
