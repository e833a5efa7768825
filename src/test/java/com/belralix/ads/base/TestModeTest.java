/*
 * Robolectric tests that switch the ads library into test mode with configureAdapters(true, ...)
 * and check where its traffic goes. Loads and tracked events should show up in the records
 * StubServers keeps, and nothing should reach Adjust or a network SDK. Each test first resets the
 * shared singletons and recorded lists through TestSupport, then starts the servers. The first
 * test drives the waterfall facade until both formats are ready. The second builds a Layer by hand
 * on an empty placement id and follows the failure from SphinxAdsBase into the layer's status and
 * counters, and into a reported event.
 */
package com.belralix.ads.base;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.belralix.ads.TestSupport;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.waterfall.SphinxAdsWaterfall;
import com.belralix.ads.waterfall.base.Layer;
import com.belralix.ads.waterfall.listener.WaterfallListener;
import com.facebook.ads.AudienceNetworkAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: in test mode every load and tracked event goes to the test ad server, no network SDK. */
@RunWith(RobolectricTestRunner.class)
public class TestModeTest {
    private Activity activity;

    /**
     * Reset must come before startServers so that singletons, listeners and lists filled by an
     * earlier test cannot satisfy this test's polls.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.startServers();
        activity = TestSupport.activity();
    }

    /**
     * Scans under the list's own monitor, so it can be polled while other threads may still be
     * appending records. It matches by substring, so one part can pin several neighbouring
     * comma-separated fields of a record.
     */
    private static boolean has(List<String> list, String part) {
        synchronized (list) {
            return list.stream().anyMatch(s -> s.contains(part));
        }
    }

    @Test
    public void waterfallLoadsAndEventsGoToTestServer() throws Exception {
        AtomicInteger initialized = new AtomicInteger();
        // configureAdapters runs between init and start, so start already finds test mode and the
        // server URL set.
        SphinxAdsWaterfall ads = SphinxAdsWaterfall.getInstance().init(activity, "test_app", "test_secret", "1.5.0", true, true);
        SphinxAdsBase.getInstance().configureAdapters(true, "test_app", "1.5.0", "device-1", "user-1", TestSupport.TEST_SERVER);
        // The listener only counts onSdkInitialized, which lets the test assert that
        // initialization is reported exactly once.
        ads.setAppKey("facebook").setAppKey("applovin").setAppKey("AdWords").setListener(new WaterfallListener() {
            public void onSdkInitialized() {
                initialized.incrementAndGet();
            }

            public void onClosed(String p, String n, String t, String id, boolean c) {
            }

            public void onRewarded(String p, String n, String t, String id) {
            }
        }).start();

        // runUntil keeps polling until the facade reports the SDK initialized and both formats
        // ready.
        TestSupport.runUntil("ready", () -> ads.isSdkInitialized() && ads.isRewardedVideoReady() && ads.isInterstitialReady());
        // Event records begin with the app, version, device and user in the order they were passed
        // to configureAdapters, so this prefix ties each event to this run.
        String who = "event(test_app,1.5.0,device-1,user-1,";
        TestSupport.runUntil("events", () -> has(StubServers.events, who + "user_active,") && has(StubServers.events, who + "offline_mode,")
                && has(StubServers.events, who + "ad_fill,") && has(StubServers.events, "ad_placement_id:fb_video_offline|ad_result:1"));
        // A load record carries the slot key network:TYPE:WATERFALL:a:b, then the network,
        // "Waterfall", the format and the placement id. The leading comma keeps the match from
        // starting inside an earlier field.
        assertTrue(has(StubServers.loads, ",test_app,device-1,user-1,facebook:REWARDED_VIDEO:WATERFALL:0:0,facebook,Waterfall,RewardedVideo,fb_video_offline,"));
        assertTrue(has(StubServers.loads, ",test_app,device-1,user-1,AdWords:INTERSTITIAL:WATERFALL:1:0,AdWords,Waterfall,Interstitial,gm_inter_offline,"));
        assertEquals(1, initialized.get());
        // The three checks that follow confirm that test mode left Adjust, the adapter builder's
        // initialized list and the Audience Network SDK untouched.
        assertEquals(List.of(), Adjust.trackedEvents);
        assertTrue(AdapterBuilder.getInitializedAdapters().isEmpty());
        assertFalse(AudienceNetworkAds.isInitialized(activity));
    }

    @Test
    public void emptyPlacementFailsWithServerErrorAndLayerSeesIt() throws Exception {
        SphinxAdsBase base = SphinxAdsBase.getInstance().init(activity, "test_app");
        base.configureAdapters(true, "test_app", "1.5.0", "device-1", "user-1", TestSupport.TEST_SERVER);
        base.setBuilderListener(new BuilderListener() {
            public void onSuccess() {
            }

            public void onFailure(String s) {
            }
        }).initAdapters();
        // A layer built directly from Info with an empty placement id. The timeouts of 600000 keep
        // a timer from ending the load first, and the fail limits of 5 mean one failure cannot
        // exhaust the layer.
        Layer.Info info = new Layer.Info();
        info.adapter = "facebook";
        info.type = "INTERSTITIAL";
        info.placementId = "";
        info.timeout1 = info.timeout2 = 600000;
        info.consecutiveFail = info.cumulativeFail = 5;
        Layer layer = new Layer(info);

        // The first tryLoad starts a load and returns true; the result arrives later through the
        // base's slot for facebook/INTERSTITIAL at 0, 0.
        assertTrue(layer.tryLoad());
        TestSupport.runUntil("load failed", () -> base.isFailed("facebook", "INTERSTITIAL", 0, 0));
        assertEquals("204", base.getErrorCode("facebook", "INTERSTITIAL", 0, 0));
        assertEquals("no fill for an empty ad placement id", base.getErrorMessage("facebook", "INTERSTITIAL", 0, 0));
        // An empty placement id appears as two adjacent commas at the end of the load record.
        assertTrue(has(StubServers.loads, ",facebook:INTERSTITIAL:WATERFALL:0:0,facebook,Waterfall,Interstitial,,"));

        // Once the base reports the failure, the next tryLoad returns false and moves the layer to
        // FAIL/LOAD_FAILED with cumulativeFail counted up to 1.
        assertFalse(layer.tryLoad());
        assertEquals(Layer.STATUS.FAIL + " " + Layer.SUB_STATUS.LOAD_FAILED + " 1", layer.status + " " + layer.subStatus + " " + layer.cumulativeFail);
        TestSupport.runUntil("fb_nofill_analysis event", () -> has(StubServers.events,
                "fb_nofill_analysis,") && has(StubServers.events, "|error_code:204|error_message:no fill for an empty ad placement id|"));
    }
}
