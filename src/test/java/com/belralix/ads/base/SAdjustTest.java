/*
 * Checks SAdjust's event methods three ways. With the tokens from the test_app asset, each event
 * reaches Adjust under its tok_ token with the common five parameters plus its own. In test mode
 * every event goes to the test server and none to Adjust. A config whose "=on" values all become
 * "=off" silences a fixed set of events. setUp resets state, inits the base with test_app and sets
 * the version, group and account uid that the common parameters carry.
 */
package com.belralix.ads.base;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belralix.ads.TestSupport;
import com.belralix.ads.waterfall.base.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;

/** Job 11: SAdjust events reach Adjust with their tokens, or the test server in test mode; the switches gate them. */
@RunWith(RobolectricTestRunner.class)
public class SAdjustTest {
    /**
     * version, ab_test_group_id and account_uid come from the values setUp passes in.
     */
    static final String COMMON = "isdebug=false, sdk_version=1.2.4.a, version=1.5.0, ab_test_group_id=grp, account_uid=uid";
    static final String FB_P = "ad_network_id=facebook, ad_placement_id=p";
    /** What trackAll() sends to Adjust, in order: token, then the callback parameters after the common five. */
    static final String[][] EVENTS = {{"user_alive", ""}, {"user_active", ""}, {"offline_mode", ""}, {"video_to_image", ""},
            {"network_retry", ""}, {"ad_display_finish", ", ad_type=1, ad_display_id=d, " + FB_P},
            {"request_no_display", ", ad_type=2"},
            {"ad_request", ", ad_type=1, ad_display_id=home, ad_network_id=null, ad_placement_id=null"},
            {"ad_check_ready", ", ad_type=2, ad_network_id=applovin, ad_placement_id=p, ready=1"},
            {"ad_display", ", ad_type=1, ad_display_id=d, " + FB_P},
            {"rtb_event", ", ad_type=2, ad_network_id=TapJoy, rtb_event=bid_win, rtb_bid=bid, rtb_cpm=100.0"},
            {"ad_fill", ", ad_type=1, ad_display_id=null, " + FB_P + ", ad_result=0, ad_cpm=1.5"},
            {"ad_fill", ", ad_type=2, ad_display_id=null, ad_network_id=AdWords, ad_placement_id=p, ad_result=1, ad_cpm=2.0"},
            {"ad_timeout", ", ad_type=1, ad_display_id=null, " + FB_P + ", ad_result=1"},
            {"ad_timeout_2nd", ", ad_type=2, ad_display_id=null, " + FB_P + ", ad_result=0"},
            {"fix_display", ", ad_type=1, ad_display_id=d, " + FB_P + ", show_to_load=1"},
            {"block_all_fail", ", ad_type=2, block_id=2, fail_times=3"},
            {"fb_nofill_analysis", ", ad_type=1, ad_display_id=null, " + FB_P
                    + ", block_id=1, weight=2, sleep_result=1, error_code=1001, error_message=No Fill, repeat_fail=3, total_fail=4"},
            {"fb_load_counter", ", ad_type=2, ad_display_id=null, " + FB_P + ", block_id=1, weight=2"}};

    Activity activity;
    SAdjust adjust;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = TestSupport.activity();
        SphinxAdsBase.getInstance().init(activity, "test_app");
        adjust = SAdjust.getInstance();
        adjust.init(activity, false);
        // These three values and the account uid below fill the common parameters.
        adjust.setVersionConfig("1.5.0", "grp", false);
        adjust.setAccountUid("uid");
    }

    /**
     * Calls every tracking method once, in EVENTS order, with trackLayerFill added between
     * block_all_fail and fb_nofill_analysis.
     */
    void trackAll() {
        adjust.trackUserAlive();
        adjust.trackUserActive();
        adjust.trackOfflineMode();
        adjust.trackVideoToImage();
        adjust.trackNetworkRetry();
        adjust.trackAdDisplayFinish("REWARDED_VIDEO", "d", "facebook", "p");
        adjust.trackRequestNoDisplay("INTERSTITIAL");
        adjust.trackAdRequest("REWARDED_VIDEO", "home");
        adjust.trackAdCheckReady("INTERSTITIAL", "applovin", "p", true);
        adjust.trackAdDisplay("REWARDED_VIDEO", "d", "facebook", "p");
        adjust.trackRtbEvent("INTERSTITIAL", "bid_win", "TapJoy", "bid", "100.0");
        adjust.trackAdFill("REWARDED_VIDEO", "facebook", "p", false, 1.5);
        // The whole number 2 comes out as ad_cpm=2.0, so cpm travels as a double.
        adjust.trackAdFill("INTERSTITIAL", "AdWords", "p", true, 2);
        adjust.trackAdTimeout("REWARDED_VIDEO", "facebook", "p", true);
        adjust.trackAdTimeout2nd("INTERSTITIAL", "facebook", "p", false);
        adjust.trackFixDisplay("REWARDED_VIDEO", "d", "facebook", "p", true);
        adjust.trackBlockAllFail("INTERSTITIAL", 2, 3);
        // Has no EVENTS row: nothing from it reaches Adjust in the first check, yet in test mode
        // it is the 20th event at the server.
        adjust.trackLayerFill("INTERSTITIAL", "facebook", "p", 1, 2, "fill");
        adjust.trackFbNofillAnalysis("REWARDED_VIDEO", "facebook", "p", 1, 2, true, "1001", "No Fill", 3, 4);
        adjust.trackFbLoadCounter("INTERSTITIAL", "facebook", "p", 1, 2);
    }

    /**
     * Renders each event as token{params}: the parameters' toString loses its outer braces and new
     * ones wrap it, giving tok_user_alive{isdebug=false, ...}.
     */
    static List<String> tracked() {
        return Adjust.trackedEvents.stream().map(e -> e.getEventToken() + "{" + e.getCallbackParameters().toString()
                .replaceAll("^\\{|\\}$", "") + "}").collect(Collectors.toList());
    }

    static List<String> tokens() {
        return Adjust.trackedEvents.stream().map(AdjustEvent::getEventToken).collect(Collectors.toList());
    }

    @Test
    public void eventsReachAdjustWithTheirTokensAndParameters() {
        trackAll();
        List<String> expected = new ArrayList<>();
        for (String[] event : EVENTS) {
            // Each token in the asset is the event name prefixed with tok_.
            expected.add("tok_" + event[0] + "{" + COMMON + event[1] + "}");
        }
        assertEquals(expected, tracked());

        // With no token in the settings, the event goes out under its plain name.
        Adjust.trackedEvents.clear();
        // Removing one key drops only that event's token; every other event keeps its own.
        BaseConfig.configValues.remove("sphinx.adjust.event.user_alive");
        adjust.trackUserAlive();
        assertEquals(List.of("user_alive{" + COMMON + "}"), tracked());
    }

    @Test
    public void testModeSendsEveryEventToTheTestServerAndNoneToAdjust() throws Exception {
        TestSupport.startServers();
        // The device and user ids passed here appear in every event's prefix at the test server.
        SphinxAdsBase.getInstance().configureAdapters(true, "test_app", "1.5.0", "sadjust-device", "sadjust-user", TestSupport.TEST_SERVER);
        trackAll();
        String prefix = "event(test_app,1.5.0,sadjust-device,sadjust-user,";
        // Events reach the server from other threads, so the looper is pumped until all 20 carry
        // this prefix. None of them reaches Adjust.
        TestSupport.runUntil("20 events at the test server", () -> mine(prefix).size() == 20);
        assertEquals(List.of(), tracked());

        List<String> expected = new ArrayList<>();
        for (String[] event : EVENTS) {
            expected.add(event[0]);
        }
        expected.add("layer_fill");
        expected.sort(null);
        // Only the names are compared, sorted on both sides, so the order of arrival does not
        // matter.
        assertEquals(expected, mine(prefix).stream().map(e -> e.substring(prefix.length()).split(",")[0]).sorted()
                .collect(Collectors.toList()));
        String common = "isdebug:false|sdk_version:1.2.4.a|version:1.5.0|ab_test_group_id:grp|account_uid:uid";
        // At the server, parameters are joined as key:value with '|' instead of Adjust's key=value
        // with ", "; ready true becomes 1.
        assertEquals(1, mine(prefix + "ad_check_ready," + common + "|ad_type:2|ad_network_id:applovin|ad_placement_id:p|ready:1)").size());
        // layer_fill carries its arguments 1, 2 and "fill" as consecutive_fail, cumulative_fail
        // and sub_status.
        assertEquals(1, mine(prefix + "layer_fill," + common + "|ad_type:2|ad_network_id:facebook|ad_placement_id:p"
                + "|consecutive_fail:1|cumulative_fail:2|sub_status:fill)").size());
    }

    static List<String> mine(String prefix) {
        // Locks the list while streaming it, since server threads can add to it meanwhile.
        synchronized (StubServers.events) {
            return StubServers.events.stream().filter(e -> e.startsWith(prefix)).collect(Collectors.toList());
        }
    }

    @Test
    public void configSwitchesSilenceTheirEvents() {
        String offline = BaseConfig.getOfflineJson();
        // Every "=on" in the offline config becomes "=off", turning all its switches off; the same
        // call with the config unchanged, further down, turns them back on.
        Config.getInstance().requestCountryOrderConfig(activity, "test_app", "test_secret", offline.replace("=on", "=off"), true, () -> { });
        // Cleared after the config request, so only trackAll's events are counted.
        Adjust.trackedEvents.clear();
        trackAll();
        List<String> expected = new ArrayList<>();
        for (String[] event : EVENTS) {
            expected.add("tok_" + event[0]);
        }
        List<String> silenced = new ArrayList<>(expected);
        // fillfalse drops only the fill that was not shown (ad_result=0).
        silenced.remove("tok_ad_fill");
        // These six go silent as a whole; every other EVENTS entry still reaches Adjust.
        silenced.removeAll(List.of("tok_block_all_fail", "tok_ad_timeout", "tok_ad_timeout_2nd", "tok_fb_nofill_analysis",
                "tok_fb_load_counter", "tok_ad_check_ready"));
        assertEquals(silenced, tokens());
        // Confirms which ad_fill survived: the INTERSTITIAL one, whose true flag became ad_result
        // 1.
        assertEquals("1", Adjust.trackedEvents.get(silenced.indexOf("tok_ad_fill")).getCallbackParameters().get("ad_result"));

        Config.getInstance().requestCountryOrderConfig(activity, "test_app", "test_secret", offline, true, () -> { });
        Adjust.trackedEvents.clear();
        trackAll();
        // With the switches back on, every EVENTS entry reaches Adjust again, in order.
        assertEquals(expected, tokens());
    }
}
