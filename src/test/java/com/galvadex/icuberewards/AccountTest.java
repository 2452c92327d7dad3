/*
 * Robolectric tests that drive the account screens through Activity_Base as a user would. Each
 * test calls start() to reset StubServer, prepare the device and launch the activity, then clicks
 * views, menu items and drawer rows and types into fields. The helpers wait through Device.idle(),
 * Device.until() and await() for background requests and fragment transactions, then check the
 * shown fragment, the latest dialog or toast, and the Deals_UserLogin table. Rotation recreates
 * the activity, after which the field a points at the new instance, so helpers always look views
 * up through it.
 */
package com.galvadex.icuberewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.galvadex.icuberewards.model.CardInfoHistoryList;
import com.galvadex.icuberewards.model.Login_UserItem;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.AppSettings;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;

import galvadex.custom.textview.FloatLabel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Login, forgot password, register, profile, edit profile, logout, favourites. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Card number of the member that loginByCard() logs in, stored as uid 1.
     */
    private static final String CARD = "6001000000000011";
    /**
     * Current activity; rotate() replaces it, so helpers read this field on each call instead of
     * keeping their own reference.
     */
    private Activity_Base a;

    @Test
    public void logsInByCardByEmailAndByFacebook() throws Exception {
        start();
        header();
        type(R.id.login_card_no, CARD);
        type(R.id.login_card_password, "abc12");
        // click, not send: a five-character password is refused before any request, so no loading
        // dialog appears to wait for.
        click(R.id.login_card);
        assertEquals(a.getString(R.string.dlg_msg_pass_not_enough), message());
        type(R.id.login_card_password, "wrong123");
        send(R.id.login_card);
        assertEquals("Invalid card number or password", message());
        type(R.id.login_card_password, "secret123");
        send(R.id.login_card);
        assertEquals(CARD, profile(1).getCardNumber());
        Fragment shownProfile = shown();
        // Opening the header while already on the profile must keep the same fragment instance,
        // checked by identity.
        header(); // the header on the profile keeps it
        assertSame(shownProfile, shown());

        menu(R.id.menu_action_logout);
        click(R.id.login_email);
        type(R.id.login_email_email, "weiming@mail.example");
        type(R.id.login_email_password, "password1");
        send(R.id.login_email_submit);
        assertEquals("Tan Wei Ming", profile(2).getName());
        // Device.until polls because the barcode and QR images are written to disk in the
        // background after login.
        for (String image : new String[] { "bcode", "qrcode" }) // this card's own, not the first member's
            Device.until(() -> new File(ImageLoaderSettings.getDirectory(a), "profile/" + image + "6001000000000029").exists());

        menu(R.id.menu_action_logout);
        click(R.id.login_facebook_auth); // the stand-in signs in as Alice Tan, 04/23/1990
        Login_UserItem fb = profile(4);
        // All fields are compared in one list so a failure shows every value; the social sign-in
        // user has uid 4 and an empty card number.
        assertEquals(Arrays.asList("Alice Tan", "alice.tan@mail.example", "100000000000001", "1990-04-23", ""),
                Arrays.asList(fb.getFacebookName(), fb.getEmail(), fb.getFacebookId(), fb.getBirthday(), fb.getCardNumber()));

        menu(R.id.menu_action_logout); // the phone turns while logging in: no crash when the request ends
        click(R.id.login_email);
        type(R.id.login_email_email, "weiming@mail.example");
        type(R.id.login_email_password, "password1");
        // The done check reads the login table, which outlives the recreated activity, so it holds
        // across the rotation.
        rotateWhileSending(R.id.login_email_submit, () -> login().isUserLogIn());
        // The e-mail login stores the same uid 2 as before the rotation.
        assertEquals(2, login().getUserProfile().getUid());
    }

    @Test
    public void forgotPasswordChecksCardAndNricThenShowsTheServersMessage() throws Exception {
        start();
        header();
        click(R.id.login_forgotcardpass);
        click(R.id.login_forgotpass_submit);
        assertEquals(a.getString(R.string.dlg_msg_invalid_cardno), message());
        type(R.id.login_forgotpass_card, CARD);
        // An eleven-digit NRIC fails the local check before any request; the twelve-digit values
        // below reach StubServer.
        type(R.id.login_forgotpass_ic, "90011514567");
        click(R.id.login_forgotpass_submit);
        assertEquals(a.getString(R.string.dlg_msg_invalid_nric), message());
        type(R.id.login_forgotpass_ic, "900115140000");
        send(R.id.login_forgotpass_submit);
        assertEquals("The card number and NRIC do not match", message());
        type(R.id.login_forgotpass_ic, "900115145678");
        send(R.id.login_forgotpass_submit);
        assertEquals("Password reset instructions have been sent to your registered email address", message());
        assertTrue(shown() instanceof Fragment_Login);
        rotate(); // the turned login screen hides itself for the e-mail form
        click(R.id.login_email);
        // Looked up by tag, since the rotation replaced the fragment instance that holds it.
        assertFalse(a.getSupportFragmentManager().findFragmentByTag("Login").isVisible());
        // Back leaves the e-mail form so the next part starts again from the login screen.
        a.onBackPressed();
        Device.idle();

        // the e-mail form's link opens the reset in its place, and the reset returns to it
        click(R.id.login_email);
        click(R.id.login_forgotpass);
        assertFalse(Fragment_LoginEmail.getFragment().isVisible());
        type(R.id.login_forgotpass_card, CARD);
        type(R.id.login_forgotpass_ic, "900115145678");
        send(R.id.login_forgotpass_submit);
        // After a successful reset the e-mail form, not the login screen, is the one shown.
        assertTrue(shown() instanceof Fragment_LoginEmail && !Fragment_Login.getFragment().isVisible());
    }

    @Test
    public void registerChecksTheFormThenLogsTheNewCardIn() throws Exception {
        start();
        header();
        click(R.id.login_register);
        // Each row fills one more field and expects the message for the next field still failing:
        // a one-word name fails the name check, a full name then fails on the empty NRIC, and so
        // on until only the address is missing.
        Object[][] steps = { { R.id.login_register_name, "Ahmad", R.string.dlg_msg_name_not_enough },
                { R.id.login_register_name, "Ahmad Faizal", R.string.dlg_msg_nric_not_enough },
                { R.id.login_register_ic, "880101105555", R.string.dlg_msg_contactno_required },
                { R.id.login_register_handphone, "123000777", R.string.dlg_msg_invalid_email },
                { R.id.login_register_email, "ahmad@mail.example", R.string.dlg_msg_address_required } };
        for (Object[] step : steps) {
            type((Integer) step[0], (String) step[1]);
            click(R.id.login_register_submit);
            assertEquals(a.getString((Integer) step[2]), message());
        }
        type(R.id.login_register_address, "1 Jalan Tun Razak, Kuala Lumpur");
        send(R.id.login_register_submit);
        Login_UserItem user = profile(4);
        // The new user gets uid 4 and a card number issued by StubServer.
        assertEquals(Arrays.asList("Ahmad Faizal", "6001000000000030"), Arrays.asList(user.getName(), user.getCardNumber()));
        assertEquals("6001000000000030", text(R.id.fragment_profile_txtBc));
        // A new card starts with zero points and zero cash, shown with three decimals.
        assertEquals("Points: 0.000 Cash: 0.000", text(R.id.login_dashboard_points));

        // no birthday and no gender from the registration: the form opens and saves
        menu(R.id.menu_action_edit_profile);
        // await() rather than idle(), since the edit form loads behind the loading dialog.
        await();
        type(R.id.login_editprofile_name, "Ahmad Faizal Ali");
        send(R.id.login_editprofile_submit);
        assertEquals("Profile updated", message());
        assertEquals("Ahmad Faizal Ali", login().getUserProfile().getName());
    }

    @Test
    public void profileShowsCardFlipsHistoryInfoAndTheCachedBalanceOffline() throws Exception {
        start();
        loginByCard();
        assertEquals("Points: 180.000 Cash: 1.800", text(R.id.login_dashboard_points));
        ViewAnimator flipper = (ViewAnimator) a.findViewById(R.id.viewflipper);
        assertEquals(0, flipper.getDisplayedChild());
        // A click on the card flipper switches it to its second child, the history side.
        flipper.performClick();
        Device.idle();
        assertEquals(1, flipper.getDisplayedChild());
        ListView history = (ListView) a.findViewById(R.id.fragment_login_profile_hstrList);
        assertEquals(3, history.getAdapter().getCount());
        CardInfoHistoryList newest = (CardInfoHistoryList) history.getAdapter().getItem(0);
        // Row 0 is the newest entry; merchant, amount and points are joined so one assertion
        // checks all three.
        assertEquals("Glow Spa Bangsar 120.00 120", newest.getMerchant() + " " + newest.getSpend_amnt() + " " + newest.getPoint());
        // Device.texts joins the texts of the whole view tree, one per line, so the profile fields
        // must appear in exactly this order.
        assertTrue(Device.texts(a.findViewById(R.id.login_dashboard_profile_name).getRootView()).contains(
                "Aisyah Rahman\naisyah@mail.example\n+60123456789\n900115145678\n2015-01-10\n" + CARD + "\n"));
        android.widget.Adapter favourites = ((galvadex.custom.ListViews.HorizontalListView) a.findViewById(R.id.login_dashboard_fav_list)).getAdapter();
        Device.until(() -> favourites.getCount() == 2); // the member's two favourite outlets

        File copy = new File(ImageLoaderSettings.getDirectory(a), "profile/card_info");
        // The cached card info on disk must not hold the member's name as plain UTF-8 text.
        assertFalse(new String(Files.readAllBytes(copy.toPath()), "UTF-8").contains("Aisyah")); // encrypted
        // Leaves the profile through drawer row 4 so that header() below opens it again, this time
        // with StubServer down.
        drawer(4);
        StubServer.stop();
        try {
            header();
            profile(1);
            // Offline, the profile still shows, from the cached balance, after a no-connection
            // toast.
            assertEquals(a.getString(R.string.toast_no_conn), ShadowToast.getTextOfLatestToast());
            assertEquals("Points: 180.000 Cash: 1.800", text(R.id.login_dashboard_points));
            Device.idle(); // the favourites refresh fails: the stored ones stay shown
            assertEquals(View.GONE, a.findViewById(R.id.login_dashboard_fav_notext).getVisibility());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void userWithoutCardRegistersOneFromTheNoCardDialog() throws Exception {
        start();
        header();
        click(R.id.login_facebook_auth);
        // The no-card dialog appears only after the sign-in request ends, so the test waits for
        // its fragment tag.
        Device.until(() -> a.getSupportFragmentManager().findFragmentByTag("NoCard") != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dlg_msg_no_card), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        // The register form opens with the signed-in user's name already filled in.
        assertEquals("Alice Tan", ((FloatLabel) a.findViewById(R.id.login_register_name)).getEditText().getText().toString());
        type(R.id.login_register_ic, "900423105555");
        type(R.id.login_register_handphone, "122223333");
        type(R.id.login_register_address, "2 Jalan Ampang");
        // Done once the stored profile has a non-empty card number, read from the table that
        // survives the rotation.
        rotateWhileSending(R.id.login_register_submit, () -> login().getUserProfile().getCardNumber().length() > 0);
        assertEquals("6001000000000030", login().getUserProfile().getCardNumber());
    }

    @Test
    public void editProfileLoadsTheFormAndSavesItWithANewPassword() throws Exception {
        start();
        loginByCard();
        menu(R.id.menu_action_edit_profile);
        await();
        assertTrue(shown() instanceof Fragment_LoginEditProfile);
        // The phone field holds the number without the prefix that the profile page shows.
        assertEquals("Aisyah Rahman aisyah@mail.example 123456789 1990-01-15", field(R.id.login_editprofile_name) + " "
                + field(R.id.login_editprofile_email) + " " + field(R.id.login_editprofile_handphone) + " " + text(R.id.login_editprofile_birthday));
        assertTrue(((RadioButton) a.findViewById(R.id.login_editprofile_gender_female)).isChecked());

        type(R.id.login_editprofile_name, "Aisyah Binti Rahman");
        type(R.id.login_editprofile_handphone, "123000999");
        click(R.id.login_editprofile_gender_male);
        click(R.id.login_editprofile_birthday_change);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        // DatePicker months count from 0, so month 1 is saved as 02 in the birthday asserted
        // below.
        picker.updateDate(1991, 1, 20);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        click(R.id.login_editprofile_change_password_switch);
        // The password fields show only after the switch is clicked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_editprofile_oldpassword).getVisibility());
        type(R.id.login_editprofile_oldpassword, "wrongpass");
        type(R.id.login_editprofile_newpassword, "newpass1");
        type(R.id.login_editprofile_confirmnewpassword, "newpass1");
        send(R.id.login_editprofile_submit);
        // A wrong old password is rejected by StubServer and nothing is saved.
        assertEquals("The old password is incorrect", message());
        type(R.id.login_editprofile_oldpassword, "secret123");
        send(R.id.login_editprofile_submit);
        assertEquals("Profile updated", message());
        assertTrue(shown() instanceof Viewpager_Profile);
        Login_UserItem user = login().getUserProfile();
        assertEquals(Arrays.asList("Aisyah Binti Rahman", "123000999", "Male", "1991-02-20"),
                Arrays.asList(user.getName(), user.getPhoneNumber(), user.getGender(), user.getBirthday()));

        menu(R.id.menu_action_logout);
        type(R.id.login_card_no, CARD);
        type(R.id.login_card_password, "newpass1");
        // Logging in with the new password proves the change reached StubServer.
        rotateWhileSending(R.id.login_card, () -> login().isUserLogIn());
        // The card login stores uid 1 again, across the rotation.
        assertEquals(1, login().getUserProfile().getUid());
    }

    @Test
    public void logoutFromProfileMenuAndFromSettingsEmptiesLoginAndResetsTheHeaderPicture() throws Exception {
        start();
        for (boolean fromSettings : new boolean[] { false, true }) {
            // the Facebook picture the phone saved (graph.facebook.com is not reachable here)
            File picture = ImageLoaderSettings.getFileDirectory(a, ImageLoaderSettings.STORAGE_LOGIN_PROFILE, null, null, null);
            picture.getParentFile().mkdirs();
            // A small PNG written where the app reads the header picture from, so the header shows
            // it instead of the default icon.
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            header();
            click(R.id.login_facebook_auth);
            // Waits for both the profile and the header picture, which change at different times
            // after sign-in.
            Device.until(() -> shown() instanceof Viewpager_Profile && headerPicture() != R.drawable.com_facebook_profile_default_icon);
            if (fromSettings) {
                drawer(4);
                Fragment_Settings settings = (Fragment_Settings) shown();
                View entries = settings.getView().findViewById(android.R.id.list);
                // The settings list's first entries, read as texts, show Logout while logged in
                // and Login after logging out.
                assertTrue(Device.texts(entries).startsWith("Account\nLogout\nOutlets\n"));
                preference(settings, "settings_account_logout");
                assertEquals(a.getString(R.string.toast_succes_logout), ShadowToast.getTextOfLatestToast());
                assertTrue(Device.texts(entries).startsWith("Account\nLogin\nOutlets\n"));
                // Login from settings opens the login screen, where the loop's shared checks below
                // apply.
                preference(settings, "settings_account_login");
            } else {
                menu(R.id.menu_action_logout);
            }
            assertFalse(login().isUserLogIn());
            // Either way of logging out deletes the saved picture file and resets the header to
            // the default icon.
            assertFalse(picture.exists());
            assertEquals(R.drawable.com_facebook_profile_default_icon, headerPicture());
            assertTrue(shown() instanceof Fragment_Login);
        }
    }

    @Test
    public void favouritesNeedLoginThenListFilterOpenAndUnfavourite() throws Exception {
        start();
        drawer(2);
        // Drawer row 2 without a login shows a toast and the login screen instead of the
        // favourites.
        assertEquals(a.getString(R.string.toast_login_required), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof Fragment_Login);

        loginByCard();
        drawer(2);
        ListView list = (ListView) a.findViewById(R.id.favourite_merchant_listview);
        Device.until(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Glow Spa Bangsar", "Kopi Corner Bukit Bintang"), names(list));

        menu(R.id.menu_action_filter);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ListView categories = (ListView) filter.findViewById(R.id.dialog_list_view);
        // Item 2 of the category dialog is clicked to turn that category off before the positive
        // button applies the filter.
        shadowOf(categories).performItemClick(2); // Beauty & Health off
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(Arrays.asList("Kopi Corner Bukit Bintang"), names(list));

        // The favourite control in row 0 removes that outlet; StubServer's set for uid 1 is polled
        // since the request runs in the background.
        list.getChildAt(0).findViewById(R.id.list_merchant_favourite_hidden).performClick();
        Device.until(() -> !StubServer.favourites(1).contains("101"));
        // Only one favourite stays on the server, in its stored order.
        assertEquals(new LinkedHashSet<String>(Arrays.asList("301")), StubServer.favourites(1));
        shadowOf(list).performItemClick(0);
        Device.idle();
        assertTrue(shown() instanceof Viewpager_MerchantDetail);
        click(R.id.merchant_details_info_map); // no outlet list opened since the start
        assertTrue(shown() instanceof Fragment_Map && !Viewpager_MerchantDetail.getFragment().isVisible());
    }

    // ---------------------------------------------------------------- the user's steps

    private void start() throws Exception {
        StubServer.reset();
        // The country is stored before launch so the activity starts with it.
        Device.prepare(true);
        AppSettings.setContry(Device.app(), "MY");
        a = (Activity_Base) Device.launch();
    }

    private void header() {
        click(R.id.navigation_drawer_header);
    }

    private void drawer(int position) {
        // performItemClick calls the list's item click listener for that position, as a tap on a
        // drawer row would.
        shadowOf((ListView) a.findViewById(R.id.navigation_drawer_list)).performItemClick(position);
        Device.idle();
    }

    private void loginByCard() {
        header();
        type(R.id.login_card_no, CARD);
        type(R.id.login_card_password, "secret123");
        send(R.id.login_card);
        // Waits for the profile and checks the member is stored as uid 1.
        profile(1);
    }

    private void menu(int id) {
        shadowOf(a).clickMenuItem(id);
        Device.idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        Device.idle();
    }

    /** Clicks and waits for the request behind the loading dialog. */
    private void send(int id) {
        a.findViewById(id).performClick();
        await();
    }

    /** Clicks, then the phone is turned while the request runs, until it is done. */
    private void rotateWhileSending(int id, java.util.concurrent.Callable<Boolean> done) {
        a.findViewById(id).performClick();
        // Rotates right after the click, while the request is still pending, so its result arrives
        // at the recreated activity.
        rotate();
        Device.until(done);
        await();
    }

    private void rotate() {
        // recreate() destroys and rebuilds the activity, so a must be refreshed from the
        // controller or later lookups would search the destroyed one.
        Device.controller.recreate();
        a = (Activity_Base) Device.controller.get();
    }

    private void await() {
        FragmentManager fm = a.getSupportFragmentManager();
        // Pending transactions run inside the loop so a loading fragment added or removed by a
        // transaction counts; the wait ends once no fragment is tagged loading.
        Device.until(() -> {
            fm.executePendingTransactions();
            return fm.findFragmentByTag("loading") == null;
        });
        Device.idle();
    }

    private void type(int id, String text) {
        View v = a.findViewById(id);
        (v instanceof FloatLabel ? ((FloatLabel) v).getEditText() : (EditText) v).setText(text);
    }

    private void preference(Fragment_Settings settings, String key) {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        Preference wanted = settings.findPreference(key);
        // Finds the row whose adapter item is the preference itself, compared by identity, and
        // clicks it; with no match nothing is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == wanted)
                shadowOf(list).performItemClick(i);
        Device.idle();
    }

    // ---------------------------------------------------------------- what the user sees

    private Deals_UserLogin login() {
        // A new Deals_UserLogin over the activity's database on each call, so the latest stored
        // login is read even after rotations.
        return new Deals_UserLogin(Activity_Base.getDealDb(a));
    }

    /** The profile is showing its card tab and the login table holds this user. */
    private Login_UserItem profile(int uid) {
        // Requires both the profile pager and its card tab's points view, so callers see a loaded
        // profile.
        Device.until(() -> shown() instanceof Viewpager_Profile && a.findViewById(R.id.login_dashboard_points) != null);
        Login_UserItem user = login().getUserProfile();
        assertEquals(uid, user.getUid());
        return user;
    }

    private Fragment shown() {
        a.getSupportFragmentManager().executePendingTransactions();
        List<Fragment> all = a.getSupportFragmentManager().getFragments();
        // Walks fragments from the last added and returns the first visible one in R.id.container;
        // null if none, so instanceof checks on it fail.
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i) != null && all.get(i).getId() == R.id.container && all.get(i).isVisible())
                return all.get(i);
        return null;
    }

    private String message() {
        // valueOf turns a null message into the text null rather than throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String field(int id) {
        return ((FloatLabel) a.findViewById(id)).getEditText().getText().toString();
    }

    private int headerPicture() {
        // The resource id the header drawable was made from, compared with the default icon.
        return shadowOf(((ImageView) a.findViewById(R.id.navigation_drawer_profile_image)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((Merchant_Item) list.getAdapter().getItem(i)).getName());
        return names;
    }
}
