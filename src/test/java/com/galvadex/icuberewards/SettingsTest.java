/*
 * Drives the Settings screen, its About screen and the About page through Robolectric against a
 * stub server. Every test begins with home, which resets the server, prepares a fresh install,
 * picks Malaysia and a language on the first screen and returns the home activity. drawer selects
 * a drawer row and returns the preference list shown in the container. row finds a preference by
 * its key and fails with that key if it is absent. click and pick tap a preference or a
 * list-dialog entry, then idle so the change applies before the next step. served waits until a
 * request carrying a given query key has reached the server.
 */
package com.galvadex.icuberewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.galvadex.icuberewards.sqlitedatabase.Deals_BranchList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_PromotionList;
import com.galvadex.icuberewards.utils.AppSettings;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import server.StubServer;

/** Settings (drawer entry 4), its About screen and the About page (drawer entry 3). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsReachTheNextRequestsAndTheScreen() {
        FragmentActivity home = home("English");
        Device.fix();
        ListView settings = drawer(home, 4);
        // The expected texts end in a newline after each row, so the check matches the whole
        // summary line of the outlet limit, which starts at 10.
        assertTrue(Device.texts(settings).contains("Load 10 outlets at a time\n"));
        // Clicking the nearby-location row turns it off; the outlet request then carries
        // use_gps=false and the list shows no distances.
        click(settings, "settings_outlet_nearbyLocation");
        click(settings, "settings_outlet_loadLimit");
        // Each pick answers the list dialog that the preceding click opened. The values 20, 30 and
        // 8 then appear in the summaries, in the stored gallery timeout and in the requests below.
        pick("20");
        click(settings, "settings_promotion_loadLimit");
        pick("30");
        click(settings, "settings_gallery_timeout");
        pick("8");
        assertTrue(Device.texts(settings).contains("Load 20 outlets at a time\nPromotions per page\nLoad 30 promotions at a time\n"));
        assertEquals("Hide the action bar after 8 seconds", pref(settings, "settings_gallery_timeout").getSummary().toString());
        assertEquals(8, AppSettings.getGalleryTimeOut(home));

        drawer(home, 1);
        // Drawer row 1 and then the first menu tile open the outlet list, whose request is
        // inspected.
        shadowOf((GridView) home.findViewById(R.id.menu_gridview)).performItemClick(0);
        Device.until(() -> StubServer.lastQuery("/genlocator.php").containsKey("use_gps"));
        assertEquals("false", StubServer.lastQuery("/genlocator.php").get("use_gps"));
        // A latitude is still sent while nearby location is off; only the distances disappear from
        // the list.
        assertNotEquals("0.0", StubServer.lastQuery("/genlocator.php").get("lat"));
        assertEquals("20", StubServer.lastQuery("/genlocator.php").get("limit_dur"));
        ListView outlets = (ListView) home.findViewById(R.id.merchant_listview);
        Device.until(() -> Device.texts(outlets).contains("Kopi Corner"));
        assertFalse(Device.texts(outlets).contains("km"));

        shadowOf(outlets).performItemClick(0);
        Device.idle();
        // The tab strip's first child holds the tab views. Tab 2 loads that outlet's promotions,
        // requested with seller_id and the promotion limit of 30.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.merchant_details_pagerslidingtabstrip)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        assertEquals("30", served("/genrss_ts.php", "seller_id").get("limit_dur"));
    }

    @Test
    public void languageChangeRelabelsTheDrawerAndTheSettings() {
        FragmentActivity home = home("English");
        click(drawer(home, 4), "settings_language");
        pick("中文");
        Device.idle();
        // The settings list is looked up again by the fragment tag rather than reusing the list
        // that drawer returned.
        ListView settings = (ListView) home.getSupportFragmentManager().findFragmentByTag("Setting").getView()
                .findViewById(android.R.id.list);
        // After the pick, both the preference titles and the summaries use the new language,
        // including the load-limit summary with its count of 10.
        assertTrue(Device.texts(settings).startsWith("账户\n登录\n分店\n显示分店距离\n每页分店数\n每次载入 10 间分店\n"));
        assertEquals("促销\n分店\n收藏\n关于\n设置\n", Device.texts(home.findViewById(R.id.navigation_drawer_list)));
        assertEquals("中文", AppSettings.getAppLanguage(home));
    }

    @Test
    public void clearAllRemovesCachedOutletsPromotionsAndImages() {
        FragmentActivity home = home("English");
        // Both image directories are resolved before Clear so their removal can be checked
        // afterwards.
        File outletImages = ImageLoaderSettings.getParentFileDirectory(home, ImageLoaderSettings.STORAGE_OUTLET);
        File promotionImages = ImageLoaderSettings.getParentFileDirectory(home, ImageLoaderSettings.STORAGE_PROMOTION);
        Deals_BranchList outlets = new Deals_BranchList(Activity_Base.getDealDb(home));
        Deals_PromotionList promotions = new Deals_PromotionList(Activity_Base.getDealDb(home));
        // the home's promotions page saves its images only while it shows, before the outlets hide it
        Device.until(() -> !promotions.readAllPromotionItem().isEmpty() && promotionImages.isDirectory());
        shadowOf((GridView) home.findViewById(R.id.menu_gridview)).performItemClick(0);
        Device.until(() -> !outlets.readCategoryWebList("RT00").isEmpty() && outletImages.isDirectory());
        // downloads still running would save their images again after Clear: the loader drops them
        ImageLoader.getInstance().stop();
        Device.idle();

        click(drawer(home, 4), "settings_application_clearAll");
        // Clear asks for confirmation first; the positive button starts the clearing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Clear all cached data?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast marks the end of clearing, so the test waits for it before checking the rows
        // and directories.
        Device.until(() -> "Successfully clear Data".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(outlets.readCategoryWebList("RT00").isEmpty());
        assertTrue(promotions.readAllPromotionItem().isEmpty());
        // The directories themselves must be gone, not just emptied.
        assertFalse(outletImages.exists());
        assertFalse(promotionImages.exists());
    }

    @Test
    public void settingsAboutShowsThePackageAndOpensTheStore() {
        drawer(home("English"), 4);
        Device.controller.recreate(); // the phone turns: the About step hides the settings now shown
        // After recreate the controller holds a new activity instance, so all lookups below use
        // it.
        FragmentActivity home = (FragmentActivity) Device.controller.get();
        click((ListView) home.findViewById(android.R.id.list), "settings_about");
        // Opening About leaves the settings fragment attached but hides it.
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("Setting").isVisible());
        ListView about = (ListView) home.getSupportFragmentManager().findFragmentByTag("Edit Profile").getView()
                .findViewById(android.R.id.list);
        // The rows give version 1.0, version code 1 and the package name, followed by the store
        // row.
        assertEquals("Version\n1.0\nVersion Code\n1\nPackage Name\ncom.galvadex.icuberewards\nPlay Store\n", Device.texts(about));
        click(about, "settings_about_PlayStore");
        // The store row starts a VIEW intent carrying the app's download address.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://app-download.example/qrdownload?", store.getDataString());
    }

    @Test
    public void aboutPageLoadsInTheCurrentLanguage() {
        FragmentActivity home = home("Bahasa Malaysia");
        drawer(home, 3);
        WebView page = (WebView) home.findViewById(R.id.fragment_webview_webview);
        // The language chosen on the first screen sets the lang parameter of the About page, ms
        // for Bahasa Malaysia, and the action bar title is translated as well.
        assertEquals("http://app.example/about.php?lang=ms", shadowOf(page).getLastLoadedUrl());
        assertEquals("Perihal", home.getActionBar().getTitle());
    }

    /** Fresh install: picks Malaysia and the language on the first screen, then continues home. */
    private static FragmentActivity home(String language) {
        // Resetting here gives each test its own fresh install with an empty server record.
        StubServer.reset();
        Device.prepare(true);
        Activity choose = Device.launch();
        // The test waits until the stored countries reply carries code 100 before opening the
        // country chooser.
        Device.until(() -> Integer.valueOf(100).equals(AppSettings.getCountries(choose).get("code")));
        choose.findViewById(R.id.txv_choose_country).performClick();
        pick("Malaysia");
        choose.findViewById(R.id.txv_choose_lang).performClick();
        pick(language);
        choose.findViewById(R.id.btn_continue).performClick();
        return (FragmentActivity) Device.follow(choose);
    }

    /** Picks a drawer row; returns the preference list it shows, if any. */
    private static ListView drawer(FragmentActivity home, int row) {
        shadowOf((ListView) home.findViewById(R.id.navigation_drawer_list)).performItemClick(row);
        Device.idle();
        // Searches inside the container only; a page without a preference list yields null.
        return (ListView) home.findViewById(R.id.container).findViewById(android.R.id.list);
    }

    private static int row(ListView list, String key) {
        // Scans the adapter rather than the visible children, so rows scrolled out of view are
        // found too; the error names the missing key.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no " + key);
    }

    private static Preference pref(ListView list, String key) {
        return (Preference) list.getAdapter().getItem(row(list, key));
    }

    /** Clicks the row of the preference with that key. */
    private static void click(ListView list, String key) {
        // Clicking through the list's shadow runs the preference's own click handling, and idling
        // lets any dialog or fragment it opens appear.
        shadowOf(list).performItemClick(row(list, key));
        Device.idle();
    }

    /** Picks an entry of the list dialog showing. */
    private static void pick(String entry) {
        // The latest dialog must be an AlertDialog with a list; each entry is matched by its
        // toString text.
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i).toString())) {
                shadowOf(list).performItemClick(i);
                Device.idle();
                return;
            }
        }
        throw new AssertionError("no " + entry);
    }

    /** The query of the last request to a path once one with that key came. */
    private static Map<String, String> served(String path, String key) {
        // The last query may belong to an earlier request, so it is read only once one with the
        // key has arrived.
        Device.until(() -> StubServer.lastQuery(path).containsKey(key));
        return StubServer.lastQuery(path);
    }
}
