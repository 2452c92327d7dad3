/*
 * Exercises outlet browsing against StubServer: category tiles and paging, search, the outlet
 * detail with its contacts, gallery and promotions, favourites for a guest and for a logged-in
 * user, and the outlet map. Every test starts with home(), which runs a first launch to choose a
 * country and then a second launch that lands on the home grid. Helpers wrap Robolectric shadows:
 * tile opens a category's "Merchant" fragment, rows waits for a list to settle at an exact row
 * count, pick and search drive the options menu, and click, apps and share capture the intents
 * that leave the app. Assertions read visible texts, drawable resource ids, the deal database, and
 * StubServer's recorded queries and favourites.
 */
package com.galvadex.icuberewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ActivityChooserModel;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.galvadex.icuberewards.model.UserAction_Item;
import com.galvadex.icuberewards.sqlitedatabase.Deals_BranchList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserActions;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.AppSettings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OutletsTest {

    /** Fresh install, Malaysia chosen, started again with a fix in Kuala Lumpur: the home grid. */
    private static FragmentActivity home() {
        StubServer.reset();
        Device.prepare(true);
        Activity choose = Device.launch();
        // Waits until the country list holds the server's reply (its code is the number 100)
        // before choosing row 0, so the choice comes from that list.
        Device.until(() -> Integer.valueOf(100).equals(AppSettings.getCountries(choose).get("code")));
        choose.findViewById(R.id.txv_choose_country).performClick();
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
        Device.fix();
        // The second launch, with a country saved, opens the home screen, and the location call
        // after it gives that screen a current position.
        FragmentActivity home = (FragmentActivity) Device.launch();
        Device.fix();
        return home;
    }

    private static Fragment shown(FragmentActivity a, String tag) {
        // Idles first so that pending fragment transactions are committed before the lookup by
        // tag; findFragmentByTag gives null when no fragment has that tag.
        Device.idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment tile(FragmentActivity a, int position) {
        // Clicking a grid tile opens that category's outlet list under the tag "Merchant".
        shadowOf((GridView) a.findViewById(R.id.menu_gridview)).performItemClick(position);
        return shown(a, "Merchant");
    }

    /** The list of the fragment once it shows n rows and its pull-to-refresh bar is gone. */
    private static ListView rows(Fragment f, int id, int n) {
        ListView list = (ListView) f.getView().findViewById(id);
        // The count excludes the load-more footer and must equal n exactly, so n has to be the
        // final row count after all paging, and the refresh bar must be hidden as well.
        Device.until(() -> !refreshing(list) && list.getCount() - list.getFooterViewsCount() == n);
        Device.idle();
        return list;
    }

    /** Whether the pull-to-refresh bar around the list shows, as it does while a page loads. */
    private static boolean refreshing(ListView list) {
        // Assumes the list sits directly inside the pull-to-refresh layout; any visible
        // ProgressBar among its children counts as loading.
        ViewGroup ptr = (ViewGroup) list.getParent();
        for (int i = 0; i < ptr.getChildCount(); i++)
            if (ptr.getChildAt(i) instanceof ProgressBar && ptr.getChildAt(i).getVisibility() == View.VISIBLE)
                return true;
        return false;
    }

    private static Menu menu(FragmentActivity a) {
        Device.idle();
        return shadowOf(a).getOptionsMenu();
    }

    private static void pick(FragmentActivity a, int id) {
        // Goes through onMenuItemSelected with the options-panel feature id, the route a tapped
        // options item takes, then idles so the resulting fragment change is applied.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(a).findItem(id));
        Device.idle();
    }

    private static void search(FragmentActivity a, String q) {
        ((SearchView) menu(a).findItem(R.id.menu_action_search).getActionView()).setQuery(q, true);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        // getCreatedFromResId gives the resource id the drawable was built from, which the tests
        // compare with R.drawable constants.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent click(FragmentActivity a, View v) {
        v.performClick();
        Device.idle();
        // getNextStartedActivity removes the intent from the queue, so each call sees only what
        // this click started.
        return shadowOf(a).getNextStartedActivity();
    }

    /** An app on the phone that dials, mails, browses and takes shares. */
    private static void apps(Activity a) throws Exception {
        ComponentName app = new ComponentName("phone.apps", "phone.apps.Main");
        // The exported flag is set on the returned info, which is then written back with
        // addOrUpdateActivity.
        ActivityInfo info = shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
        info.exported = true;
        shadowOf(a.getPackageManager()).addOrUpdateActivity(info);
        // One filter takes dial, send-to and view intents for tel, mailto and http data, and a
        // second takes ACTION_SEND of any type, so contacts, directions, links and shares all
        // resolve to this one app.
        IntentFilter links = new IntentFilter();
        for (String action : new String[] {Intent.ACTION_DIAL, Intent.ACTION_SENDTO, Intent.ACTION_VIEW})
            links.addAction(action);
        for (String scheme : new String[] {"tel", "mailto", "http"})
            links.addDataScheme(scheme);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter shares = new IntentFilter(Intent.ACTION_SEND, "*/*");
        shares.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, links);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, shares);
    }

    /** The user picks the first app the share action offers; returns what it is sent. */
    private static Intent share(Activity a) {
        Device.idle();
        // share_history.xml is the default history file that ShareActionProvider uses, so this
        // reads the model behind the share action; chooseActivity(0) returns the intent for the
        // first listed app and records that choice.
        return ActivityChooserModel.get(a, "share_history.xml").chooseActivity(0);
    }

    @Test
    public void categoryListPagesAndSaysWhenEmpty() {
        FragmentActivity home = home();
        // With a page limit of 1 each request returns one outlet, so reaching two rows takes two
        // pages.
        AppSettings.setOutletPageLimit(home, 1);
        Fragment list = tile(home, 0);
        ListView rows = rows(list, R.id.merchant_listview, 2);
        assertEquals("Kopi Corner Bukit Bintang\n12 Jalan Bukit Bintang\n2.71km\n"
                + "Nasi Lemak House Petaling Jaya\n21 Jalan SS2/24\n9.58km\n", Device.texts(rows));
        // load-more stopped at the server's total: nothing loading, no request after the second page
        assertFalse(refreshing(rows));
        // Worked: limit 1 gives start offsets 0 and then 1; a further request would have sent 2,
        // so a last value of "1" means loading stopped after two pages.
        assertEquals("1", StubServer.lastQuery("/genlocator.php").get("limit_start"));

        // Back leaves the category list for the home grid, whose state label opens the place list.
        home.onBackPressed();
        Device.idle();
        home.findViewById(R.id.viewpager_home_txvState).performClick();
        ListView places = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals("Sibu", places.getItemAtPosition(10));
        // After choosing row 10 of the place list, category tile 5 has no outlets there and shows
        // its empty-list text.
        shadowOf(places).performItemClick(10);
        View empty = tile(home, 5).getView().findViewById(R.id.merchant_listview_no_item);
        Device.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No outlets in this category.", ((TextView) empty).getText().toString());
    }

    @Test
    public void searchShowsMatchingOutletsOrSaysNone() {
        FragmentActivity home = home();
        // Searching from the home grid shows the results as a "Merchant" fragment titled Search
        // Outlet, with the farther match listed after the nearer one.
        search(home, "kopi");
        ListView rows = rows(shown(home, "Merchant"), R.id.merchant_listview, 2);
        assertEquals("Search Outlet", home.getActionBar().getTitle());
        assertEquals("Kopi Corner Bukit Bintang\n12 Jalan Bukit Bintang\n2.71km\n"
                + "Kopi Corner George Town\n8 Lebuh Chulia\n294.4km\n", Device.texts(rows));
        pick(home, R.id.menu_action_map);
        View map = shown(home, "Google Map").getView();
        ((ViewGroup) map.findViewById(R.id.map)).getChildAt(1).performClick();
        map.findViewById(R.id.map_bottomTable_info).performClick();
        Device.idle();
        assertEquals("Kopi Corner George Town", home.getActionBar().getTitle());
        // The Backs retrace the detail, map and results; the third returns to the home grid, where
        // tile 1 is opened next.
        home.onBackPressed();
        home.onBackPressed();

        home.onBackPressed();
        tile(home, 1);
        // A search started inside a category is tagged "Merchant Search" and titled after that
        // category; here it finds nothing.
        search(home, "kopi");
        View none = shown(home, "Merchant Search").getView().findViewById(R.id.merchant_listview_no_item);
        Device.until(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No results found for 'kopi'", ((TextView) none).getText().toString());
        assertEquals("Search In Shopping", home.getActionBar().getTitle());
        // Back returns to the category list, and opening a row then hides that list rather than
        // removing it.
        home.onBackPressed();
        Fragment shopping = shown(home, "Merchant");
        ListView shops = (ListView) shopping.getView().findViewById(R.id.merchant_listview);
        Device.until(() -> shops.getCount() > shops.getFooterViewsCount());
        shadowOf(shops).performItemClick(0);
        shown(home, "Merchant Details");
        assertTrue(shopping.isHidden());
    }

    @Test
    public void detailShowsInfoGalleryAndPromotionsAndLogsViewAndShares() throws Exception {
        FragmentActivity home = home();
        apps(home);
        // The first row of the first category opens its detail, titled with the outlet name.
        shadowOf(rows(tile(home, 0), R.id.merchant_listview, 2)).performItemClick(0);
        Fragment detail = shown(home, "Merchant Details");
        View info = detail.getView();
        assertEquals("Kopi Corner Bukit Bintang", home.getActionBar().getTitle());
        assertEquals("Points : 1 point for every RM1", text(info, R.id.merchant_details_info_points));
        assertEquals("Business Hours : 7am - 10pm", text(info, R.id.merchant_details_info_working_hour));
        // The food type, certificate and price icons are checked by the drawable resource each was
        // built from.
        assertEquals(R.drawable.merchant_details_info_foodtype_malay, image(info, R.id.merchant_details_info_foodtype));
        assertEquals(R.drawable.merchant_details_info_certificates_halal, image(info, R.id.merchant_details_info_certification));
        assertEquals(R.drawable.merchant_details_info_price_low, image(info, R.id.merchant_details_info_price));

        // Each contact row starts an activity, which resolves to the app registered by apps.
        Intent dial = click(home, info.findViewById(R.id.merchant_details_info_extraInfo_phone_text));
        assertEquals("tel:+60321410101", dial.getDataString());
        Intent mail = click(home, info.findViewById(R.id.merchant_details_info_extraInfo_email_text));
        assertEquals("bintang@kopicorner.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent web = click(home, info.findViewById(R.id.merchant_details_info_extraInfo_web_text));
        assertEquals("http://www.kopicorner.example", web.getDataString());
        Intent way = click(home, info.findViewById(R.id.merchant_details_info_direction));
        // The direction URL puts the current position as saddr and the outlet's coordinates as
        // daddr, in driving mode.
        assertEquals("http://maps.google.com/maps?saddr=3.139,101.6869&daddr=3.1466,101.7101&mode=driving", way.getDataString());
        info.findViewById(R.id.merchant_details_info_social).performClick();
        Device.idle();
        ListView visit = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // The social button opens a list dialog with one link, and its row opens that link as a
        // view intent.
        assertEquals(1, visit.getCount());
        shadowOf(visit).performItemClick(0);
        assertEquals("http://www.kopicorner.example/facebook", shadowOf(home).getNextStartedActivity().getDataString());
        info.findViewById(R.id.merchant_details_info_map).performClick();
        // The detail's map shows only this outlet's marker; Back returns to the detail.
        assertEquals("Kopi Corner Bukit Bintang\n", Device.texts(shown(home, "Google Map").getView()));
        home.onBackPressed();
        // The share action's text is the outlet share link carrying outlet id 101.
        assertEquals("http://app.example/lcShare.php?id=101", share(home).getStringExtra(Intent.EXTRA_TEXT));

        ViewPager pager = (ViewPager) info.findViewById(R.id.merchant_details_viewpager);
        // Moving the pager to page 1 loads the detail's promotion list, which settles at a single
        // row.
        pager.setCurrentItem(1);
        ListView promos = rows(detail, R.id.merchant_details_listview, 1);
        // Gallery item 1 opens the gallery activity at that same position, titled after the
        // outlet.
        shadowOf((GridView) info.findViewById(R.id.merchant_details_gallery_gridview)).performItemClick(1);
        Activity gallery = Device.follow(home);
        assertEquals("Kopi Corner Bukit Bintang's Gallery", gallery.getActionBar().getTitle());
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.viewpager_photoview)).getCurrentItem());
        assertEquals("image/*", share(gallery).getType());
        assertTrue(gallery.getActionBar().isShowing());
        // getGalleryTimeOut is in seconds, hence the factor 1000; once that many milliseconds
        // pass, the gallery's action bar is hidden.
        Device.clock(AppSettings.getGalleryTimeOut(gallery) * 1000);
        assertFalse(gallery.getActionBar().isShowing());

        pager.setCurrentItem(2);
        assertTrue(Device.texts(promos).startsWith("Kopi Corner: buy 1 free 1\n"));
        // Opening a promotion from the outlet shows Promotion Details and leaves the outlet detail
        // no longer visible.
        shadowOf(promos).performItemClick(0);
        Fragment promo = shown(home, "Promotion Details");
        assertTrue(promo.isVisible());
        assertFalse(detail.isVisible());

        // The promotion's merchant lists its outlets; another outlet's detail leaves this one's as it was.
        shadowOf((ListView) promo.getView().findViewById(R.id.fragment_promo_details_listView)).performItemClick(0);
        // The outlet list is looked up inside the fragment that is still tagged "Promotion
        // Details".
        ListView outlets = (ListView) shown(home, "Promotion Details").getView().findViewById(R.id.merchant_listview);
        Device.until(() -> Device.texts(outlets).contains("Kopi Corner George Town"));
        // Row 1 is the other outlet, and its detail takes over the title.
        shadowOf(outlets).performItemClick(1);
        Device.idle();
        assertEquals("Kopi Corner George Town", home.getActionBar().getTitle());
        // Three Backs return to the first outlet's detail, whose phone text and share link must
        // still belong to outlet 101.
        for (int i = 0; i < 3; i++) {
            home.onBackPressed();
            Device.idle();
        }
        pager.setCurrentItem(0);
        Device.idle();
        assertEquals("+60321410101", text(info, R.id.merchant_details_info_extraInfo_phone_text));
        assertEquals("http://app.example/lcShare.php?id=101", share(home).getStringExtra(Intent.EXTRA_TEXT));
        pager.setCurrentItem(2);
        // Loading the detail's promotions again asks the server for seller 101's promotions.
        rows(detail, R.id.merchant_details_listview, 1);
        assertEquals("101", StubServer.lastQuery("/genrss_ts.php").get("seller_id"));

        StringBuilder log = new StringBuilder();
        // Expected order: one view and two shares of 101, the view of promotion 5001, a view of
        // 102, then one last share of 101 made after returning to 101's detail.
        for (UserAction_Item a : new Deals_UserActions(Activity_Base.getDealDb(home)).getAllUserActionsBatchTimeStamp(""))
            log.append(a.getTagName()).append(' ').append(a.getItemId()).append(';');
        assertEquals("outlet_view 101;outlet_share 101;outlet_share 101;rss_view 5001;outlet_view 102;outlet_share 101;", log.toString());
    }

    @Test
    public void favouriteAsksGuestToLogInAndReachesServerFromRowDetailAndMap() {
        FragmentActivity home = home();
        ListView rows = rows(tile(home, 0), R.id.merchant_listview, 2);
        // A guest taps favourite on a detail and leaves it before the replies come, the server out of reach.
        shadowOf(rows).performItemClick(0);
        ViewPager pager = (ViewPager) shown(home, "Merchant Details").getView().findViewById(R.id.merchant_details_viewpager);
        // holdTasks keeps the background tasks started from here and returns them; runOffline runs
        // them only after the detail has been left.
        List<Runnable> held = Device.holdTasks();
        pager.setCurrentItem(1);
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(home).findItem(R.id.menu_action_fav));
        home.onBackPressed();
        Device.idle();
        Device.runOffline(held);

        // Tapped as a guest, the first row's hidden favourite button toasts and opens the Login
        // fragment.
        rows.getChildAt(0).findViewById(R.id.list_merchant_favourite_hidden).performClick();
        Device.idle();
        assertEquals("Please login first.", ShadowToast.getTextOfLatestToast());
        View login = shown(home, "Login").getView();
        ((TextView) login.findViewById(R.id.login_card_no)).setText("6001000000000011");
        ((TextView) login.findViewById(R.id.login_card_password)).setText("secret123");
        login.findViewById(R.id.login_card).performClick();
        // Login counts as done once the Profile Details fragment exists and the dashboard points
        // view is in the layout.
        Device.until(() -> home.getSupportFragmentManager().findFragmentByTag("Profile Details") != null
                && home.findViewById(R.id.login_dashboard_points) != null);
        // The user id is read from the stored profile so that StubServer's favourites for that
        // user can be checked.
        int uid = new Deals_UserLogin(Activity_Base.getDealDb(home)).getUserProfile().getUid();
        shadowOf((ListView) home.findViewById(R.id.navigation_drawer_list)).performItemClick(1);
        Device.idle();

        ListView list = rows(tile(home, 0), R.id.merchant_listview, 2);
        // After login the first row shows as a favourite; tapping it turns the icon off, and the
        // waits confirm that both StubServer and the local branch table drop outlet 101.
        assertEquals(R.drawable.list_merchant_favourite, image(list.getChildAt(0), R.id.list_merchant_favourite));
        list.getChildAt(0).findViewById(R.id.list_merchant_favourite_hidden).performClick();
        Device.until(() -> image(list.getChildAt(0), R.id.list_merchant_favourite) == R.drawable.list_merchant_non_favourite);
        assertFalse(StubServer.favourites(uid).contains("101"));
        Deals_BranchList branches = new Deals_BranchList(Activity_Base.getDealDb(home));
        assertFalse(branches.getBranchItem("101").isFavourite());

        shadowOf(list).performItemClick(0);
        shown(home, "Merchant Details");
        // The detail's menu icon follows the same state; toggling it there also updates the list
        // row's icon, while the server and branch table are waited for.
        assertEquals(R.drawable.merchant_detl_non_favourite, fav(home));
        pick(home, R.id.menu_action_fav);
        assertEquals(R.drawable.merchant_detl_favourite, fav(home));
        assertEquals(R.drawable.list_merchant_favourite, image(list.getChildAt(0), R.id.list_merchant_favourite));
        Device.until(() -> StubServer.favourites(uid).contains("101") && branches.getBranchItem("101").isFavourite());

        home.onBackPressed();
        // From the list's map, marker 0 and the info button open the same detail, hiding the map,
        // with the favourite state kept.
        pick(home, R.id.menu_action_map);
        View map = shown(home, "Google Map").getView();
        ((ViewGroup) map.findViewById(R.id.map)).getChildAt(0).performClick();
        map.findViewById(R.id.map_bottomTable_info).performClick();
        shown(home, "Merchant Details");
        assertFalse(shown(home, "Google Map").isVisible());
        assertEquals(R.drawable.merchant_detl_favourite, fav(home));
        pick(home, R.id.menu_action_fav);
        assertEquals(R.drawable.merchant_detl_non_favourite, fav(home));
        Device.until(() -> !StubServer.favourites(uid).contains("101") && !branches.getBranchItem("101").isFavourite());
    }

    private static int fav(FragmentActivity a) {
        // The favourite item's icon resource tells the two states apart: merchant_detl_favourite
        // or merchant_detl_non_favourite.
        return shadowOf(menu(a).findItem(R.id.menu_action_fav).getIcon()).getCreatedFromResId();
    }

    @Test
    public void mapMarksEachOutletAndItsBarGivesDirections() throws Exception {
        FragmentActivity home = home();
        apps(home);
        // The map is opened after the category's rows have loaded, and it shows one text marker
        // per outlet in list order.
        rows(tile(home, 0), R.id.merchant_listview, 2);
        pick(home, R.id.menu_action_map);
        View map = shown(home, "Google Map").getView();
        ViewGroup markers = (ViewGroup) map.findViewById(R.id.map);
        assertEquals("Kopi Corner Bukit Bintang\nNasi Lemak House Petaling Jaya\n", Device.texts(markers));
        View bar = map.findViewById(R.id.map_bottomTable);
        // The bottom bar stays gone until a marker is clicked, and then names that outlet.
        assertEquals(View.GONE, bar.getVisibility());

        markers.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Nasi Lemak House Petaling Jaya", text(map, R.id.map_bottomTable_text));
        Intent way = click(home, map.findViewById(R.id.map_bottomTable_direction));
        // Directions run from the current position to the second outlet's coordinates.
        assertEquals("http://maps.google.com/maps?saddr=3.139,101.6869&daddr=3.1073,101.6067&mode=driving", way.getDataString());
        // A click on the map container itself hides the bar again.
        markers.performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
