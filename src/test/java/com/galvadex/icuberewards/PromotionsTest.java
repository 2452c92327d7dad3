/*
 * Tests the promotions page, promotion search and promotion detail against StubServer.
 * promotions() chooses the first country at first run, launches again to home, taps drawer entry 0
 * and waits for the first page of ten rows. The tests then read rows as Promotion_Item, count the
 * rows stored in deal-database tables and read the log table by id. Waiting is done with
 * Device.until and Device.idle, while holdTasks, followed by either a manual run or runOffline,
 * checks what shows before, or without, server replies. open finds a promotion by its id rather
 * than by position.
 */
package com.galvadex.icuberewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ActivityChooserView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.galvadex.icuberewards.model.GPSInfoArea_Item;
import com.galvadex.icuberewards.model.Promotion_Item;
import com.galvadex.icuberewards.sqlitedatabase.Deals_PromotionGPSList;
import com.galvadex.icuberewards.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The promotions page, its search and the promotion detail, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    /** Country picked at first run (row 0 Malaysia), then drawer entry 0 "Promotions" on the home screen. */
    private static Activity promotions() {
        Device.prepare(true);
        server.StubServer.reset();
        Activity choose = Device.launch();
        // Waits for the server's country list (code 100) before picking, so row 0 comes from that
        // list.
        Device.until(() -> Integer.valueOf(100).equals(AppSettings.getCountries(choose).get("code")));
        choose.findViewById(R.id.txv_choose_country).performClick();
        pick(0);
        Activity home = Device.launch();
        shadowOf((ListView) home.findViewById(R.id.navigation_drawer_list)).performItemClick(0);
        // Returns only once the first page's ten rows are shown.
        Device.until(() -> shown(home) == 10);
        return home;
    }

    private static void pick(int row) {
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(row);
    }

    private static ListView list(Activity home) {
        return (ListView) home.findViewById(R.id.menu_promotion_listview);
    }

    /** Promotion rows on the page (the load-more footer aside). */
    private static int shown(Activity home) {
        // Subtracting the footers leaves only promotion rows, so the count is 0 when only the
        // load-more footer is present.
        return list(home).getCount() - list(home).getFooterViewsCount();
    }

    private static Promotion_Item row(Activity home, int position) {
        return (Promotion_Item) list(home).getItemAtPosition(position);
    }

    private static long rows(String table) {
        // Row count of a table in the app's deal database, used to check what the page stored.
        return DatabaseUtils.queryNumEntries(Activity_Base.getDealDb(Device.app()), table);
    }

    private static Fragment fragment(Activity activity, String tag) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A downward pull from the top of the view, as a finger does. */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // The pull starts 5 px below the top edge and ends at the middle; for a view 800 px tall
        // that is a drag of 395 px.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Down, move and up are 50 ms apart and all share the down time t, so they form one
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void search(Activity home, String query) {
        Menu menu = shadowOf(home).getOptionsMenu();
        ((SearchView) menu.findItem(R.id.menu_action_search).getActionView()).setQuery(query, true);
        // Waits until the search fragment exists and its view shows some text, either results or
        // the no-results line.
        Device.until(() -> fragment(home, "Merchant Search") != null
                && !Device.texts(fragment(home, "Merchant Search").getView()).isEmpty());
    }

    /** Taps the promotion with this Id on the promotions page and returns its detail. */
    private static Fragment open(Activity home, String pid) {
        // Only the shown rows are scanned, so a promotion on a page not yet loaded is reported as
        // not listed.
        for (int i = 0; i < shown(home); i++) {
            if (row(home, i).getPid().equals(pid)) {
                shadowOf(list(home)).performItemClick(i);
                Device.idle();
                return fragment(home, "Promotion Details");
            }
        }
        throw new AssertionError("promotion " + pid + " not listed");
    }

    private static List<String> logged(String id) {
        List<String> tags = new ArrayList<String>();
        // The id is bound as a query argument, and the tags come back in cursor order, which the
        // tests read as logging order.
        Cursor c = Activity_Base.getDealDb(Device.app()).rawQuery("SELECT tag FROM log WHERE id = ?", new String[] { id });
        while (c.moveToNext()) {
            tags.add(c.getString(0));
        }
        c.close();
        return tags;
    }

    @Test
    public void promotionsPageListsStoresLoadsMoreRefreshesAndShowsNone() {
        Activity home = promotions();
        assertEquals("Promotions", home.getActionBar().getTitle());
        // Malaysia's 11 promotions, newest first, 10 a page; each stored with its outlets' points.
        assertEquals("Star Cinemas double points", row(home, 0).getTitle());
        assertTrue(Device.texts(list(home)).startsWith("Star Cinemas double points\nWeekday shows at Mid Valley and Gurney\n"));
        // So far only the first page of ten is stored in the promolist table.
        assertEquals(10, rows("promolist"));
        // Promotion 5001's stored points name its two outlets in order.
        List<GPSInfoArea_Item> points = new Deals_PromotionGPSList(Activity_Base.getDealDb(home)).readPromotionGPS_Id("5001");
        assertEquals("Kopi Corner Bukit Bintang", points.get(0).getName());
        assertEquals("Kopi Corner George Town", points.get(1).getName());

        // Selecting row 9 and populating the items brings the last row into view, and the 11th row
        // is then both shown and stored.
        list(home).setSelection(9);
        shadowOf(list(home)).populateItems();
        Device.until(() -> shown(home) == 11);
        assertEquals("Johor weekend sale", row(home, 10).getTitle());
        assertEquals(11, rows("promolist"));

        list(home).setSelection(0);
        Device.idle();
        // A pull on the pull-to-refresh layout reloads from the first page: both the list and
        // promolist go back to ten rows.
        pull(home.findViewById(R.id.menu_promotion_ptr));
        Device.until(() -> shown(home) == 10);
        assertEquals(10, rows("promolist"));

        // Next visit: the stored promotions show before the server has answered.
        List<Runnable> held = Device.holdTasks();
        // With tasks held, the new launch already shows ten rows taken from the database.
        Activity again = Device.launch();
        assertEquals(10, shown(again));
        assertEquals("Star Cinemas double points", row(again, 0).getTitle());
        // The executor override is dropped before the held tasks run, and idling then finishes
        // their work.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            task.run();
        }
        Device.idle();

        // A country with no promotions, picked on the home screen.
        again.findViewById(R.id.viewpager_home_txvCountry).performClick();
        // Row 2 of the country dialog has no promotions: the no-item view shows, and promolist
        // ends up empty.
        pick(2);
        Device.until(() -> again.findViewById(R.id.menu_promotion_no_item).getVisibility() == View.VISIBLE);
        assertEquals(0, shown(again));
        assertTrue(Device.texts(again.findViewById(R.id.menu_promotion_no_item)).contains("No promotions available."));
        assertEquals(0, rows("promolist"));
    }

    @Test
    public void searchListsMatchesOrNoResults() {
        Activity home = promotions();
        search(home, "kopi");
        assertEquals("Search Promotion", home.getActionBar().getTitle());
        // The search spans every country: Malaysia's and Singapore's Kopi Corner promotions.
        assertEquals("Kopi Corner: buy 1 free 1\nEvery coffee, all outlets in Malaysia\n"
                + "Kopi Corner Orchard opening\nFree kaya toast with every kopi\n",
                Device.texts(fragment(home, "Merchant Search").getView()));

        // A match opens its detail in place of the matches; Back returns to them, Back again home.
        Fragment matches = fragment(home, "Merchant Search");
        // Row 1, the second match, opens its detail and hides the matches fragment.
        shadowOf((ListView) matches.getView().findViewById(R.id.menu_promotion_listview)).performItemClick(1);
        Device.idle();
        assertEquals("Kopi Corner Orchard opening", home.getActionBar().getTitle());
        assertTrue(matches.isHidden());
        shadowOf(home).clickMenuItem(R.id.menu_action_map); // not on the home list: points from the search
        Device.idle();
        assertEquals("Kopi Corner Orchard\n", Device.texts(fragment(home, "Google Map").getView().findViewById(R.id.map)));
        // Two Backs leave the map and the detail and show the matches again, with the home list's
        // fragment still hidden; a third Back shows it.
        home.onBackPressed();
        home.onBackPressed();
        Device.idle();
        assertFalse(matches.isHidden());
        assertTrue(Viewpager_Menu.getFragment().isHidden());
        home.onBackPressed();
        Device.idle();
        assertFalse(Viewpager_Menu.getFragment().isHidden());
        assertEquals("Promotions", home.getActionBar().getTitle());
        // Leaving a search whose request then fails shows no error.
        List<Runnable> held = Device.holdTasks();
        ((SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.menu_action_search).getActionView()).setQuery("kopi", true);
        Device.idle();
        home.onBackPressed();
        Device.idle();
        // After the held search tasks run offline, a new search still works: for "zzz" the results
        // view holds only the no-results line.
        Device.runOffline(held);
        search(home, "zzz");
        assertEquals("No results found for 'zzz'\n", Device.texts(fragment(home, "Merchant Search").getView()));
    }

    @Test
    public void detailShowsPromotionGalleryOutletsMapAndShares() {
        Activity home = promotions();
        // A chat app on the phone that takes shared text.
        ResolveInfo chat = new ResolveInfo();
        // The ResolveInfo carries an exported ActivityInfo with an ApplicationInfo and is tied to
        // an ACTION_SEND text/plain intent, the query that a text share makes.
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Share";
        chat.activityInfo.exported = true;
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);

        Fragment detail = open(home, "5001");
        assertEquals("Kopi Corner: buy 1 free 1", home.getActionBar().getTitle());
        WebView description = (WebView) detail.getView().findViewById(R.id.fragment_promo_details_webview);
        // The description is loaded into the WebView as HTML data with a base URL.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.startsWith("<p>Buy one coffee and get the second one free.</p>"));
        ImageView image = (ImageView) detail.getView().findViewById(R.id.fragment_promo_details_image);
        // The promotion image arrives later; the wait ends once the drawable is a BitmapDrawable.
        Device.until(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals("Kopi Corner\n", Device.texts(detail.getView().findViewById(R.id.fragment_promo_details_listView)));
        // Opening the detail logs exactly one rss_view for the promotion id.
        assertEquals(1, logged("5001").size());
        assertEquals("rss_view", logged("5001").get(0));

        Menu menu = shadowOf(home).getOptionsMenu();
        ActivityChooserView share = (ActivityChooserView) menu.findItem(R.id.menu_action_share).getActionView();
        // chooseActivity(0) picks the chat app, the only registered target, and returns the share
        // intent addressed to it; the choice is then logged as rss_share after the view.
        Intent sent = share.getDataModel().chooseActivity(0);
        assertEquals("http://app.example/lcShare.php?pid=5001", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.example.chat", sent.getComponent().getPackageName());
        assertEquals("rss_share", logged("5001").get(1));

        // The app opened again (as from a notification) shows another promotion; this detail keeps its own.
        Activity other = Device.launch();
        shadowOf((ListView) other.findViewById(R.id.navigation_drawer_list)).performItemClick(0);
        Device.until(() -> shown(other) == 10);
        // After 5004 is opened in the other activity, the first detail's image and map must still
        // refer to promotion 5001.
        open(other, "5004");

        image.performClick();
        // Tapping the image opens the gallery from home, titled with the promotion and given its
        // image URL in the image_url array.
        Activity gallery = Device.follow(home);
        assertTrue(gallery instanceof Activity_Gallery);
        assertEquals("Kopi Corner: buy 1 free 1", gallery.getActionBar().getTitle());
        assertEquals("http://rewards.example/images/promotion/5001.png", gallery.getIntent().getStringArrayExtra("image_url")[0]);

        // With outlet points the map item is visible, and the map shows one marker per outlet of
        // the promotion.
        assertTrue(menu.findItem(R.id.menu_action_map).isVisible());
        shadowOf(home).clickMenuItem(R.id.menu_action_map);
        Device.idle();
        assertEquals("Kopi Corner Bukit Bintang\nKopi Corner George Town\n",
                Device.texts(fragment(home, "Google Map").getView().findViewById(R.id.map)));
        home.onBackPressed();
        Device.idle();

        // The merchant row lists its outlets.
        shadowOf((ListView) detail.getView().findViewById(R.id.fragment_promo_details_listView)).performItemClick(0);
        // The merchant row opens that merchant's outlets; the wait holds until the list exists and
        // includes the second outlet.
        Device.until(() -> home.findViewById(R.id.merchant_listview) != null
                && Device.texts(home.findViewById(R.id.merchant_listview)).contains("Kopi Corner George Town"));
        assertTrue(Device.texts(home.findViewById(R.id.merchant_listview)).startsWith("Kopi Corner Bukit Bintang\n"));
    }

    @Test
    public void singleSellerOpensItsOutletAndNoPointsGiveNoMap() {
        Activity home = promotions();
        Fragment detail = open(home, "5002");
        // For promotion 5002 the merchant row opens an outlet's Merchant Details directly, titled
        // with that outlet.
        shadowOf((ListView) detail.getView().findViewById(R.id.fragment_promo_details_listView)).performItemClick(0);
        Device.until(() -> fragment(home, "Merchant Details") != null);
        assertEquals("Urban Threads KLCC", home.getActionBar().getTitle());

        // Back is pressed only while the back stack has entries, returning to the promotions page
        // without leaving the activity.
        while (((FragmentActivity) home).getSupportFragmentManager().getBackStackEntryCount() > 0) {
            home.onBackPressed();
            Device.idle();
        }
        open(home, "5010");
        // Promotion 5010 has no outlet points: the map item is hidden, and selecting it anyway
        // only shows a toast.
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.menu_action_map).isVisible());
        shadowOf(home).clickMenuItem(R.id.menu_action_map);
        assertEquals("No outlet location for this promotion.", ShadowToast.getTextOfLatestToast());
    }
}
