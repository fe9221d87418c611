/*
 * Checks that the home-screen model classes turn JSON replies into lists and fields, running under
 * Robolectric so each model gets an application Context. Two helpers build the fixtures: English
 * month names counted back from the current month, and one-row rank arrays. Each test feeds these
 * to a model's parse method and reads the getters back. It then parses again with one key removed,
 * to check which lists still load and which come back empty.
 */
package com.solrerio.siaranku.com;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solrerio.siaranku.com.models.ClassBanner;
import com.solrerio.siaranku.com.models.ClassBc;
import com.solrerio.siaranku.com.models.ClassTopR;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

/** The home feed's and the top rank's models, parsing the server's replies. */
@RunWith(RobolectricTestRunner.class)
public class HomeModelsTest {

    /**
     * Handed to each model's constructor; every test builds its own model, so parsed lists never
     * carry over between tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Full English name of the month `back` months before now; the top-rank model is expected to
     * key its host tabs by these names, so month(0) must equal the first tab header.
     */
    private static String month(int back) {
        return LocalDate.now().withDayOfMonth(1).minusMonths(back).getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    /**
     * One-element array holding a rank row with id "1", picture and level "2", and the amount
     * under amountKey, so host rows ("topr_gold") and spender rows ("topr_coin") share one
     * builder.
     */
    private static JSONArray one(String name, String amountKey, String amount) throws Exception {
        return new JSONArray().put(new JSONObject().put("topr_id", "1").put("topr_name", name)
                .put("topr_pc", "p.png").put("topr_lvl", "2").put(amountKey, amount));
    }

    @Test
    public void topRankTabsAreThisMonthAndTheThreeBeforeThenTheSpenderPeriods() throws Exception {
        // A fifth, older month is put in first; the asserts below show it must not push Host3 out
        // of the fourth tab.
        JSONObject hosts = new JSONObject().put(month(4), one("Old", "topr_gold", "9"));
        // Host i with gold i sits under month(i), so tab i+1 should hold Host i; for example, tab
        // 2 reads gold "1".
        for (int i = 0; i < 4; i++) hosts.put(month(i), one("Host" + i, "topr_gold", String.valueOf(i)));
        JSONObject spenders = new JSONObject();
        // Spender periods come under er_dt61 to er_dt64 with coin "5"+i, so period 4 gives User4
        // with "54".
        for (int i = 1; i <= 4; i++) spenders.put("er_dt6" + i, one("User" + i, "topr_coin", "5" + i));

        ClassTopR topR = new ClassTopR(context);
        topR.parse(hosts, "host");
        topR.parse(spenders, "spender");
        assertEquals(month(0), topR.getHsHead1());
        assertEquals(month(3), topR.getHsHead4());
        assertEquals("Host0", topR.getListMonth1().get(0).getName());
        assertEquals("Host3", topR.getListMonth4().get(0).getName());
        assertEquals("host", topR.getListMonth2().get(0).getType());
        // For host rows getGd carries the gold amount.
        assertEquals("1", topR.getListMonth2().get(0).getGd());
        assertEquals("Today,Week,Month,All",
                topR.getHsSpd1() + "," + topR.getHsSpd2() + "," + topR.getHsSpd3() + "," + topR.getHsSpd4());
        assertEquals("User4", topR.getListSpender4().get(0).getName());
        // For spender rows the same getter carries the coin amount.
        assertEquals("54", topR.getListSpender4().get(0).getGd());
        assertEquals("spender", topR.getListSpender1().get(0).getType());

        // a reply without last month or without the week: the lists before it still load
        hosts.remove(month(1));
        topR.parse(hosts, "host");
        assertEquals("Host0", topR.getListMonth1().get(0).getName());
        // Tab 2 held Host1 after the first parse; it must now be empty, not stale.
        assertEquals(0, topR.getListMonth2().size());
        spenders.remove("er_dt62");
        topR.parse(spenders, "spender");
        assertEquals("User1", topR.getListSpender1().get(0).getName());
        // The same holds for spenders: period 2 empties while period 1 reloads.
        assertEquals(0, topR.getListSpender2().size());
    }

    @Test
    public void bannersSkipWhatIsNotAnObject() throws Exception {
        ClassBanner bn = new ClassBanner(context);
        // The bare number 7 between the objects is skipped, so two banners load; the second has
        // only bn_id.
        bn.parse(new JSONArray("[{\"bn_id\":\"1\",\"bn_nwi\":\"401\",\"bn_pc\":\"b.png\"}, 7, {\"bn_id\":\"2\"}]"));
        assertEquals(2, bn.getListBanners().size());
        assertEquals("401", bn.getListBanners().get(0).getNwId());
        assertEquals("b.png", bn.getListBanners().get(0).getPc());
        // Fields absent from the reply read back as empty strings, not null.
        assertEquals("", bn.getListBanners().get(1).getNwId());
    }

    @Test
    public void broadcastsAreSortedByStateAndNeedAllThreeLists() throws Exception {
        // As the asserts read it, bc_nm1 fills getListBcsO, bc_nm2 fills getListBcsN and bc_nm3
        // fills getListBcsFv.
        JSONObject feed = new JSONObject()
                .put("bc_nm1", new JSONArray("[{\"b_id\":\"1\",\"b_pv\":\"50\",\"b_nm\":\"Sari\"}]"))
                .put("bc_nm2", new JSONArray("[{\"b_id\":\"2\",\"b_str\":\"08:00\"}]"))
                .put("bc_nm3", new JSONArray());
        ClassBc bc = new ClassBc(context);
        bc.parse(feed);
        assertEquals("50", bc.getListBcsO().get(0).getPpv());
        assertEquals("Sari", bc.getListBcsO().get(0).getFname());
        assertEquals("08:00", bc.getListBcsN().get(0).getStrt());
        assertEquals(0, bc.getListBcsFv().size());

        // Without bc_nm3 the whole parse yields nothing: even bc_nm1's list, filled by the
        // previous parse, is empty afterwards.
        feed.remove("bc_nm3");
        bc.parse(feed);
        assertEquals(0, bc.getListBcsO().size());

        // parsePromo maps prom_id and prom_txt_btn; the promo text, absent here, reads as "".
        bc.parsePromo(new JSONObject().put("prom_id", "501").put("prom_txt_btn", "Claim"));
        assertEquals("501", bc.getPromId());
        assertEquals("Claim", bc.getPromTxtBtm());
        assertEquals("", bc.getPromTxt());
    }
}
