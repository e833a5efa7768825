/*
 * Drives SphinxAdsWaterfall as an app would, through init, start, readiness queries, show calls
 * and destroy, and checks the results in three places: the listener's recorded calls, the rewarded
 * and interstitial waterfalls held by WaterfallManager, and the events collected in
 * Adjust.trackedEvents. Every test begins from TestSupport.reset. init must come before start,
 * which registers the networks and the listener and blocks until the initialized callback arrives.
 * Asynchronous results are awaited with TestSupport.runUntil polling a condition, so ad-id
 * assertions run only after every partition reports finished. Status strings are compared as exact
 * JSON text, so field order and number formatting must match what the facade returns.
 */
package com.belralix.ads.waterfall;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belralix.ads.TestSupport;
import com.belralix.ads.base.BaseConfig;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.waterfall.base.Partition;
import com.belralix.ads.waterfall.base.Waterfall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The waterfall facade as an app calls it (jobs 5, 6, 7 and destroy of job 13). */
@RunWith(RobolectricTestRunner.class)
public class SphinxAdsWaterfallTest {
    /**
     * One recorder per test instance; heard is the same list object as listener.calls, so clearing
     * heard also clears what the listener has recorded.
     */
    final TestSupport.Heard listener = new TestSupport.Heard();
    final List<String> heard = listener.calls;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the servers start, so each test sees a fresh TestSupport state rather
        // than events or singletons left by an earlier test.
        TestSupport.reset();
        TestSupport.startServers();
    }

    /** init as an app does: app version 1.5.0, offline = use the settings' offline config instead of the server. */
    private static SphinxAdsWaterfall init(Activity activity, boolean offline) {
        return SphinxAdsWaterfall.getInstance().init(activity, "test_app", "test_secret", "1.5.0", offline, true);
    }

    private SphinxAdsWaterfall start(SphinxAdsWaterfall ads) throws InterruptedException {
        // The listener is set before start so that the initialized callback reaches it; the log is
        // then cleared so later assertions see only the calls made after start.
        ads.setAppKey("facebook").setAppKey("applovin").setAppKey("AdWords").setListener(listener).start();
        TestSupport.runUntil("onSdkInitialized", () -> heard.contains("initialized"));
        heard.clear();
        return ads;
    }

    private static boolean allLoaded(Waterfall waterfall) {
        // allMatch on an empty stream is true, so a waterfall with no partitions counts as loaded.
        return waterfall.getPartitions().stream().allMatch(Partition::isFinished);
    }

    /** The tracked Adjust events with this token, each as the values of the given callback parameters. */
    private static List<String> tracked(String token, String... keys) {
        List<String> found = new ArrayList<>();
        // Events are read while holding the list's own lock, so the loop sees a consistent list
        // even if events are added from another thread.
        synchronized (Adjust.trackedEvents) {
            for (AdjustEvent event : Adjust.trackedEvents) {
                if (event.getEventToken().equals(token)) {
                    StringBuilder values = new StringBuilder();
                    // Values are joined with single spaces in key order, and a missing parameter
                    // appends the text null; for example, keys ad_type and ad_display_id give "2
                    // menu".
                    for (String key : keys) values.append(values.length() > 0 ? " " : "").append(event.getCallbackParameters().get(key));
                    found.add(values.toString());
                }
            }
        }
        return found;
    }

    private static String status(String type, String network, String placementId, double cpm) {
        // The cpm double is concatenated straight into the string, so 12 becomes "12.0", which is
        // the form the facade's JSON must use.
        return "{\"ready\":true,\"ad_type\":\"" + type + "\",\"ad_network_id\":\"" + network + "\",\"ad_placement_id\":\""
                + placementId + "\",\"ad_cpm\":\"" + cpm + "\"}";
    }

    @Test
    public void showsTheBestFinishedAdsAndReloadsThemAfterClose() throws Exception {
        // offline is false here, so the config comes from the test server started in setUp.
        SphinxAdsWaterfall ads = start(init(TestSupport.activity(), false));
        WaterfallManager manager = WaterfallManager.getInstance();
        assertTrue(ads.isSdkInitialized());
        // The config server serves the US entry (Robolectric's locale) with its custom parameters.
        assertEquals("us-1 us-2 us-3 fillfalse=on&blockallfail=on&timeout=on&facebook=on&checkready=on",
                ads.getServerUrl() + " " + ads.getFallbackUrl() + " " + ads.getBackupUrl() + " " + ads.getTestUrl());
        // Both waterfalls must be finished before the ready checks, or the best-ad ids could still
        // change.
        TestSupport.runUntil("all partitions loaded", () -> allLoaded(manager.rewardedWaterfall) && allLoaded(manager.interstitialWaterfall));
        assertTrue(ads.isRewardedVideoReady());
        assertTrue(ads.isInterstitialReady());
        assertEquals(status("1", "facebook", "fb_video_us", 12.0), ads.getRewardedVideoAdId());
        // Partition 1 (facebook, cpm 9) beats partition 2 (AdWords, cpm 7).
        assertEquals(status("2", "facebook", "fb_inter_us", 9.0), ads.getInterstitialAdId());

        // Both only track a request and refresh unfinished partitions; showInterstitial requests a video.
        ads.setInterstitialPlacement("menu");
        ads.showInterstitial("shop");
        // The events appear in call order: the interstitial placement first with ad_type 2, then
        // showInterstitial with ad_type 1.
        assertEquals(Arrays.asList("2 menu", "1 shop"), tracked("tok_ad_request", "ad_type", "ad_display_id"));
        // No request-without-display event is tracked because ads were already ready when they
        // were requested.
        assertEquals(0, tracked("tok_request_no_display").size());
        assertTrue(ads.isInterstitialReady());

        ads.showRewardedVideo("level");
        // A rewarded show produces exactly two callbacks, the reward and then the close, so the
        // wait ends at two entries; the close's last field is false here, unlike in the destroy
        // test.
        TestSupport.runUntil("video closed", () -> heard.size() == 2);
        assertEquals(Arrays.asList("rewarded level facebook REWARDED_VIDEO fb_video_us",
                "closed level facebook REWARDED_VIDEO fb_video_us false"), heard);
        // After the close, the rewarded waterfall must finish again and the facebook rewarded
        // controller at indices 0, 0 must report ready; this proves the shown ad was reloaded.
        TestSupport.runUntil("video reloaded", () -> manager.rewardedWaterfall.hasFinished()
                && SphinxAdsBase.getInstance().isReady("facebook", "REWARDED_VIDEO", 0, 0));

        heard.clear();
        // setPlacement shows the interstitial; an interstitial yields only a close callback, so
        // one entry is awaited.
        ads.setPlacement("pause");
        TestSupport.runUntil("interstitial closed", () -> heard.size() == 1);
        assertEquals("closed pause facebook INTERSTITIAL fb_inter_us false", heard.get(0));
        TestSupport.runUntil("interstitial reloaded", () -> allLoaded(manager.interstitialWaterfall)
                && SphinxAdsBase.getInstance().isReady("facebook", "INTERSTITIAL", 0, 0));
        // After the reload, the same facebook partition wins again with cpm 9.
        assertEquals(status("2", "facebook", "fb_inter_us", 9.0), ads.getInterstitialAdId());
    }

    @Test
    public void interstitialStandsInForAMissingVideoOnlyWhenConfigured() throws Exception {
        // Runs twice, first with img_replenish_video 1 and then with 0; reset is called inside the
        // loop because the singletons keep the previous round's state.
        for (int replenish : new int[] {1, 0}) {
            TestSupport.reset();
            SphinxAdsWaterfall ads = init(TestSupport.activity(), true);
            // The offline JSON is edited and stored back before start, so start parses the
            // modified config.
            JSONObject config = new JSONObject(BaseConfig.getOfflineJson());
            config.getJSONObject("global").put("img_replenish_video", replenish);
            // No video can fill (empty ids); one interstitial (facebook) can.
            JSONObject cfgs = config.getJSONObject("cfgs");
            cfgs.getJSONArray("video").getJSONObject(0).put("ad_placement_id", "");
            cfgs.getJSONArray("video").getJSONObject(1).put("ad_placement_id", "");
            cfgs.getJSONArray("image").remove(1);
            BaseConfig.offlineJson = config.toString();
            start(ads);
            TestSupport.runUntil("interstitial ready", ads::isInterstitialReady);

            assertEquals(replenish == 1, ads.isRewardedVideoReady());
            JSONObject status = new JSONObject(ads.getRewardedVideoAdId());
            // Without replenishment the status keeps the video type 1 and has no network, which
            // reads as "1 null".
            assertEquals(replenish == 1 ? "2 facebook" : "1 null", status.getString("ad_type") + " " + status.getString("ad_network_id"));
            ads.showRewardedVideo("bonus");
            if (replenish == 1) {
                // With replenishment, the reward callback names an INTERSTITIAL ad, and exactly
                // one tok_video_to_image event records the swap.
                assertEquals(Arrays.asList("rewarded bonus facebook INTERSTITIAL fb_inter_offline"), heard);
                assertEquals(1, tracked("tok_video_to_image").size());
                TestSupport.runUntil("interstitial closed", () -> heard.size() == 2);
                assertEquals("closed bonus facebook INTERSTITIAL fb_inter_offline false", heard.get(1));
            } else {
                // Waits 300 ms of idle time so that any stray callback would have arrived; none
                // does, and the interstitial stays ready, so the failed video show did not consume
                // it.
                TestSupport.runFor(300);
                assertEquals(Collections.emptyList(), heard);
                assertEquals(0, tracked("tok_video_to_image").size());
                assertTrue(ads.isInterstitialReady());
            }
        }
    }

    @Test
    public void needsRestartAfterALongPauseAndInitWithDelayReloads() throws Exception {
        // A real ActivityController is used so that pause and resume lifecycle events reach the
        // SDK.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        SphinxAdsWaterfall ads = start(init(activity.get(), true));
        WaterfallManager manager = WaterfallManager.getInstance();
        TestSupport.runUntil("all partitions loaded", () -> allLoaded(manager.rewardedWaterfall) && allLoaded(manager.interstitialWaterfall));

        activity.pause();
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        activity.resume();
        // A two-hour pause is enough to require a restart.
        assertTrue(ads.needsRestart());
        activity.pause();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(119));
        activity.resume();
        // A later pause of 119 minutes does not require one, so the restart check goes by the
        // length of the last pause and not by total time.
        assertFalse(ads.needsRestart());

        JSONObject config = new JSONObject(BaseConfig.getOfflineJson());
        // custom_parameter_1 is changed so the reload can be detected: getServerUrl returns that
        // value once the new config is parsed.
        config.getJSONObject("global").put("custom_parameter_1", "reloaded");
        BaseConfig.offlineJson = config.toString();
        Waterfall oldVideo = manager.rewardedWaterfall;
        Waterfall oldInterstitial = manager.interstitialWaterfall;
        ads.initWithDelay();
        // initWithDelay shuts the old executors down before it returns, while the new waterfalls
        // are built asynchronously.
        assertTrue(oldVideo.executor.isShutdown() && oldInterstitial.executor.isShutdown());
        // Waits for a new rewarded waterfall object, not merely a finished one, because the old
        // one could still report finished.
        TestSupport.runUntil("waterfalls reloaded", () -> manager.rewardedWaterfall != oldVideo && manager.isSdkInitialized()
                && allLoaded(manager.rewardedWaterfall) && allLoaded(manager.interstitialWaterfall));
        assertEquals("reloaded", ads.getServerUrl());
        assertTrue(ads.isRewardedVideoReady() && ads.isInterstitialReady());
    }

    @Test
    public void destroyClosesTheShowingAd() throws Exception {
        SphinxAdsWaterfall ads = start(init(TestSupport.activity(), true));
        // Only the rewarded waterfall is awaited, because only a video is shown.
        TestSupport.runUntil("video loaded", () -> WaterfallManager.getInstance().rewardedWaterfall.hasFinished());
        // Facebook's controller is in SHOW from the show call until the SDK reports the close.
        ads.showRewardedVideo("exit");
        assertEquals("SHOW", SphinxAdsBase.getInstance().getStatus("facebook", "REWARDED_VIDEO", 0, 0));
        SphinxAdsBase.getInstance().destroy();
        // Destroying the base while the ad is showing produces a close callback whose last field
        // is true.
        assertEquals(Arrays.asList("closed exit facebook REWARDED_VIDEO fb_video_offline true"), heard);
    }
}
