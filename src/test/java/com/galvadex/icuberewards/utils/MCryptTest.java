package com.galvadex.icuberewards.utils;

import static org.junit.Assert.*;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card info cache: Base64, encrypted, written as hex, then read back (Viewpager_Profile). */
@RunWith(RobolectricTestRunner.class)
public class MCryptTest {

    @Test
    public void cachedTextReadsBackUnchanged() throws Exception {
        MCrypt mcrypt = new MCrypt();
        for (String data : new String[] { "", "{\"name\":\"Siti Nur \u00c5sa\",\"points\":\"1250\",\"historylist\":[]}" }) {
            String sEncode = new String(Base64.encode(data.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
            String hex = MCrypt.bytesToHex(mcrypt.encrypt(sEncode));
            assertTrue(hex.matches("([0-9a-f]{32})*"));
            assertFalse(data.length() > 0 && hex.contains(MCrypt.bytesToHex(sEncode.getBytes("UTF-8"))));
            byte[] decoded = Base64.decode(mcrypt.decrypt(hex), Base64.DEFAULT);
            assertEquals(data, new String(decoded, "UTF-8"));
        }
    }
}
