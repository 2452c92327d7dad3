/*
 * Feeds hand-built XML through the app's SAX handlers and checks the counts and items they
 * collect. parse wraps the string with HttpRequest's InputSource helper and runs a new SAX reader
 * with the given handler. BRANCH and ITEM are String.format templates for outlet and promotion
 * elements. The last test instead posts JSON to the stub server.
 */
package com.galvadex.icuberewards.parser;

import static org.junit.Assert.*;

import com.galvadex.icuberewards.model.GPSInfoArea_Item;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.model.Promotion_Item;
import com.galvadex.icuberewards.utils.HttpRequest;

import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The outlet and promotion replies, parsed the way the screens parse them. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * The placeholders fill in order: id, name, feature code and favourite code. The descs CDATA
     * holds a bare ampersand that plain XML text would reject, and L2 is left empty.
     */
    private static final String BRANCH = "<Branch><Id>%s</Id><Typ>R</Typ><Nm>%s</Nm><Lat>3.139</Lat><Lon>101.6869</Lon>"
            + "<L1>1 Jalan X</L1><L2></L2><Pc>50000</Pc><St>KL</St><Tel>+603 1234</Tel><Img>http://a.example/12.jpg</Img>"
            + "<ImgThumb>http://a.example/12_t.jpg</ImgThumb><Tag>RT00</Tag><ExtraInfo>{\"Points\":\"1 pt\"}</ExtraInfo>"
            + "<descs><![CDATA[<p>Good & cheap</p>]]></descs><feature_cd>%s</feature_cd><status_cd>A</status_cd>"
            + "<distance>1.25</distance><fav_cd>%s</fav_cd><gallery></gallery></Branch>";

    /**
     * %1$s reuses the id in the title and link. The second plain %s takes the second argument, so
     * a test can append extra elements such as GPS points to the item.
     */
    private static final String ITEM = "<item><Id>%s</Id><feed_id>rw_OFF</feed_id><category>food</category><state>MY_KLV</state>"
            + "<strDt>2015-05-01</strDt><expDt>2015-06-01</expDt><title>Deal %1$s</title><subtitle>Sub</subtitle>"
            + "<link>http://p.example/%1$s</link><pubDate>Tue, 05 May 2015 10:00:00 +0800</pubDate>"
            + "<description><![CDATA[<p>Hi</p>]]></description><emb_url>http://p.example/e.jpg</emb_url>"
            + "<tn>http://p.example/t.jpg</tn><priority>1</priority><gallerydata></gallerydata><merchant_info></merchant_info>"
            + "<seller_info>12;Shop A|13;Shop B</seller_info>%s</item>";

    private static void parse(DefaultHandler handler, String xml) throws Exception {
        // A new reader per call keeps one test's parse from affecting another; each handler
        // instance is used only once.
        XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        xr.setContentHandler(handler);
        xr.parse(HttpRequest.getInputSourceFromString(xml));
    }

    @Test
    public void merchantReplyGivesCountAndBranches() throws Exception {
        MerchantParser parser = new MerchantParser();
        // The feature and favourite codes compare case-insensitively: lowercase "y" reads as
        // featured, "Y" as favourite and "N" as neither.
        parse(parser, "<result><totalresultCount>42</totalresultCount>" + String.format(BRANCH, "12", "Shop A", "y", "N")
                + String.format(BRANCH, "13", "Shop B", "N", "Y") + "</result>");

        assertEquals(42, parser.getTotalItem());
        List<Merchant_Item> list = parser.getBranchList();
        assertEquals(2, list.size());
        Merchant_Item a = list.get(0);
        assertEquals("12", a.getBid());
        assertEquals("Shop A", a.getName());
        assertEquals(3.139, a.getLatitude(), 1e-9);
        assertEquals(101.6869, a.getLongitude(), 1e-9);
        assertEquals(1.25, a.getDistance(), 1e-9);
        assertEquals("{\"Points\":\"1 pt\"}", a.getExtrainfo());
        // CDATA content comes back verbatim, with its markup and raw ampersand.
        assertEquals("<p>Good & cheap</p>", a.getDescs());
        assertEquals("", a.getL2());
        assertTrue(a.isFeature_cd());
        assertFalse(a.isFavourite());
        assertFalse(list.get(1).isFeature_cd());
        assertTrue(list.get(1).isFavourite());
        assertEquals("Shop B", list.get(1).getName());
    }

    @Test
    public void merchantReplyWithBadNumberFails() {
        // Neither a non-numeric distance nor an empty total count falls back to a default; both
        // raise NumberFormatException out of parse.
        assertThrows(NumberFormatException.class, () -> parse(new MerchantParser(),
                "<result><totalresultCount>42</totalresultCount>" + String.format(BRANCH, "12", "A", "N", "N")
                        .replace("<distance>1.25", "<distance>far") + "</result>"));
        assertThrows(NumberFormatException.class, () -> parse(new MerchantParser(),
                "<result><totalresultCount></totalresultCount></result>"));
    }

    @Test
    public void promotionFeedGivesItemsAndTheirGpsPoints() throws Exception {
        PromotionParser parser = new PromotionParser();
        // Item 101 has two GPS points and item 102 has none. The total count follows the items and
        // is still read.
        parse(parser, "<rss><channel><title>Feed</title>"
                + String.format(ITEM, "101", "<GPSName>Shop A</GPSName><lat>3.14</lat><long>101.69</long>"
                        + "<GPSName>Shop B</GPSName><lat>1.30</lat><long>103.80</long>")
                + String.format(ITEM, "102", "") + "<totalresultCount>25</totalresultCount></channel></rss>");

        assertEquals(25, parser.getTotalItem());
        List<Promotion_Item> items = parser.getPromoList();
        assertEquals(2, items.size());
        Promotion_Item p = items.get(0);
        assertEquals("101", p.getPid());
        assertEquals("Deal 101", p.getTitle());
        assertEquals("MY_KLV", p.getState());
        assertEquals("Tue, 05 May 2015 10:00:00 +0800", p.getPubDate());
        assertEquals("<p>Hi</p>", p.getDescription());
        assertEquals("12;Shop A|13;Shop B", p.getSellerId());
        assertEquals("", p.getMerchantId());
        assertEquals("102", items.get(1).getPid());

        // Each GPS point becomes its own entry carrying its item's id, feed and category; 102 adds
        // none, so there are 2.
        List<GPSInfoArea_Item> gps = parser.getPromoGPSList();
        assertEquals(2, gps.size());
        GPSInfoArea_Item b = gps.get(1);
        assertEquals("101", b.getId());
        assertEquals("rw_OFF", b.getFeed_id());
        assertEquals("food", b.getCategory());
        assertEquals("Shop B", b.getName());
        assertEquals(1.30, b.getLatitude(), 1e-9);
        assertEquals(103.80, b.getLongitude(), 1e-9);
    }

    @Test
    public void indentedRepliesParseLikeCompactOnes() throws Exception {
        MerchantParser merchants = new MerchantParser();
        // Whitespace between elements must not leak into the values: the indented replies give the
        // same count and ids as the compact ones.
        parse(merchants, "<result>\n  <totalresultCount>42</totalresultCount>\n  <Branch>\n    <Id>12</Id>\n"
                + "    <Nm>Shop A</Nm>\n  </Branch>\n</result>");
        assertEquals(42, merchants.getTotalItem());
        assertEquals("12", merchants.getBranchList().get(0).getBid());

        PromotionParser promotions = new PromotionParser();
        parse(promotions, "<rss><channel>\n  <totalresultCount>25</totalresultCount>\n  <item>\n    <Id>101</Id>\n"
                + "  </item>\n</channel></rss>");
        assertEquals(25, promotions.getTotalItem());
        assertEquals("101", promotions.getPromoList().get(0).getPid());
    }

    /** A JSON post (here a Facebook sign-in) keeps a Chinese name intact. */
    @Test
    public void jsonPostKeepsNonLatinText() throws Exception {
        server.StubServer.start();
        JSONObject request = new JSONObject().put("tag", "updateFB").put("facebookid", "200000000000002")
                .put("fbname", "陈大文").put("email", "chen@mail.example");
        JSONObject reply = new JSONObject(HttpRequest.getStringHttpResponse_JSONRequest(
                "https://api.example/login_api/index.php", request));
        server.StubServer.reset();
        // The stub server replies with the name it received, so equality shows the non-Latin
        // characters survived the round trip.
        assertEquals("陈大文", reply.getString("name"));
    }
}
