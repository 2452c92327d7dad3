/*
 * Exercises three local tables, Deals_BranchList, Deals_UserLogin and Deals_UserActions, on a
 * writable database that open() gets under Robolectric before each test. Branches come from
 * branch() with a '|'-joined category tag, and bids() reduces a result list to its bids so that
 * the order is checked. The tests fix how category load marks survive reloads, how favourites are
 * filtered by selected categories, how profile updates match on uid, and how actions are grouped
 * into send batches.
 */
package com.galvadex.icuberewards.sqlitedatabase;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.galvadex.icuberewards.model.Login_UserItem;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.model.Merchant_MenuItem;
import com.galvadex.icuberewards.model.UserAction_Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local tables behind the outlet lists, favourites, login and the user-action log. */
@RunWith(RobolectricTestRunner.class)
public class DealsTablesTest {

    private SQLiteDatabase db;

    @Before
    public void open() {
        // The login test expects no user at the start, so the tests rely on the tables beginning
        // empty.
        db = new SQLite_DealsDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    private static Merchant_Item branch(String bid, String tag, double distance, boolean favourite) {
        Merchant_Item m = new Merchant_Item();
        m.setBid(bid);
        m.setName("Shop " + bid);
        m.setTag(tag);
        m.setDistance(distance);
        m.setFavourite(favourite);
        return m;
    }

    private static List<String> bids(List<Merchant_Item> list) {
        List<String> bids = new ArrayList<String>();
        for (Merchant_Item m : list)
            bids.add(m.getBid());
        return bids;
    }

    private static Merchant_MenuItem menu(String category) {
        Merchant_MenuItem item = new Merchant_MenuItem();
        item.setCategory(category);
        return item;
    }

    @Test
    public void categoryListIsTheLastLoadOfThatCategory() {
        Deals_BranchList table = new Deals_BranchList(db);
        // A and B are loaded for RT01, then B alone for RT02, so B's load mark collects both
        // categories in load order with a trailing bar.
        table.insertORupdateWeb_ArrayData(Arrays.asList(branch("A", "RT01", 2.0, false),
                branch("B", "RT01|RT02", 1.0, false)), "RT01");
        table.insertORupdateWeb_ArrayData(Arrays.asList(branch("B", "RT01|RT02", 1.0, false)), "RT02");
        // B (distance 1.0) is expected before A (2.0), although A was inserted first.
        assertEquals(Arrays.asList("B", "A"), bids(table.readCategoryWebList("RT01")));
        assertEquals("RT01|RT02|", table.getBranchItem("B").getWebLoad());

        // A refresh of RT01 that no longer returns A.
        table.updateCategoryDataToLocal("RT01");
        // After updateCategoryDataToLocal("RT01") and a reload without A, RT01 moves to the end of
        // B's mark and A's mark becomes "", so the row is kept rather than removed.
        table.insertORupdateWeb_ArrayData(Arrays.asList(branch("B", "RT01|RT02", 1.0, false)), "RT01");
        assertEquals(Arrays.asList("B"), bids(table.readCategoryWebList("RT01")));
        assertEquals(Arrays.asList("B"), bids(table.readCategoryWebList("RT02")));
        assertEquals("RT02|RT01|", table.getBranchItem("B").getWebLoad());
        assertEquals("", table.getBranchItem("A").getWebLoad());
        assertNull(table.getBranchItem("Z"));
    }

    @Test
    public void favouritesAreFilteredBySelectedCategories() {
        Deals_BranchList table = new Deals_BranchList(db);
        table.insertORupdateWeb_ArrayData(Arrays.asList(branch("C", "RT01", 1.0, false)), "RT01");
        // E is passed with favourite false, so it never appears in the favourite lists below.
        table.insertORupdateFavourite_ArrayData(Arrays.asList(branch("C", "RT01", 1.0, true),
                branch("D", "RT03|RT02", 1.0, true), branch("E", "RT01", 1.0, false)));
        // A favourites refresh keeps the category load marks.
        assertEquals(Arrays.asList("C"), bids(table.readCategoryWebList("RT01")));

        // showAll has no category; like the other menu items, it counts as selected until
        // setFilter_selection(false).
        Merchant_MenuItem showAll = new Merchant_MenuItem();
        List<Merchant_MenuItem> filter = Arrays.asList(menu("RT01"), menu("RT02"), showAll);
        // C matches RT01, and D matches RT02 inside its tag "RT03|RT02".
        assertEquals(Arrays.asList("C", "D"), bids(table.readCategoryFavouriteList(filter)));

        // Arrays.asList keeps the same objects, so these setters change the filter that the table
        // reads; only RT02 stays selected, which leaves D.
        filter.get(0).setFilter_selection(false);
        showAll.setFilter_selection(false);
        assertEquals(Arrays.asList("D"), bids(table.readCategoryFavouriteList(filter)));
        filter.get(1).setFilter_selection(false);
        // When no category is selected the list is empty, not all favourites.
        assertTrue(table.readCategoryFavouriteList(filter).isEmpty());

        table.removeAllFavouriteToNoFavourite();
        assertTrue(table.readAllCategoryFavouriteList().isEmpty());
        assertFalse(table.getBranchItem("C").isFavourite());
        table.toogleFavourite("C");
        // Z is an unknown bid, so the toggle is expected to change nothing and not throw.
        table.toogleFavourite("Z");
        assertEquals(Arrays.asList("C"), bids(table.readAllCategoryFavouriteList()));
    }

    @Test
    public void loginUpdateAndLogout() {
        Deals_UserLogin login = new Deals_UserLogin(db);
        assertFalse(login.isUserLogIn());
        // With nobody logged in, a profile is still returned, with uid 0.
        assertEquals(0, login.getUserProfile().getUid());

        Login_UserItem user = new Login_UserItem();
        user.setUid(7);
        user.setName("Ali");
        user.setCardNumber("6001");
        login.userLogin(user);
        assertTrue(login.isUserLogIn());
        assertEquals(7, login.getUserProfile().getUid());
        assertEquals("6001", login.getUserProfile().getCardNumber());

        user.setName("Ali Baba");
        user.setUid(8);
        // The update matches the stored row by uid: uid 8 leaves "Ali" in place, and uid 7 then
        // applies "Ali Baba".
        login.updateUserProfile(user);
        assertEquals("Ali", login.getUserProfile().getName());
        user.setUid(7);
        login.updateUserProfile(user);
        assertEquals("Ali Baba", login.getUserProfile().getName());

        login.userLogOut();
        assertFalse(login.isUserLogIn());
    }

    private static UserAction_Item action(String tag, String id, int userId) {
        UserAction_Item a = new UserAction_Item();
        a.setTagName(tag);
        a.setItemId(id);
        a.setCount("1");
        a.setUserId(userId);
        a.setCreatedTimeStamp("2015-05-05 10:00:00.0");
        return a;
    }

    /** An action logged while a batch is being sent stays for the next batch. */
    @Test
    public void actionLoggedDuringASendIsKeptForTheNextBatch() {
        Deals_UserActions log = new Deals_UserActions(db);
        log.insertUserAction(action("outlet_view", "12", 7));
        // Only actions logged before the stamp get b1, so app_share, logged after it, stays out of
        // the b1 batch.
        log.updateAllUserActionsBatchTimeStamp("b1");
        log.insertUserAction(action("app_share", "Android", 0));
        assertEquals(1, log.getAllUserActionsBatchTimeStamp("b1").size());

        // Removing b1 deletes only the stamped row, so app_share survives and the b2 stamp picks
        // it up.
        log.removeUserActionsByBatchTimeStamp("b1");
        assertTrue(log.hasUserAction());
        log.updateAllUserActionsBatchTimeStamp("b2");
        assertEquals("app_share", log.getAllUserActionsBatchTimeStamp("b2").get(0).getTagName());
    }
}
