/*
 * Robolectric tests of how the waterfall and mixed facades get their mediation config from the
 * config server. On success the server's order is used; a refused or unreachable server leads to
 * one retry and then the offline config; a server config without its global part also falls back
 * to the offline config; and an app with no settings gets no config at all. Each test resets
 * TestSupport and starts the servers, then reads the chosen config back through tag(). It also
 * reads the retry and offline events tracked in Adjust.
 */
package com.belralix.ads.waterfall;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belralix.ads.TestSupport;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.mixed.SphinxAdsMixed;
import com.belralix.ads.mixed.listener.MixedListener;
import com.belralix.ads.waterfall.base.Config;
import com.belralix.ads.waterfall.listener.WaterfallListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 4: the mediation config from the replacement config server, its retry and the offline fallback. */
@RunWith(RobolectricTestRunner.class)
public class ConfigServerTest {
    /**
     * Counts onSdkInitialized calls; the counter is reset by hand wherever one test starts the
     * facade more than once.
     */
    private final AtomicInteger initialized = new AtomicInteger();
    private final WaterfallListener listener = new WaterfallListener() {
        public void onSdkInitialized() {
            initialized.incrementAndGet();
        }

        public void onClosed(String p, String n, String t, String id, boolean c) {
        }

        public void onRewarded(String p, String n, String t, String id) {
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.startServers();
    }

    /**
     * offline is false, so the config has to come from the server or through the fallback path.
     */
    private SphinxAdsWaterfall start(String app, String secret) {
        SphinxAdsWaterfall ads = SphinxAdsWaterfall.getInstance().init(TestSupport.activity(), app, secret, "1.5.0", false, true);
        ads.setAppKey("applovin").setListener(listener).start();
        return ads;
    }

    /**
     * The data version, A/B test group and first video placement id, for example "v4 us
     * fb_video_us".
     */
    private static String tag() {
        Config.VersionConfig version = Config.getInstance().getVersionConfig();
        return version.dataVersion + " " + version.abTestGroupId + " " + Config.getInstance().getVideoConfigs().get(0).placementId;
    }

    /**
     * Collects only the retry and offline-mode tokens, in tracking order, under the list's
     * monitor.
     */
    private static List<String> fallbackEvents() {
        List<String> tokens = new ArrayList<>();
        synchronized (Adjust.trackedEvents) {
            for (AdjustEvent e : Adjust.trackedEvents) {
                if (e.getEventToken().equals("tok_network_retry") || e.getEventToken().equals("tok_offline_mode")) {
                    tokens.add(e.getEventToken());
                }
            }
        }
        return tokens;
    }

    @Test
    public void waterfallFacadeGetsSignedCountryOrderForUs() throws Exception {
        SphinxAdsWaterfall ads = start("test_app", "test_secret");
        TestSupport.runUntil("sdk initialized", () -> initialized.get() == 1);
        // With the default qualifiers the server hands back its country order: data version v4,
        // group "us".
        assertEquals("v4 us fb_video_us", tag());
        assertEquals(List.of(), fallbackEvents());
        assertTrue(ads.isSdkInitialized());
    }

    @Test
    public void mixedFacadeGetsV4Order() throws Exception {
        SphinxAdsMixed.getInstance().configure(TestSupport.activity(), "test_app", "test_secret", "1.5.0", false, true).setUserId("applovin")
                .setListener(new MixedListener() {
                    public void onSdkInitialized() {
                        initialized.incrementAndGet();
                    }

                    public void onClosed(String p, String n, String t, String id, boolean c) {
                    }

                    public void onRewarded(String p, String n, String t, String id) {
                    }
                }).start();
        TestSupport.runUntil("sdk initialized", () -> initialized.get() == 1);
        assertEquals("v4 v4 fb_video_v4", tag());
        // The v4 order delivers three RTB configs alongside the waterfall, and no fallback event
        // is tracked.
        assertEquals(3, Config.getInstance().getRtbConfigs().size());
        assertEquals(List.of(), fallbackEvents());
    }

    @Test
    public void refusedOrUnreachableServerRetriesOnceThenUsesOfflineConfig() throws Exception {
        // A wrong sign (the server answers a non-zero code) and a config server that is down.
        for (String[] app : new String[][]{{"test_app", "wrong_secret"}, {"down_app", "test_secret"}}) {
            // Each case starts from a clean state, and the counter goes back to zero because the
            // listener object is shared.
            TestSupport.reset();
            initialized.set(0);
            start(app[0], app[1]);
            TestSupport.runUntil("sdk initialized", () -> initialized.get() == 1);
            assertEquals(app[0], "v3 offline fb_video_offline", tag());
            // Both failures give exactly one retry and then the offline config, in that order.
            assertEquals(app[0], List.of("tok_network_retry", "tok_offline_mode"), fallbackEvents());
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "de-rDE")
    public void aServerConfigMissingItsGlobalPartGivesWayToTheOfflineConfig() throws Exception {
        // Under the de-rDE qualifier the server's config lacks its global part; the offline config
        // replaces it without a retry.
        start("test_app", "test_secret");
        TestSupport.runUntil("sdk initialized", () -> initialized.get() == 1);
        assertEquals("v3 offline fb_video_offline", tag());
        assertEquals(List.of("tok_offline_mode"), fallbackEvents());
    }

    @Test
    public void noSettingsMeansNoConfig() throws Exception {
        // Test mode lets the builder succeed without network keys, so the config request runs.
        for (String app : new String[]{"no_such_app", "nooffline_app"}) {
            TestSupport.reset();
            SphinxAdsWaterfall ads = SphinxAdsWaterfall.getInstance().init(TestSupport.activity(), app, "test_secret", "1.5.0", false, true);
            // Test mode is set up between init and start, just as in the facade's own test-mode
            // run.
            SphinxAdsBase.getInstance().configureAdapters(true, app, "1.5.0", "device-1", "user-1", TestSupport.TEST_SERVER);
            ads.setListener(listener).start();
            // Waits until the server has recorded this app's network_retry event, which shows that
            // the config request ran and failed.
            TestSupport.runUntil("network retry", () -> {
                synchronized (StubServers.events) {
                    return StubServers.events.stream().anyMatch(e -> e.contains(app + ",1.5.0,device-1,user-1,network_retry,"));
                }
            });
            // The extra 500 ms gives a late initialization time to happen before the test asserts
            // that none came and no global config was set.
            TestSupport.runFor(500);
            assertEquals(app, 0, initialized.get());
            assertNull(app, Config.getInstance().getGlobalConfig());
        }
    }
}
