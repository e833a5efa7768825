/*
 * Robolectric tests of RTB through SphinxAdsRTB and then through the Controller directly. Bidder
 * prices are set through static price fields, and outcomes are read from rtb_event records in
 * Adjust.trackedEvents, formatted as "ad_type event network cpm". start() registers Facebook,
 * AppLovin and TapJoy with their placement ids and waits for nothing, so each test polls for the
 * state it needs. The scenarios are a bid win shown and auctioned again, ready waterfall layers
 * set against the held bid, a re-auction after the winner's load fails, and a controller with no
 * bidders or only a layer of the other format.
 */
package com.belralix.ads.rtb;

import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belralix.ads.TestSupport;
import com.belralix.ads.rtb.base.Controller;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.tapjoy.TapjoyBidder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 8: RTB through SphinxAdsRTB as an app calls it, on the stand-in bidders (prices in cents) and
 * networks; then the Controller's rules: ready waterfall layers against the bids (bid_lose_2,
 * bid_lose_1 and the 10 s retry) and a new auction after the winner's load fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SphinxAdsRTBTest {
    final TestSupport.Heard listener = new TestSupport.Heard();
    final List<String> heard = listener.calls;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * A null Facebook id keeps Facebook out of that format's auction, while an empty id lets it
     * bid but makes its load fail.
     */
    SphinxAdsRTB start(String facebookRewardedId, String facebookInterstitialId) {
        SphinxAdsRTB rtb = SphinxAdsRTB.getInstance().init(TestSupport.activity(), "test_app", "1.5.0", true);
        rtb.setAppKey("facebook").setAppKey("applovin").setAppKey("TapJoy")
                .setAdapterPlacementId("facebook", facebookRewardedId, facebookInterstitialId)
                .setAdapterPlacementId("applovin", "al_rtb_video", "al_rtb_inter")
                .setAdapterPlacementId("TapJoy", "tj_rtb_video", "tj_rtb_inter")
                .setListener(listener).start();
        return rtb;
    }

    /** "ad_type rtb_event ad_network_id rtb_cpm" of each tracked rtb_event. */
    static List<String> rtbEvents() {
        List<String> out = new ArrayList<>();
        for (AdjustEvent e : new ArrayList<>(Adjust.trackedEvents)) {
            Map<String, String> p = e.getCallbackParameters();
            if (e.getEventToken().equals("tok_rtb_event")) {
                out.add(p.get("ad_type") + " " + p.get("rtb_event") + " " + p.get("ad_network_id") + " " + p.get("rtb_cpm"));
            }
        }
        return out;
    }

    /**
     * Counts exact matches, so both the cpm and the network must match.
     */
    static int count(String event) {
        return Collections.frequency(rtbEvents(), event);
    }

    @Test
    public void rewardedAndInterstitialWonByBidAreShownAndAuctionedAgain() throws Exception {
        try {
            // Rewarded: Facebook 300 beats AppLovin 200 and Tapjoy 250. Interstitial: Facebook has no
            // id there, so Tapjoy 250 beats AppLovin 200.
            TapjoyBidder.price = 250;
            SphinxAdsRTB rtb = start("fb_rtb_video", null);
            TestSupport.runUntil("both ready", () -> rtb.isInitialized() && RTBManager.getInstance().isRewardedReady()
                    && RTBManager.getInstance().isInterstitialReady());
            assertEquals("initialized", heard.get(0));
            // Each bidder bids with its network's token (the stand-ins' token formats).
            Controller c = RTBManager.getInstance().rewardedController;
            // Each controller keeps the token it got from each network, and the prefixes show
            // which network issued each one.
            assertTrue(c.facebookBidToken + " " + c.applovinBidToken + " " + c.tapjoyBidToken, c.facebookBidToken.startsWith("fb-bidder-token-")
                    && c.applovinBidToken.startsWith("applovin_") && c.tapjoyBidToken.startsWith("tapjoy-user-token-"));
            // Exactly one win per format right after start, so any later wins come from
            // re-auctions.
            assertEquals(1, count("1 bid_win facebook 300.0"));
            assertEquals(1, count("2 bid_win TapJoy 250.0"));
            assertTrue(rtb.isRewardedReady());
            assertEquals("{\"ready\":true,\"ad_type\":\"1\",\"ad_network_id\":\"facebook\",\"ad_placement_id\":\"fb_rtb_video\"}",
                    rtb.getRewardedStatus());
            assertEquals("{\"ready\":true,\"ad_type\":\"2\",\"ad_network_id\":\"TapJoy\",\"ad_placement_id\":\"tj_rtb_inter\"}",
                    rtb.getInterstitialStatus());

            rtb.showRewardedVideo("menu");
            TestSupport.runUntil("rewarded closed", () -> heard.size() == 3);
            assertEquals("rewarded menu facebook REWARDED_VIDEO fb_rtb_video", heard.get(1));
            assertEquals("closed menu facebook REWARDED_VIDEO fb_rtb_video false", heard.get(2));
            TestSupport.runUntil("rewarded ready again", () -> RTBManager.getInstance().isRewardedReady());
            // Closing the rewarded ad starts a new auction, which Facebook wins again at 300,
            // making two wins in all.
            assertEquals(2, count("1 bid_win facebook 300.0"));

            assertTrue(rtb.isInterstitialReady());
            rtb.showInterstitial("level");
            TestSupport.runUntil("interstitial closed", () -> heard.size() == 4);
            assertEquals("closed level TapJoy INTERSTITIAL tj_rtb_inter false", heard.get(3));
            TestSupport.runUntil("interstitial ready again", () -> RTBManager.getInstance().isInterstitialReady());
            assertEquals(2, count("2 bid_win TapJoy 250.0"));
        } finally {
            TapjoyBidder.price = 100;
        }
    }

    /**
     * Returns the most recent rtb_event, or null if none was tracked.
     */
    static AdjustEvent lastRtbEvent() {
        AdjustEvent last = null;
        for (AdjustEvent e : new ArrayList<>(Adjust.trackedEvents)) {
            if (e.getEventToken().equals("tok_rtb_event")) last = e;
        }
        return last;
    }

    @Test
    public void readyWaterfallLayersAgainstTheBids() throws Exception {
        SphinxAdsRTB rtb = start("fb_rtb_video", "fb_rtb_inter");
        RTBManager manager = RTBManager.getInstance();
        TestSupport.runUntil("rewarded ready", () -> rtb.isInitialized() && manager.isRewardedReady());

        // A ready layer cheaper than the held bid (300) changes nothing; a dearer one is a bid_lose_2.
        manager.setWaterfallLayer("REWARDED_VIDEO", "applovin", "al_video", 1, 2, 250, true);
        assertEquals(0, count("1 bid_lose_2 facebook 300.0"));
        manager.setWaterfallLayer("REWARDED_VIDEO", "facebook", "fb_video", 1, 1, 500, true);
        Map<String, String> lose = lastRtbEvent().getCallbackParameters();
        assertEquals("1 bid_lose_2 facebook 300.0", lose.get("ad_type") + " " + lose.get("rtb_event") + " "
                + lose.get("ad_network_id") + " " + lose.get("rtb_cpm"));
        // rtb_bid carries the held bid's bidder, placement and price.
        assertEquals("Bid{bidder=FACEBOOK_BIDDER, placement=fb_rtb_video, price=300.0}", lose.get("rtb_bid"));

        // After the close the next auction is won by the 500 layer: no bid, not ready.
        rtb.showRewardedVideo("p");
        TestSupport.runUntil("lost to the layer", () -> count("1 bid_lose_1 facebook:REWARDED_VIDEO:1:1 500.0") == 1);
        // The time the auction was lost, used below to check that the retry waited.
        long lost = System.nanoTime();
        assertFalse(rtb.isRewardedReady());
        assertEquals("{\"ready\":false,\"ad_type\":\"1\",\"ad_network_id\":\"null\",\"ad_placement_id\":\"null\"}",
                rtb.getRewardedStatus());

        // The layer is shown elsewhere; the retry 10 s later wins a bid again.
        manager.setWaterfallLayer("REWARDED_VIDEO", "facebook", "fb_video", 1, 1, 500, false);
        TestSupport.runUntil("retried", () -> manager.isRewardedReady());
        // Requires more than 9 s, which leaves slack under the 10 s delay for timer jitter.
        assertTrue("retry after " + (System.nanoTime() - lost) / 1000000 + " ms", System.nanoTime() - lost > 9000000000L);
        // Three requests: the first auction, the one after the close that the layer won, and the
        // retry.
        assertEquals(3, count("1 bid_request null 0.0"));
        assertEquals(2, count("1 bid_win facebook 300.0"));
    }

    @Test
    public void failedLoadOfTheWinnerStartsANewAuction() throws Exception {
        try {
            // Facebook wins with an empty placement, whose load fails (1001 No Fill).
            start("", "fb_rtb_inter");
            // The main looper is pumped by hand, up to 2000 tasks 5 ms apart (about 10 s), until
            // the failed Facebook fill is tracked.
            ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
            for (int i = 0; i < 2000 && !fillFailed(); i++) {
                main.runOneTask();
                Thread.sleep(5);
            }
            assertTrue(fillFailed());
            // Two requests by now, the first auction and the one started by the failed load.
            assertEquals(2, count("1 bid_request null 0.0"));
            // At 50, Facebook is below AppLovin's 200, so the re-auction ends with AppLovin
            // winning, as the expected list shows.
            FacebookBidder.price = 50;
            TestSupport.runUntil("rewarded ready", () -> RTBManager.getInstance().isRewardedReady());
            assertEquals(List.of("1 bid_request null 0.0", "1 bid_win facebook 300.0", "1 bid_request null 0.0", "1 bid_win applovin 200.0"),
                    rewarded(rtbEvents()));
            assertEquals("applovin", RTBManager.getInstance().rewardedController.getReadyNetwork());
        } finally {
            FacebookBidder.price = 300;
        }
    }

    @Test
    public void anAuctionWithoutBiddersWaitsForTheNextAndLayersOfTheOtherTypeStayOut() throws Exception {
        SphinxAdsRTB rtb = start("fb_rtb_video", "fb_rtb_inter");
        TestSupport.runUntil("initialized", rtb::isInitialized);
        // This controller is separate from RTBManager's. Without any bid token, requestBid leaves
        // it in WAIT.
        Controller c = new Controller();
        c.init(TestSupport.activity(), "INTERSTITIAL");
        c.requestBid();
        assertEquals(Controller.STATUS.WAIT, c.status);

        // A dear ready rewarded layer does not take the interstitial auction from AppLovin's bid.
        c.onApplovinBidTokenReceived(RTBManager.getInstance().applovinBidToken, "al_rtb_inter");
        c.setWaterfallLayer("REWARDED_VIDEO", "facebook", "fb_video", 1, 1, 900, true);
        c.requestBid();
        TestSupport.runUntil("auction won", () -> c.getCurrentNetwork() != null);
        assertEquals("applovin", c.getCurrentNetwork());
    }

    /**
     * True once an ad_fill event for the rewarded format ("1") from facebook reports result 0.
     */
    static boolean fillFailed() {
        for (AdjustEvent e : new ArrayList<>(Adjust.trackedEvents)) {
            Map<String, String> p = e.getCallbackParameters();
            if (e.getEventToken().equals("tok_ad_fill") && "1 facebook 0".equals(p.get("ad_type") + " " + p.get("ad_network_id") + " " + p.get("ad_result"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the rewarded events, the ones starting with ad_type "1".
     */
    static List<String> rewarded(List<String> events) {
        List<String> out = new ArrayList<>();
        for (String e : events) {
            if (e.startsWith("1 ")) out.add(e);
        }
        return out;
    }
}
