package com.galvadex.icuberewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;

import com.galvadex.icuberewards.model.Merchant_MenuItem;
import com.galvadex.icuberewards.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallChoosesCountryThenLaterStartShowsHome() {
        Device.prepare(true);
        Activity choose = Device.launch();
        assertTrue(choose instanceof Activity_Choose);
        Device.until(() -> AppSettings.getCountries(choose).toString().contains("Singapore"));

        choose.findViewById(R.id.txv_choose_country).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView countries = dialog.getListView();
        assertEquals("Malaysia", countries.getItemAtPosition(0));
        assertEquals("Singapore", countries.getItemAtPosition(1));
        shadowOf(countries).performItemClick(1);
        assertEquals("SG", AppSettings.getContry(choose));

        Activity home = Device.launch();
        assertTrue(home instanceof Activity_Base);
        GridView grid = (GridView) home.findViewById(R.id.menu_gridview);
        String[] names = home.getResources().getStringArray(R.array.menu_home_name);
        assertEquals(names.length, grid.getAdapter().getCount());
        assertEquals(names[0], ((Merchant_MenuItem) grid.getAdapter().getItem(0)).getName());
    }
}
