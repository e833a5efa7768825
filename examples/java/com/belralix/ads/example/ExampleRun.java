/*
 * Runs the example end to end under Robolectric. The intent extras come from system properties,
 * then the main looper is pumped until the activity reports the SDK initialized and both ads
 * ready. Each show is followed by a wait on the activity's close count. The waits never fail on
 * timeout, so the run goes on and prints whatever state it reached.
 */
package com.belralix.ads.example;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Starts ExampleActivity under Robolectric, runs the main looper until the SDK is initialized and
 * both ads are ready, shows a rewarded video and an interstitial, and prints what it sees.
 * Properties: facade (waterfall, rtb, mixed), testmode, testServer, offline.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra("facade", System.getProperty("facade", "waterfall"))
                .putExtra("offline", Boolean.getBoolean("offline"));
        // testServer goes into the intent only when the testmode property is true; the default
        // address is used when testServer is unset.
        if (Boolean.getBoolean("testmode")) {
            intent.putExtra("testServer", System.getProperty("testServer", "http://127.0.0.1:9480"));
        }
        // setup() runs onCreate, so the facade has started before the first poll.
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        runUntil(() -> app.initialized && app.isRewardedReady() && app.isInterstitialReady());
        System.out.println("initialized:" + app.initialized + " rewarded ready:" + app.isRewardedReady() + " interstitial ready:" + app.isInterstitialReady());
        System.out.println("status:" + app.status());

        app.showRewardedVideo("level_end");
        // closed reaches 1 after the rewarded show and 2 after the interstitial, so each wait
        // covers exactly one show.
        runUntil(() -> app.closed == 1);
        app.showInterstitial("main_menu");
        runUntil(() -> app.closed == 2);
        System.out.println("status after the shows:" + app.status());
    }

    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Counted in real sleeps: Robolectric's clock stands still unless it is moved.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
