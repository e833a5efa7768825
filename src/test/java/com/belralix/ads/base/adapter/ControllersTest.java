/*
 * Robolectric tests of SphinxAdsBase's per-network controllers for seven networks and both ad
 * formats. A ManagerListener built with java.lang.reflect.Proxy records every callback as its
 * method name plus argument list into heard. setUp registers every network and waits for
 * BuilderListener.onSuccess. heard must be empty at that point, so each later assertion sees only
 * the calls of one step, and every step clears the list after checking it. The tests cover
 * waterfall load, show, reward, close and failure per slot, RTB loads with each bidder's payload,
 * and what reset logs before and after test mode.
 */
package com.belralix.ads.base.adapter;

import com.belralix.ads.TestSupport;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 10 (the seven networks' controller pairs, RTB loads with a bid) and job 13 (reset logs). */
@RunWith(RobolectricTestRunner.class)
public class ControllersTest {
    /**
     * Every network in the loops below runs once per format, so one test covers fourteen slots.
     */
    static final String[] TYPES = {"INTERSTITIAL", "REWARDED_VIDEO"};
    /** Each network and the code its stand-in fails an empty placement id with. */
    static final String[][] NETWORKS = {{"applovin", "204"}, {"facebook", "1001"}, {"AdWords", "3"}, {"ironsource", "509"},
            {"Unity_Ads", ""}, {"Vungle", "1"}, {"TapJoy", "204"}};

    /**
     * Every callback lands here in order, and assertions compare the whole list, so an extra or
     * missing call fails the test, not only a wrong one.
     */
    final List<String> heard = new ArrayList<>();
    SphinxAdsBase base;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        base = SphinxAdsBase.getInstance().init(TestSupport.activity(), "test_app");
        for (String[] network : NETWORKS) {
            base.setAdapterOption(network[0]);
        }
        // The flag is a one-element array because the anonymous listener can only capture an
        // effectively final variable.
        boolean[] started = {false};
        // A dynamic proxy routes every ManagerListener method to one handler, so no callback needs
        // its own override.
        base.setManagerListener((ManagerListener) Proxy.newProxyInstance(ManagerListener.class.getClassLoader(),
                new Class<?>[]{ManagerListener.class}, (proxy, method, args) -> {
                    // Arrays.toString gives entries like onWaterfallLoaded[Vungle, INTERSTITIAL,
                    // Vungle_INTERSTITIAL, 1, 2].
                    heard.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
        base.setBuilderListener(new BuilderListener() {
            @Override
            public void onSuccess() {
                started[0] = true;
            }

            @Override
            public void onFailure(String s) {
                // A builder failure goes into heard so that the empty-list assertion after start
                // reports it.
                heard.add("builder failure " + s);
            }
        });
        base.initAdapters();
        TestSupport.runUntil("all seven networks started", () -> started[0]);
        assertEquals(List.of(), heard);
    }

    @Test
    public void eachNetworkLoadsShowsRewardsClosesAndFailsBothFormats() throws Exception {
        for (String[] network : NETWORKS) {
            String n = network[0];
            for (String type : TYPES) {
                String id = n + "_" + type;
                // The slot string is laid out like the recorded argument list; for applovin and
                // INTERSTITIAL it is "applovin, INTERSTITIAL, applovin_INTERSTITIAL, 1, 2".
                String slot = n + ", " + type + ", " + id + ", 1, 2";
                base.loadWaterfall(n, type, 1, 2, id);
                // The status turns to LOAD as soon as loadWaterfall returns, before any callback
                // has arrived.
                assertEquals(slot, "LOAD", base.getStatus(n, type, 1, 2));
                TestSupport.runUntil(slot + " ready", () -> base.isReady(n, type, 1, 2));
                assertEquals(List.of("onWaterfallLoaded[" + slot + "]"), heard);

                heard.clear();
                base.show(n, type, 1, 2);
                assertEquals(slot, "SHOW", base.getStatus(n, type, 1, 2));
                // The reward callback goes between show-started and closed (index 1), except for
                // TapJoy, where it follows the close (index 2).
                List<String> shown = new ArrayList<>(List.of("onWaterfallShowStarted[" + slot + "]", "onWaterfallClosed[" + slot + ", false]"));
                if (type.equals("REWARDED_VIDEO")) {
                    // Tapjoy's reward comes from the currency balance asked for on close.
                    shown.add(n.equals("TapJoy") ? 2 : 1, "onWaterfallRewarded[" + slot + "]");
                }
                // Waits only for the expected count; the exact comparison on the next line then
                // checks order and content.
                TestSupport.runUntil(slot + " closed", () -> heard.size() >= shown.size());
                assertEquals(shown, heard);
                assertEquals(slot, "NULL", base.getStatus(n, type, 1, 2));

                heard.clear();
                // Coordinates 2, 1 keep the failing load in a separate slot from the 1, 2 slot
                // just shown; the empty placement id is what makes it fail.
                base.loadWaterfall(n, type, 2, 1, "");
                TestSupport.runUntil(slot + " failed", () -> base.isFailed(n, type, 2, 1));
                // The error code comes from the network's column in NETWORKS; for Unity_Ads that
                // column is the empty string.
                assertEquals(slot, network[1], base.getErrorCode(n, type, 2, 1));
                assertFalse(slot, base.isReady(n, type, 2, 1));
                // The empty placement id shows as ", ," inside the recorded arguments.
                assertEquals(List.of("onWaterfallLoadFailed[" + n + ", " + type + ", , 2, 1]"), heard);
                heard.clear();
            }
        }
    }

    @Test
    public void rtbLoadsWithTheBidsOfFacebookAppLovinAndTapjoy() throws Exception {
        // TapJoy's payload is JSON carrying the auction id and ext_data, whereas the other two
        // networks take a plain token string.
        String tapjoyAuction = "{\"id\":\"auction-1\",\"ext_data\":\"tj-token\"}";
        // network, placement id, bid payload, then a placement id and payload that fail to load.
        String[][] bids = {{"facebook", "fb_rtb", "fb-bid-token", "", "fb-bid-token"},
                {"applovin", "al_rtb", "applovin-ad-token", "al_rtb", ""},
                {"TapJoy", "tj_rtb", tapjoyAuction, "", tapjoyAuction}};
        for (String[] bid : bids) {
            String n = bid[0];
            for (String type : TYPES) {
                String rtb = n + ", " + type + ", " + bid[1];
                // An RTB slot is addressed by network, format, placement id and payload, and
                // isRtbReady and showRtb take the same four values.
                base.loadRtb(n, type, bid[1], bid[2]);
                TestSupport.runUntil(rtb + " ready", () -> base.isRtbReady(n, type, bid[1], bid[2]));
                assertEquals(List.of("onRtbLoaded[" + rtb + "]"), heard);

                heard.clear();
                base.showRtb(n, type, bid[1], bid[2]);
                List<String> shown = new ArrayList<>(List.of("onRtbShowStarted[" + rtb + "]", "onRtbClosed[" + rtb + ", false]"));
                if (type.equals("REWARDED_VIDEO")) {
                    shown.add(n.equals("TapJoy") ? 2 : 1, "onRtbRewarded[" + rtb + "]");
                }
                TestSupport.runUntil(rtb + " closed", () -> heard.size() >= shown.size());
                assertEquals(shown, heard);
                assertFalse(rtb, base.isRtbReady(n, type, bid[1], bid[2]));

                // A failed load is heard as onRtbLoadFailed, under the name of the slot's first load.
                heard.clear();
                base.loadRtb(n, type, bid[3], bid[4]);
                // A failed RTB load is not visible through isRtbReady, so the wait is for any
                // callback, and the next line checks it is exactly one load failure.
                TestSupport.runUntil(rtb + " failed", () -> !heard.isEmpty());
                assertEquals(List.of("onRtbLoadFailed[" + rtb + "]"), heard);
                heard.clear();
            }
        }
        // The Tapjoy controllers read the auction data {"id", "ext_data"} from the payload.
        assertEquals(List.of(), ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("Failed to parse"))
                .map(log -> log.tag).collect(Collectors.toList()));
    }

    @Test
    public void resetLogsEachNetworkStateAndTestMode() {
        String tag = "SPXBase AdapterBuilder";
        // Before test mode, reset logs a checkAdapter line per network. Six must end in ":true",
        // while only IronSource's prefix is checked, not its value.
        base.reset();
        List<String> logged = ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
        for (String network : new String[]{"Tapjoy", "AppLovin", "Facebook", "UnityAds", "Vungle", "AdMob"}) {
            assertTrue(network + " in " + logged, logged.contains("checkAdapter " + network + ":true"));
        }
        assertTrue(logged.toString(), logged.contains("checkAdapter IronSource:"));

        // Test mode is switched on and the logs cleared, so the exact list that follows holds only
        // the second reset's output.
        base.configureAdapters(true, "test_app", "1.5.0", "device", "user", TestSupport.TEST_SERVER);
        ShadowLog.clear();
        base.reset();
        assertEquals(List.of("--------------- checkAdapter  --------------", "--------------- TestEnabled  --------------",
                        "--------------- checkAdapter  --------------"),
                ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList()));
    }
}
