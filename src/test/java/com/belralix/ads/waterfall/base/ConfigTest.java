/*
 * Tests Config parsing by handing it JSON strings directly through requestCountryOrderConfig; each
 * parse increments loaded through the callback. The builder helpers write single-quoted JSON with
 * a trailing comma after each ad entry, and config swaps the quotes and strips those commas, so
 * entries can simply be concatenated. describe flattens each AdConfig into one string for compact
 * list comparisons. The same loads also set the SAdjust switches from custom_parameter_4 and the
 * version bounds that isVersionValid checks.
 */
package com.belralix.ads.waterfall.base;

import android.app.Activity;

import com.belralix.ads.TestSupport;
import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.waterfall.SphinxAdsWaterfall;
import com.belralix.ads.waterfall.WaterfallManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Config parsing through the offline path (Config parses the given JSON string, no server). */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * Turns all five tracking switches on; used where a test is not about the switches.
     */
    private static final String ON = "fillfalse=on&blockallfail=on&timeout=on&facebook=on&checkready=on";
    private Activity activity;
    private int loaded;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = TestSupport.activity();
        // SphinxAdsBase is initialised before any config load in these tests.
        SphinxAdsBase.getInstance().init(activity, "test_app");
    }

    private Config load(String json) {
        // The callback fires on every load, including an unknown data_version, as the count of 3
        // in dataVersionPicksTheParser shows.
        Config.getInstance().requestCountryOrderConfig(activity, "test_app", "test_secret", json, true, () -> loaded++);
        return Config.getInstance();
    }

    private static String config(String version, String global, String video, String image, String rtb) {
        // A null version omits the version object; rtb is inserted raw after the image array, so a
        // non-empty value must start with a comma; replacing ",]" removes the trailing comma that
        // ad leaves in each array.
        return ("{" + (version == null ? "" : "'version':{'data_version':'" + version + "','ab_test_group_id':'g-" + version + "'},")
                + "'global':" + global + ",'cfgs':{'video':[" + video + "],'image':[" + image + "]" + rtb + "}}").replace(",]", "]").replace('\'', '"');
    }

    private static String global(int force, String min, String max, String switches) {
        // The fixed values map as follows: close_timer_hour 2 becomes restartAfterHours 2,
        // img_replenish_video 1 becomes interstitialSupplement true, and block_wakeup_enable 0
        // becomes forceWake false.
        return "{'force_updata':" + force + ",'min_ver':'" + min + "','max_ver':'" + max + "','close_timer_hour':2,'img_replenish_video':1,"
                + "'block_wakeup_enable':0,'failure_times':3,'polling_num':10000,'sleep_factor':0.5,'custom_parameter_1':'c1',"
                + "'custom_parameter_2':'c2','custom_parameter_3':'c3','custom_parameter_4':'" + switches + "'}";
    }

    private static String ad(String network, int type, String id, int partition, int layer, String ecpm) {
        // ad_type 1 parses as REWARDED_VIDEO and 2 as INTERSTITIAL; region_num is the partition
        // and ad_weight the layer; max_failure, sleep_time, max_failure_sum, fill_wait_time and
        // timeout_time become consecutiveFail, sleepTime, cumulativeFail, timeout1 and timeout2;
        // ecpm is omitted when null.
        return "{'ad_network_id':'" + network + "','ad_type':'" + type + "','ad_placement_id':'" + id + "','region_num':'" + partition
                + "','ad_weight':" + layer + ",'max_failure':2,'sleep_time':30000,'max_failure_sum':5,'fill_wait_time':5000,"
                + "'timeout_time':10000" + (ecpm == null ? "" : ",'ecpm':" + ecpm) + "},";
    }

    private static List<String> describe(List<Config.AdConfig> list) {
        List<String> out = new ArrayList<>();
        for (Config.AdConfig c : list) {
            out.add(c.networkId + " " + c.type + " " + c.placementId + " " + c.partitionNumber + "/" + c.layerNumber + " " + c.consecutiveFail
                    + " " + c.sleepTime + " " + c.cumulativeFail + " " + c.timeout1 + " " + c.timeout2 + " " + c.cpm);
        }
        return out;
    }

    @Test
    public void v3LayoutIsSortedByPartitionThenLayerWithCpmZero() {
        // The entries are given out of order (2/1, 1/2, 1/1) and come back sorted as 1/1, 1/2,
        // 2/1; applovin's ecpm 5 is ignored by the v3 parser, so its cpm is 0.0.
        Config config = load(config("v3", global(1, "1.0.0", "2.0.0", ON),
                ad("applovin", 1, "v21", 2, 1, "5") + ad("facebook", 1, "v12", 1, 2, null) + ad("AdWords", 1, "v11", 1, 1, null),
                ad("facebook", 2, "i11", 1, 1, null), ""));

        assertEquals(1, loaded);
        assertEquals("v3 g-v3", config.getVersionConfig().dataVersion + " " + config.getVersionConfig().abTestGroupId);
        assertEquals(List.of("AdWords REWARDED_VIDEO v11 1/1 2 30000 5 5000 10000 0.0", "facebook REWARDED_VIDEO v12 1/2 2 30000 5 5000 10000 0.0",
                "applovin REWARDED_VIDEO v21 2/1 2 30000 5 5000 10000 0.0"), describe(config.getVideoConfigs()));
        assertEquals(List.of("facebook INTERSTITIAL i11 1/1 2 30000 5 5000 10000 0.0"), describe(config.getImageConfigs()));
        Config.GlobalConfig g = config.getGlobalConfig();
        assertEquals("true 1.0.0 2.0.0 2 true false 3 10000 0.5 c1 c2 c3", g.forceUpdate + " " + g.minVersion + " " + g.maxVersion + " "
                + g.restartAfterHours + " " + g.interstitialSupplement + " " + g.forceWake + " " + g.consecutiveFail + " " + g.sleepTime + " "
                + g.sleepCoefficient + " " + g.customParameter1 + " " + g.customParameter2 + " " + g.customParameter3);
    }

    @Test
    public void v4LayoutKeepsEcpmAndMergesRtbEntriesPerNetwork() {
        // Under v4 the ecpm values 12 and 8.5 are kept, and the order still comes from partition
        // and layer, not from cpm.
        Config config = load(config("v4", global(1, "1.0.0", "2.0.0", ON),
                ad("applovin", 1, "v12", 1, 2, "8.5") + ad("facebook", 1, "v11", 1, 1, "12"), ad("AdWords", 2, "i11", 1, 1, "7"),
                ",'video_rtb':[{'key':'facebook','id':'fb_v'},{'key':'applovin','id':'al_v'}],"
                        + "'img_rtb':[{'key':'TapJoy','id':'tj_i'},{'key':'facebook','id':'fb_i'}]"));

        assertEquals(List.of("facebook REWARDED_VIDEO v11 1/1 2 30000 5 5000 10000 12.0", "applovin REWARDED_VIDEO v12 1/2 2 30000 5 5000 10000 8.5"),
                describe(config.getVideoConfigs()));
        assertEquals(List.of("AdWords INTERSTITIAL i11 1/1 2 30000 5 5000 10000 7.0"), describe(config.getImageConfigs()));
        // A TreeMap gives a stable order by network id; uppercase sorts before lowercase, so
        // TapJoy comes first.
        Map<String, String> rtb = new TreeMap<>();
        for (Config.AdRTBConfig r : config.getRtbConfigs()) {
            rtb.put(r.networkId, r.rewardedVideoPlacementId + "/" + r.interstitialPlacementId);
        }
        // Each network gets one RTB entry holding both placement ids, with null where one of the
        // lists lacks that network.
        assertEquals("{TapJoy=null/tj_i, applovin=al_v/null, facebook=fb_v/fb_i}", rtb.toString());
    }

    @Test
    public void dataVersionPicksTheParser() {
        String g = global(1, "1.0.0", "2.0.0", ON);
        Config config = load(config("v3", g, ad("facebook", 1, "first", 1, 1, null), "", ""));
        // No version object: parsed as v3 (no ecpm needed); the earlier version stays.
        load(config(null, g, ad("applovin", 1, "second", 1, 1, null), ad("AdWords", 2, "second_i", 1, 1, null), ""));
        // config is the same singleton, so the second load replaced its lists in place.
        assertEquals(List.of("applovin REWARDED_VIDEO second 1/1 2 30000 5 5000 10000 0.0"), describe(config.getVideoConfigs()));
        assertEquals("v3", config.getVersionConfig().dataVersion);
        // An unknown data_version leaves the ad lists as they were.
        List<Config.AdConfig> video = config.getVideoConfigs();
        load(config("v9", g, ad("Vungle", 1, "third", 1, 1, "3"), "", ""));
        assertEquals("v9", config.getVersionConfig().dataVersion);
        // assertSame shows that an unknown version does not rebuild the list object at all, while
        // the version object itself is still updated.
        assertSame(video, config.getVideoConfigs());
        assertEquals("second_i", config.getImageConfigs().get(0).placementId);
        assertEquals(3, loaded);
    }

    private String switches(String customParameter4) {
        load(config("v3", global(1, "1.0.0", "2.0.0", customParameter4), "", "", ""));
        SAdjust s = SAdjust.getInstance();
        // Reads the switches that the last load left in the SAdjust singleton.
        return "" + s.fillEnabled + " " + s.blockFailEnabled + " " + s.timeoutEnabled + " " + s.fbEnabled + " " + s.readyEnabled;
    }

    @Test
    public void customParameter4SwitchesTurnTrackingOnAndOff() {
        // Keys and the on/off values are matched without regard to case.
        assertEquals("false false false false false", switches("FillFalse=OFF&BLOCKALLFAIL=off&timeout=Off&facebook=off&CheckReady=OFF"));
        assertEquals("true false true false true", switches("fillfalse=on&blockallfail=off&timeout=ON&facebook=off&checkready=on"));
        assertEquals("false true false true false", switches("fillfalse=off&blockallfail=On&timeout=off&facebook=on&checkready=off"));
    }

    private boolean valid(String version) {
        // Sets the manager's version field directly, so only the comparison is tested, without a
        // re-init.
        WaterfallManager.getInstance().version = version;
        return SphinxAdsWaterfall.getInstance().isVersionValid();
    }

    @Test
    public void versionRangeIncludesMinAndExcludesMax() {
        load(config("v3", global(1, "1.2.0", "1.10.0", ON), "", "", ""));
        WaterfallManager.getInstance().init(activity, "1.2.0");
        assertEquals(true, valid("1.2.0"));
        assertEquals(true, valid("1.9.5"));
        // Parts are compared as numbers, so 1.9.1000 is below 1.10.0 because 9 is less than 10; a
        // string comparison would order them the other way.
        assertEquals(true, valid("1.9.1000"));
        assertEquals(false, valid("1.10.0"));
        assertEquals(false, valid("1.1.99"));
        assertEquals(false, valid("2.0.0"));
        // A two-part version is rejected even though 1.5 lies numerically inside the range.
        assertEquals(false, valid("1.5"));

        load(config("v3", global(0, "1.2.0", "1.10.0", ON), "", "", ""));
        WaterfallManager.getInstance().init(activity, "1.5.0");
        // With force_updata 0, the in-range version 1.5.0 reports as not valid.
        assertEquals(false, SphinxAdsWaterfall.getInstance().isVersionValid());
    }
}
