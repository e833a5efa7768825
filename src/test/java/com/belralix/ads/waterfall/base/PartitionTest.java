/*
 * Runs two partitions of applovin layers whose loads always fail, and checks when and for how long
 * each partition sleeps after a round in which every layer failed. setUp starts the applovin
 * adapter before any partition exists. tearDown stops both partitions, then the two-thread
 * executor they share. The test moves Robolectric's clock by hand and runs the loop through
 * TestSupport between moves, so each sleepUntil is checked to the millisecond against t0. A
 * partition with maxFailCount 3 is compared with one using 0, which never clears its count.
 */
package com.belralix.ads.waterfall.base;

import android.app.Activity;

import com.belralix.ads.TestSupport;
import com.belralix.ads.base.AdapterBuilder;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.listener.BuilderListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A partition's all-fail backoff, with layers whose loads AppLovin fails (empty placement id).
 */
@RunWith(RobolectricTestRunner.class)
public class PartitionTest {
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * These are fields rather than locals so tearDown can stop whichever partitions a failing test
     * created.
     */
    private Partition limited;
    private Partition unlimited;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Activity activity = TestSupport.activity();
        SphinxAdsBase.getInstance().init(activity, "test_app").setAdapterOption("applovin").setBuilderListener(new BuilderListener() {
            public void onSuccess() {
            }

            public void onFailure(String s) {
            }
        }).initAdapters();
        // Adapter setup finishes asynchronously, so the loop runs until AdapterBuilder reports
        // completion before any partition loads.
        TestSupport.runUntil("applovin started", AdapterBuilder::isCompleted);
    }

    @After
    public void tearDown() {
        for (Partition p : new Partition[]{limited, unlimited}) {
            // This skips a partition that was never created because the test failed early.
            if (p != null) {
                p.stop();
            }
        }
        executor.shutdownNow();
    }

    private Partition partition(int index, int maxFailCount, int layers) {
        // 10000 and 0.5 are the base and the factor in the backoff sums below.
        Partition p = new Partition("REWARDED_VIDEO", index, index + 1, false, maxFailCount, 10000, 0.5);
        for (int i = 0; i < layers; i++) {
            Layer.Info info = new Layer.Info();
            info.partitionIndex = index;
            info.layerIndex = i;
            info.adapter = "applovin";
            info.type = "REWARDED_VIDEO";
            // An empty placement id makes the AppLovin stub fail every load with no fill, so every
            // round ends with all layers failed.
            info.placementId = "";
            // 600000 ms is far beyond the 45000 ms the clock moves in total, so no timeout ends a
            // round.
            info.timeout1 = info.timeout2 = 600000;
            info.consecutiveFail = info.cumulativeFail = 100;
            p.addLayer(info);
        }
        p.setExecutor(executor);
        return p;
    }

    /**
     * This gives cumulative fail counts in layer order, separated by spaces. For example, two
     * layers that each failed once give "1 1", and trim drops the trailing space.
     */
    private static String fails(Partition p) {
        String out = "";
        for (Layer layer : p.getLayers()) {
            out += layer.cumulativeFail + " ";
        }
        return out.trim();
    }

    private boolean asleep(Partition p, int failCount) {
        // The state and the count must both match, because the count stays the same while a
        // partition waits to wake.
        return p.status == Partition.STATUS.SLEEP && p.failCount == failCount;
    }

    @Test
    public void allFailRoundsSleepWithSquaredBackoffUntilMaxFailCount() throws Exception {
        limited = partition(0, 3, 2);
        unlimited = partition(1, 0, 1);
        limited.startLoading();
        unlimited.startLoading();
        // Both partitions start at the same clock time, so one t0 serves every expected
        // sleepUntil.
        long t0 = limited.startTime;
        assertEquals(t0, unlimited.startTime);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));

        // Round 1: (1 + 1 x 0.5) x 10000 - 2000 elapsed, from t0 + 2000.
        TestSupport.runUntil("first all-fail sleep", () -> asleep(limited, 1) && asleep(unlimited, 1));
        // 1.5 × 10000 = 15000, minus the 2000 ms elapsed, is 13000 ms from t0 + 2000.
        assertEquals(t0 + 15000, limited.sleepUntil);
        assertEquals(t0 + 15000, unlimited.sleepUntil);
        assertEquals("1 1", fails(limited));

        // This moves the clock to t0 + 14999, one ms short, and neither partition may wake during
        // the loop run that follows.
        ShadowSystemClock.advanceBy(Duration.ofMillis(12999));
        TestSupport.runFor(1200);
        assertTrue(asleep(limited, 1) && asleep(unlimited, 1));

        // Round 2 starts at t0 + 15000 with nothing elapsed: (1 + 4 x 0.5) x 10000.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        TestSupport.runUntil("second all-fail sleep", () -> asleep(limited, 2) && asleep(unlimited, 2));
        // 3 × 10000 = 30000 ms from t0 + 15000.
        assertEquals(t0 + 45000, limited.sleepUntil);
        assertEquals(t0 + 45000, unlimited.sleepUntil);

        // Round 3 reaches maxFailCount 3: the count clears and round 4 runs at once (no clock move),
        // then sleeps as a first failure. maxFailCount 0 sleeps (1 + 9 x 0.5) x 10000.
        ShadowSystemClock.advanceBy(Duration.ofMillis(30000));
        TestSupport.runUntil("fourth and third all-fail sleeps", () -> asleep(limited, 1) && asleep(unlimited, 3));
        // A first-failure sleep of 15000 ms starts at t0 + 45000.
        assertEquals(t0 + 60000, limited.sleepUntil);
        // 5.5 × 10000 = 55000 ms from t0 + 45000.
        assertEquals(t0 + 100000, unlimited.sleepUntil);
        // Clearing failCount leaves the layers' cumulative counts intact: four rounds give four
        // failures per layer.
        assertEquals("4 4", fails(limited));
        assertEquals("3", fails(unlimited));
    }
}
