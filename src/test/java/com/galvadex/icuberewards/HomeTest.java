/*
 * Drives the app's start-up and home screen through Robolectric: the first-run country and
 * language chooser, the splash screen's delayed hand-off with a push message, the home labels for
 * location and country, the navigation drawer and exit dialog, the share-app menu and the stored
 * location. Each test starts from Device.prepare, launches or builds an activity, and then
 * advances the looper or the clock before asserting, because clicks, server replies and timers
 * only take effect once queued work runs. The private helpers read the latest list dialog, its
 * rows and label texts, and pump drawing frames.
 */
package com.galvadex.icuberewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvadex.icuberewards.model.Merchant_MenuItem;
import com.galvadex.icuberewards.utils.AppSettings;
import com.galvadex.icuberewards.utils.LocationProviderFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** First run, later start, home screen, drawer and exit, share app, location service. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void firstRunChoosesCountryAndLanguageThenOpensHome() throws Exception {
        Device.prepare(true);
        Activity choose = Device.launch();
        assertTrue(choose instanceof Activity_Choose);
        // the server's reply replaced the built-in list (its code is a number, the built-in one's a string)
        Device.until(() -> Integer.valueOf(100).equals(AppSettings.getCountries(choose).get("code")));

        // Pressing continue before a country is chosen must leave the chooser open: a toast is
        // shown and no next activity is queued.
        choose.findViewById(R.id.btn_continue).performClick();
        assertEquals("Please select your preffered country to continue.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(choose).getNextStartedActivity());

        choose.findViewById(R.id.txv_choose_country).performClick();
        // pick(-1) only returns the open dialog's list, so its three rows are read without
        // choosing one.
        assertEquals("Malaysia|Singapore|Brunei|", items(pick(-1)));
        pick(1);
        assertEquals("Singapore", text(choose, R.id.txv_choose_country));

        choose.findViewById(R.id.txv_choose_lang).performClick();
        assertEquals("English|中文|Bahasa Malaysia|", items(pick(-1)));
        pick(2);
        // Choosing row 2 switches the resources' locale to the "ms" language code at once, while
        // the chooser is still open.
        assertEquals("ms", choose.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Bahasa Malaysia", text(choose, R.id.txv_choose_lang));

        choose.findViewById(R.id.btn_continue).performClick();
        // With both choices made, continue finishes the chooser and starts the home activity,
        // which Device.follow then opens.
        assertTrue(choose.isFinishing());
        Activity home = Device.follow(choose);
        assertTrue(home instanceof Activity_Base);
        assertEquals("Singapore", text(home, R.id.viewpager_home_txvCountry));
        GridView grid = (GridView) home.findViewById(R.id.menu_gridview);
        String[] names = home.getResources().getStringArray(R.array.menu_home_name);
        // The home grid has exactly one tile per entry of the menu_home_name array, in array
        // order.
        assertEquals(names.length, grid.getAdapter().getCount());
        assertEquals(names[0], ((Merchant_MenuItem) grid.getAdapter().getItem(0)).getName());
    }

    @Test
    public void laterStartOpensHomeAfterTwoSecondsWithThePushExtras() {
        Device.prepare(true);
        AppSettings.setContry(Device.app(), "MY");
        // Only the text extra is set on the launching intent; the item id extra is not.
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra(Activity_Splash.PUSH_NOTIFICATION_TEXT, "Double points today");
        org.robolectric.android.controller.ActivityController<Activity_Splash> controller =
                Robolectric.buildActivity(Activity_Splash.class, push).setup();
        Activity splash = controller.get();
        Device.idle();
        Device.clock(1500);
        controller.pause(); // left during the splash: nothing opens; back again: one timer opens home
        Device.clock(1000);
        // peekNextStartedActivity leaves the queue as it is, so the later peek still sees the
        // single start.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        controller.resume();
        // After resume the two-second wait starts over: 1500 ms falls short of it and the next
        // 1000 ms (2500 in all) passes it, while the 1500 ms run before the pause do not count.
        Device.clock(1500);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Device.clock(1000);
        Intent next = shadowOf(splash).peekNextStartedActivity();
        assertEquals(Activity_Base.class.getName(), next.getComponent().getClassName());
        // The home intent carries the push item id as an empty string even though the splash was
        // launched without one.
        assertEquals("", next.getStringExtra(Activity_Splash.PUSH_NOTIFICATION_ITEM_ID));

        Activity home = Device.follow(splash);
        // The push text is shown on the home screen in an alert whose neutral button dismisses it,
        // leaving the grid visible.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Double points today", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Device.idle();
        assertFalse(dialog.isShowing());
        assertTrue(home.findViewById(R.id.menu_gridview).isShown());
    }

    @Test
    public void homeLabelsChangeLocationAndCountry() {
        Activity home = home();
        home.findViewById(R.id.viewpager_home_txvState).performClick();
        // The state list begins with a nearby entry, then the country, then its regions; only
        // those first three rows are pinned.
        assertTrue(items(pick(-1)).startsWith("Near By|Malaysia|Klang Valley|"));
        pick(2);
        assertEquals("Klang Valley", text(home, R.id.viewpager_home_txvState));
        // The chosen row's index, 2, is what gets saved as the location selection.
        assertEquals(2, AppSettings.getLocationSelection(home));

        home.findViewById(R.id.viewpager_home_txvCountry).performClick();
        pick(1);
        // Changing the country also resets the state label to the new country's name.
        assertEquals("Singapore", text(home, R.id.viewpager_home_txvCountry));
        assertEquals("Singapore", text(home, R.id.viewpager_home_txvState));
        // the promotions page is reloaded for the new country
        View promotions = home.findViewById(R.id.menu_promotion_listview);
        Device.until(() -> Device.texts(promotions).contains("Kopi Corner Orchard opening"));
        // The previous country's promotion must be gone, so the list is replaced rather than
        // appended to.
        assertFalse(Device.texts(promotions).contains("Kopi Corner: buy 1 free 1"));

        Device.controller.recreate(); // the phone turns: a search hides the home now shown
        // recreate replaces the instance, so the menu and views below are read from the
        // controller's new activity.
        Activity turned = Device.controller.get();
        Device.idle();
        ((android.widget.SearchView) shadowOf(turned).getOptionsMenu().findItem(R.id.menu_action_search).getActionView()).setQuery("kopi", true);
        Device.idle();
        assertFalse(turned.findViewById(R.id.menu_gridview).isShown());
    }

    @Test
    public void drawerOpensFromActionBarBackClosesItThenAsksToExit() {
        Activity home = home();
        assertFalse(Fragment_NavigationDrawer.isDrawerOpen());
        // android.R.id.home is the action bar's home button; the drawer only reports open after
        // the frames have run.
        shadowOf(home).clickMenuItem(android.R.id.home);
        frames(home);
        assertTrue(Fragment_NavigationDrawer.isDrawerOpen());
        assertEquals("My Profile\nPromotions\nOutlets\nFavourites\nAbout\nSetting\n",
                Device.texts(home.findViewById(R.id.navigation_drawer)));

        // The first Back only closes the open drawer; the activity keeps running.
        home.onBackPressed();
        frames(home);
        assertFalse(Fragment_NavigationDrawer.isDrawerOpen());
        assertFalse(home.isFinishing());

        // With the drawer shut, Back asks before leaving: the negative Stay button dismisses the
        // dialog, while a later dialog's positive Exit button finishes the activity.
        home.onBackPressed();
        Device.idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage());
        assertEquals("Stay", exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        Device.idle();
        // Each Back builds a new dialog, so the latest one is read again.
        exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void shareAppOffersTheDownloadLinkAndLogsOneShare() throws Exception {
        // a mail app on the phone takes text shares
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // The component is exported and given an ACTION_SEND text/plain filter, so the share
        // action finds it as its only target.
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(mail).exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(mail, filter);
        Activity home = home();

        Menu menu = shadowOf(home).getOptionsMenu();
        menu.performIdentifierAction(R.id.menu_action_share, 0);
        SubMenu targets = menu.findItem(R.id.menu_action_share).getSubMenu();
        // The share submenu lists one entry per app that takes the share, here only the mail app.
        assertEquals(1, targets.size());
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);

        Intent shared = shadowOf(home).getNextStartedActivity();
        assertEquals(mail, shared.getComponent());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://rewards.example/qrdownload"));
        // Sharing the app writes exactly one row to the log table with tag app_share, id Android
        // and user id 0.
        assertEquals(1, DatabaseUtils.queryNumEntries(Activity_Base.getDealDb(home), "log",
                "tag = ? AND id = ? AND user_id = 0", new String[] {"app_share", "Android"}));
    }

    @Test
    public void locationServiceStoresTheFixAndItsCountryOrTheSplashAsksForGps() {
        Device.prepare(true);
        Device.launch();
        // Before any location arrives, the stored location country is empty.
        assertEquals("", LocationProviderFunctions.getLocCountry(Device.app()));
        Device.fix();
        // Once a location is delivered, the stored latitude and longitude equal Device.LAT and
        // Device.LON within 1e-9, and the country derived for them is MY.
        assertEquals(Device.LAT, LocationProviderFunctions.getLatitude(Device.app()), 1e-9);
        assertEquals(Device.LON, LocationProviderFunctions.getLongitude(Device.app()), 1e-9);
        assertEquals("MY", LocationProviderFunctions.getLocCountry(Device.app()));

        // prepare(false) gives a device on which launching toasts a request to turn on location
        // services; the toasts are reset first so the latest one is that request.
        Device.prepare(false);
        ShadowToast.reset();
        Device.launch();
        assertEquals("Please turn on location services.", ShadowToast.getTextOfLatestToast());
    }

    /** A later start with Malaysia saved, the phone located in Kuala Lumpur. */
    private static Activity home() {
        // Saving the country before launch makes the launch land on the home screen; the location
        // and the idle run before returning, so that labels and lists are filled.
        Device.prepare(true);
        AppSettings.setContry(Device.app(), "MY");
        Activity home = Device.launch();
        Device.fix();
        Device.idle();
        return home;
    }

    /** Clicks row i of the open list dialog (none for i < 0) and returns its list. */
    private static ListView pick(int i) {
        // Reads the most recent alert dialog, so it must be called while the list dialog that was
        // just opened is the latest one.
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        if (i >= 0) {
            shadowOf(list).performItemClick(i);
        }
        return list;
    }

    private static String items(ListView list) {
        StringBuilder out = new StringBuilder();
        // Each row's toString is followed by a bar, so rows A, B, C give "A|B|C|" with a trailing
        // bar.
        for (int i = 0; i < list.getCount(); i++) {
            out.append(list.getItemAtPosition(i)).append('|');
        }
        return out.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the screen redraw for 0.64 s, as the phone does: the drawer slides as it is drawn. */
    private static void frames(Activity a) {
        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's size; createBitmap throws on a zero width or height,
        // so the window must already be laid out.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 40 passes of 16 ms advance the clock by 640 ms, and the whole window is drawn after each
        // step so that animations which move while drawn keep going.
        for (int i = 0; i < 40; i++) {
            Device.clock(16);
            root.draw(new Canvas(screen));
        }
    }
}
