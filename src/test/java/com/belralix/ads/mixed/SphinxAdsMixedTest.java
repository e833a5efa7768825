/*
 * Robolectric tests of SphinxAdsMixed running the waterfall and RTB at once against the started
 * servers. The tests read state straight from the RTBManager and WaterfallManager singletons and
 * from Adjust.trackedEvents. start() configures the facade and waits first for
 * AdapterBuilder.completed and then for the "initialized" callback. The rtbEvents helper turns
 * tracked rtb events into comparable "group event network cpm" strings. The scenarios are an RTB
 * ad served and then rebuilt by initDelayed, bidder prices lowered so a waterfall layer wins the
 * auction, and an offline config with no RTB ids where only the waterfall serves.
 */
package com.belralix.ads.mixed;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belralix.ads.TestSupport;
import com.belralix.ads.base.AdapterBuilder;
import com.belralix.ads.rtb.RTBManager;
import com.belralix.ads.rtb.base.Controller;
import com.belralix.ads.waterfall.WaterfallManager;
import com.belralix.ads.waterfall.base.Waterfall;
import com.facebook.biddingkit.applovin.AppLovinBidder;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.tapjoy.TapjoyBidder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: SphinxAdsMixed, waterfall and RTB at once, on the config server's v4 order (tag "v4");
 * then routing to the waterfall when RTB is not ready (a layer won the auction; no RTB ids).
 */
@RunWith(RobolectricTestRunner.class)
public class SphinxAdsMixedTest {
    /**
     * This is the answer getRewardedAdId gives while RTB holds Facebook's rewarded bid; when a
     * waterfall layer serves instead, the answer also carries ad_cpm.
     */
    static final String RTB_READY = "{\"ready\":true,\"ad_type\":\"1\",\"ad_network_id\":\"facebook\",\"ad_placement_id\":\"fb_rtb_video\"}";

    /**
     * heard is the recorder's own list, so entries such as "rewarded menu facebook REWARDED_VIDEO
     * fb_rtb_video" can be read without going through listener.
     */
    final TestSupport.Heard listener = new TestSupport.Heard();
    final List<String> heard = listener.calls;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.startServers();
    }

    /**
     * A second reset after each test stops this class's singletons and threads from carrying into
     * whatever runs next.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * offline picks the config: with true the facade ends up on the v3 offline order, which has no
     * RTB ids.
     */
    SphinxAdsMixed start(boolean offline) throws InterruptedException {
        SphinxAdsMixed mixed = SphinxAdsMixed.getInstance().configure(TestSupport.activity(), "test_app", "test_secret", "1.5.0", offline, true);
        for (String network : new String[]{"facebook", "applovin", "AdWords", "TapJoy"}) {
            // setUserId is called once with each network name, for the four networks these tests
            // bid or load with.
            mixed.setUserId(network);
        }
        mixed.setListener(listener).start();
        // The config thread sets up the waterfall, then RTB; the ads' callbacks wait until it is done.
        TestSupport.runUntil("base started", () -> AdapterBuilder.completed);
        TestSupport.waitFor("initialized", () -> heard.contains("initialized"));
        return mixed;
    }

    /** The RTB rewarded controller's waterfall layer for the config's first video layer, or null. */
    static Controller.WaterfallLayer fbVideoLayer() {
        RTBManager rtb = RTBManager.getInstance();
        return rtb.rewardedController == null ? null : rtb.rewardedController.waterfallLayers.get("facebook:REWARDED_VIDEO:1:1");
    }

    /**
     * All five conditions must hold at once: RTB rewarded ready, the Facebook video layer present
     * and ready, and the waterfall initialized and finished.
     */
    static boolean bothLoaded() {
        WaterfallManager waterfall = WaterfallManager.getInstance();
        return rtbRewardedReady() && fbVideoLayer() != null && fbVideoLayer().ready
                && waterfall.isSdkInitialized() && waterfall.rewardedWaterfall.hasFinished();
    }

    static boolean rtbRewardedReady() {
        return RTBManager.getInstance().isInitialized() && RTBManager.getInstance().isRewardedReady();
    }

    /**
     * Iterates over a copy of the tracked events, so events added meanwhile cannot break the loop.
     * type "1" selects rewarded events and "2" interstitial ones.
     */
    static List<String> rtbEvents(String type) {
        List<String> out = new ArrayList<>();
        for (AdjustEvent e : new ArrayList<>(Adjust.trackedEvents)) {
            Map<String, String> p = e.getCallbackParameters();
            if (e.getEventToken().equals("tok_rtb_event") && p.get("ad_type").equals(type)) {
                out.add(p.get("ab_test_group_id") + " " + p.get("rtb_event") + " " + p.get("ad_network_id") + " " + p.get("rtb_cpm"));
            }
        }
        return out;
    }

    @Test
    public void waterfallAndRtbAtOnceShowRtbAndReloadAfterInitDelayed() throws Exception {
        SphinxAdsMixed mixed = start(false);
        TestSupport.runUntil("rtb and waterfall loaded", () -> bothLoaded() && RTBManager.getInstance().isInterstitialReady());
        // The v4 order's RTB ids feed the auction; the loaded waterfall layer sits in it at its ecpm.
        assertEquals("v4 bid_win facebook 300.0", rtbEvents("1").get(1));
        assertEquals(12.0, fbVideoLayer().cpm, 0);

        assertTrue(mixed.canShowRewarded());
        assertEquals(RTB_READY, mixed.getRewardedAdId());
        mixed.showRewarded("menu");
        // Three calls are expected: "initialized" from start, then the reward, then the close.
        TestSupport.runUntil("closed", () -> heard.size() == 3);
        assertEquals("rewarded menu facebook REWARDED_VIDEO fb_rtb_video", heard.get(1));
        assertEquals("closed menu facebook REWARDED_VIDEO fb_rtb_video false", heard.get(2));
        // Waiting for the re-auction to finish keeps initDelayed from tearing down a controller in
        // the middle of loading.
        TestSupport.runUntil("rtb ready again", SphinxAdsMixedTest::rtbRewardedReady);

        Waterfall oldWaterfall = WaterfallManager.getInstance().rewardedWaterfall;
        Controller oldController = RTBManager.getInstance().rewardedController;
        // initDelayed shuts the old waterfall's executor down before it returns, as the assertion
        // right after it shows.
        mixed.initDelayed();
        assertTrue(oldWaterfall.executor.isShutdown());
        // The fourth call is a second "initialized", which tells the test the rebuild has
        // finished.
        TestSupport.waitFor("initialized again", () -> heard.size() == 4);
        TestSupport.runUntil("reloaded", SphinxAdsMixedTest::bothLoaded);
        assertEquals("initialized", heard.get(3));
        // The managers now hold new waterfall and controller objects instead of reusing the old
        // ones.
        assertNotSame(oldWaterfall, WaterfallManager.getInstance().rewardedWaterfall);
        assertNotSame(oldController, RTBManager.getInstance().rewardedController);
        assertTrue(mixed.canShowRewarded());
        assertEquals(RTB_READY, mixed.getRewardedAdId());
    }

    @Test
    public void aLayerWinningTheAuctionRoutesToTheWaterfallUntilTheRetry() throws Exception {
        SphinxAdsMixed mixed = start(false);
        TestSupport.runUntil("rtb and waterfall loaded", SphinxAdsMixedTest::bothLoaded);
        try {
            // Bids in cents below the layers' ecpm (12 and 8): after the RTB ad closes the layer wins.
            FacebookBidder.price = 5;
            AppLovinBidder.price = 4;
            TapjoyBidder.price = 3;
            mixed.showRewarded("menu");
            // bid_lose_1 names the winning layer by its key and reports the layer's ecpm, 12.0, as
            // the cpm.
            TestSupport.runUntil("layer won", () -> rtbEvents("1").contains("v4 bid_lose_1 facebook:REWARDED_VIDEO:1:1 12.0"));
            // RTB holds nothing, yet canShowRewarded stays true because the answer now points at
            // the waterfall layer with its cpm.
            assertFalse(RTBManager.getInstance().isRewardedReady());
            assertTrue(mixed.canShowRewarded());
            assertEquals("{\"ready\":true,\"ad_type\":\"1\",\"ad_network_id\":\"facebook\",\"ad_placement_id\":\"fb_video_v4\",\"ad_cpm\":\"12.0\"}",
                    mixed.getRewardedAdId());
            mixed.showRewarded("shop");
            TestSupport.runUntil("waterfall closed", () -> heard.contains("closed shop facebook REWARDED_VIDEO fb_video_v4 false"));
            assertTrue(heard.contains("rewarded shop facebook REWARDED_VIDEO fb_video_v4"));
        } finally {
            FacebookBidder.price = 300;
            AppLovinBidder.price = 200;
            TapjoyBidder.price = 100;
        }
        // The retry 10 s after the lost auction wins with a bid again (and leaves no timer behind).
        TestSupport.runUntil("retry won", () -> rtbEvents("1").lastIndexOf("v4 bid_win facebook 300.0") > 2 && rtbRewardedReady());
        assertEquals(RTB_READY, mixed.getRewardedAdId());
    }

    @Test
    public void withoutRtbPlacementsTheWaterfallServes() throws Exception {
        // The offline config is v3: no RTB ids, so no bidder takes part and RTB never gets ready.
        SphinxAdsMixed mixed = start(true);
        // With no RTB ids, RTB still initializes, so the wait is for that and for the waterfall to
        // finish.
        TestSupport.runUntil("waterfall loaded", () -> RTBManager.getInstance().isInitialized()
                && WaterfallManager.getInstance().rewardedWaterfall.hasFinished());
        assertFalse(RTBManager.getInstance().isRewardedReady());
        assertEquals(Collections.emptyList(), rtbEvents("1"));
        assertTrue(mixed.canShowRewarded());
        mixed.showRewarded("menu");
        TestSupport.runUntil("waterfall closed", () -> heard.contains("closed menu facebook REWARDED_VIDEO fb_video_offline false"));
    }
}
