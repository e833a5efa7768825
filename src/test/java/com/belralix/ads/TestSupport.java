/*
 * Test machinery shared across the suite. reset clears static state by reflection across the SDK
 * and library classes between tests, and startServers brings up the config and test-ad servers
 * once per process. Three polling helpers let asynchronous work progress: runUntil pumps the main
 * looper, waitFor sleeps without pumping it, and runFor pumps for a fixed span to show that
 * nothing happens. Heard records every facade callback as a string, in arrival order, so tests can
 * compare exact sequences.
 */
package com.belralix.ads;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.belralix.ads.base.AdapterBuilder;
import com.belralix.ads.base.AdapterManager;
import com.belralix.ads.base.BaseConfig;
import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.TestUtil;
import com.belralix.ads.base.adapter.ironsource.IronSourceAdControllerFactory;
import com.belralix.ads.base.adapter.unity.UnityAdControllerFactory;
import com.belralix.ads.mixed.SphinxAdsMixed;
import com.belralix.ads.mixed.listener.MixedListener;
import com.belralix.ads.rtb.RTBManager;
import com.belralix.ads.rtb.SphinxAdsRTB;
import com.belralix.ads.rtb.listener.RTBListener;
import com.belralix.ads.waterfall.SphinxAdsWaterfall;
import com.belralix.ads.waterfall.WaterfallManager;
import com.belralix.ads.waterfall.listener.WaterfallListener;
import com.belralix.ads.waterfall.base.Config;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.Vungle;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

import static org.junit.Assert.assertTrue;

/**
 * What the tests share: a fresh process state (the SDK's singletons and the stand-ins' static
 * state outlive a test under Robolectric), the replacement servers, and running the main looper.
 */
public final class TestSupport {
    /** Where the tests' settings (src/test/assets/*.ads) find the replacement servers. */
    public static final String CONFIG_SERVER = "http://127.0.0.1:18480";
    /**
     * Where test mode sends its requests, such as the events in SAdjustTest; startServers opens
     * port 19480 for it.
     */
    public static final String TEST_SERVER = "http://127.0.0.1:19480";

    /**
     * TestSupport is not among the classes reset clears, so this flag outlives tests and the
     * servers start once per process.
     */
    private static boolean serversStarted;

    private TestSupport() {
    }

    /** Stops running waterfalls and clears the static state of the SDK and the stand-ins. */
    public static void reset() throws Exception {
        // The waterfalls are stopped before the fields below are cleared, because after the clear
        // this instance can no longer be reached. Both waterfalls must exist for the call.
        WaterfallManager manager = WaterfallManager.instance;
        if (manager != null && manager.rewardedWaterfall != null && manager.interstitialWaterfall != null) {
            manager.stopWaterfalls();
        }
        // Lists every class whose static state a test can leave behind. A class with such state
        // that is missing here leaks it into the next test.
        Class<?>[] classes = {SphinxAdsBase.class, AdapterBuilder.class, AdapterManager.class, BaseConfig.class, SAdjust.class,
                TestUtil.class, Config.class, WaterfallManager.class, SphinxAdsWaterfall.class, RTBManager.class, SphinxAdsRTB.class,
                SphinxAdsMixed.class, IronSourceAdControllerFactory.class, UnityAdControllerFactory.class, Adjust.class, MobileAds.class, IronSource.class, Tapjoy.class, UnityAds.class, Vungle.class,
                StubServers.class};
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                // Instance fields and synthetic fields are left alone.
                if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                // Collections and maps are emptied in place, even when final, so references held
                // elsewhere see them empty too.
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (!Modifier.isFinal(field.getModifiers())) {
                    Class<?> type = field.getType();
                    Object zero = type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                    field.set(null, zero);
                }
            }
        }
    }

    /** Starts the replacement servers once, with the config server's data from test-apps.json. */
    public static synchronized void startServers() throws Exception {
        if (serversStarted) {
            return;
        }
        try (InputStream in = TestSupport.class.getResourceAsStream("/test-apps.json")) {
            // A missing resource gives a null stream, so readAllBytes throws before any server
            // starts.
            StubServers.startConfigServer(18480, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        StubServers.startTestAdServer(19480);
        // Set only after both servers are up, so a start that throws is tried again by the next
        // call.
        serversStarted = true;
    }

    public static Activity activity() {
        // A fresh plain Activity, already through setup, for the SDK's init calls.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, for at most about 20 s of real time (the
     * Robolectric clock stands still meanwhile), and fails if it never does.
     */
    public static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 20 ms. The condition is checked once more for the assertion, so one met
        // during the last round still passes.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Waits, for at most about 20 s and with the main looper held, for what another thread does:
     * the stand-ins' instant callbacks then can't overtake a config thread that is still setting up.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Main-looper tasks posted meanwhile stay queued until a later runUntil or runFor runs
        // them.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Runs the main looper for a while, for what should not happen. */
    public static void runFor(int millis) throws InterruptedException {
        // millis below 20 runs no rounds; 300 gives 15 rounds of 20 ms.
        for (int i = 0; i < millis / 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** An app's listener for any of the facades: records what it hears. */
    public static class Heard implements WaterfallListener, RTBListener, MixedListener {
        /**
         * Synchronized so appends from other threads and reads by the test do not race. Entries
         * keep the order the calls arrived in.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onSdkInitialized() {
            calls.add("initialized");
        }

        @Override
        public void onClosed(String placement, String network, String adType, String placementId, boolean dismissed) {
            // Fields are joined with single spaces in parameter order, so a null value shows as
            // the word null.
            calls.add("closed " + placement + " " + network + " " + adType + " " + placementId + " " + dismissed);
        }

        @Override
        public void onRewarded(String placement, String network, String adType, String placementId) {
            calls.add("rewarded " + placement + " " + network + " " + adType + " " + placementId);
        }
    }
}
