/*
 * Tests the layer state machine, partition walking and waterfall ordering. Each Layer is driven by
 * repeated tryLoad calls; advance moves Robolectric's clock, and idleMainLooper delivers the SDK
 * answers. state renders a layer's status, subStatus and its two failure counters in one string,
 * and tracked counts Adjust events by token. setUp registers facebook and applovin and blocks
 * until both adapters are built, so every test starts with working controllers.
 */
package com.belralix.ads.waterfall.base;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belralix.ads.TestSupport;
import com.belralix.ads.base.AdapterBuilder;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.listener.BuilderListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Layer, Partition and Waterfall rules with the real Facebook and AppLovin controllers (stand-ins)
 * behind SphinxAdsBase. The main looper is idled by hand: an SDK answers only then. Time is
 * Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        SphinxAdsBase base = SphinxAdsBase.getInstance().init(TestSupport.activity(), "test_app");
        // The builder listener is left empty because the test waits on AdapterBuilder.isCompleted
        // instead.
        base.setAdapterOption("facebook").setAdapterOption("applovin").setBuilderListener(new BuilderListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String s) {
            }
        });
        base.initAdapters();
        TestSupport.runUntil("adapters started", AdapterBuilder::isCompleted);
    }

    /** A rewarded layer: timeout1 5 s, timeout2 10 s, 2 consecutive failures sleep 30 s, 3 in all close it. */
    private static Layer.Info info(String network, int layerIndex, String placementId, double cpm) {
        // partitionIndex keeps its default, so every layer built here belongs to partition 0.
        Layer.Info info = new Layer.Info();
        info.adapter = network;
        info.type = "REWARDED_VIDEO";
        info.layerIndex = layerIndex;
        info.placementId = placementId;
        info.timeout1 = 5000;
        info.timeout2 = 10000;
        info.consecutiveFail = 2;
        info.cumulativeFail = 3;
        info.sleepTime = 30000;
        info.cpm = cpm;
        return info;
    }

    private static void advance(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    private static String state(Layer layer) {
        return layer.status + " " + layer.subStatus + " " + layer.consecutiveFail + " " + layer.cumulativeFail;
    }

    private static int tracked(String token) {
        int count = 0;
        synchronized (Adjust.trackedEvents) {
            for (AdjustEvent event : Adjust.trackedEvents) {
                if (event.getEventToken().equals(token)) count++;
            }
        }
        return count;
    }

    @Test
    public void timeout1MovesOnAndTimeout2CountsAsAFailure() {
        // Facebook has not answered while the looper stands still, so the load lasts.
        Layer layer = new Layer(info("facebook", 0, "fb_a", 1));
        assertTrue(layer.tryLoad());
        advance(4999);
        assertTrue(layer.tryLoad());
        advance(1);
        // At exactly 5000 ms, which is timeout1, tryLoad turns false so the caller can move on,
        // but the load keeps running and the status stays LOAD.
        assertFalse(layer.tryLoad());
        assertEquals("LOAD TIMEOUT1 0 0", state(layer));
        assertEquals(1, tracked("tok_ad_timeout"));
        advance(9999);
        // timeout2 counts from the timeout1 moment, not from the load start: 5000 + 9999 ms is
        // still TIMEOUT1.
        assertFalse(layer.tryLoad());
        assertEquals("LOAD TIMEOUT1 0 0", state(layer));
        advance(1);
        assertTrue(layer.tryLoad());
        // At 5000 + 10000 = 15000 ms, timeout2 counts as one consecutive and one cumulative
        // failure, and the layer waits to be retried.
        assertEquals("WAIT TIMEOUT2 1 1", state(layer));
        assertEquals(1, tracked("tok_ad_timeout_2nd"));
    }

    @Test
    public void failuresSleepThenCloseAndFacebookNoFillSleeps35Seconds() {
        // An empty placement id makes the applovin load fail as soon as the looper is idled.
        Layer layer = new Layer(info("applovin", 0, "", 1));
        for (int round = 0; round < 2; round++) {
            // resetFail lets the failed layer load again but keeps the consecutive count, so the
            // second round reaches consecutiveFail 2 and the layer sleeps.
            layer.resetFail();
            assertTrue(layer.tryLoad());
            ShadowLooper.idleMainLooper();
            assertFalse(layer.tryLoad());
        }
        // Entering SLEEP zeroes the consecutive count, while the cumulative count stays at 2.
        assertEquals("SLEEP LOAD_FAILED 0 2", state(layer));
        advance(29999);
        assertFalse(layer.tryLoad());
        assertEquals(Layer.STATUS.SLEEP, layer.status);
        advance(1);
        // The 30000 ms sleep ends at exactly 30000 ms, and the layer loads again.
        assertTrue(layer.tryLoad());
        ShadowLooper.idleMainLooper();
        assertFalse(layer.tryLoad());
        // The third failure reaches cumulativeFail 3 and closes the layer, with consecutive at 1.
        assertEquals("CLOSE LOAD_FAILED 1 3", state(layer));
        layer.resetFail();
        advance(3600000);
        assertFalse(layer.tryLoad());
        // A closed layer does not reopen, even after resetFail and an hour's wait, and its
        // controller stays FAILED.
        assertEquals("CLOSE FAILED", layer.status + " " + SphinxAdsBase.getInstance().getStatus("applovin", "REWARDED_VIDEO", 0, 0));

        // Facebook's no fill (1001) sleeps 35 s instead of sleep_time. No stand-in answers 1002, so
        // its 35-minute sleep is not reached here.
        Layer facebook = new Layer(info("facebook", 1, "", 1));
        assertTrue(facebook.tryLoad());
        ShadowLooper.idleMainLooper();
        assertFalse(facebook.tryLoad());
        // Facebook's no fill sleeps after the very first failure, even though consecutiveFail is
        // 2, and it records tok_fb_nofill_analysis.
        assertEquals("SLEEP FACEBOOK_ERROR_1001 0 1", state(facebook));
        assertEquals(1, tracked("tok_fb_nofill_analysis"));
        advance(34999);
        assertFalse(facebook.tryLoad());
        assertEquals(Layer.STATUS.SLEEP, facebook.status);
        advance(1);
        assertTrue(facebook.tryLoad());
        // This is the controller for the facebook layer at index 1 in partition 0.
        assertEquals("LOAD", SphinxAdsBase.getInstance().getStatus("facebook", "REWARDED_VIDEO", 0, 1));
    }

    @Test
    public void partitionWalksBackToAnEarlierLayerThatBecameReady() {
        Partition partition = new Partition("REWARDED_VIDEO", 0, 1, true, 3, 10000, 0.5);
        partition.addLayer(info("facebook", 0, "fb_a", 1));
        partition.addLayer(info("facebook", 1, "fb_b", 9));
        // The first step starts layer 0 (fb_a) and returns false because nothing has loaded yet.
        assertFalse(partition.stepLoad());
        advance(5000);
        // Once fb_a reaches timeout1, the partition moves on to layer 1.
        assertFalse(partition.stepLoad());
        assertEquals(1, partition.layerIndex);
        ShadowLooper.idleMainLooper();
        // Once the looper delivers the answers, the partition finishes on the earlier fb_a, and
        // the later layer's controller afterwards reads NULL.
        assertTrue(partition.stepLoad());
        assertEquals("fb_a", partition.getFinishedInfo().placementId);
        assertEquals("NULL", SphinxAdsBase.getInstance().getStatus("facebook", "REWARDED_VIDEO", 0, 1));
    }

    @Test
    public void layersKeepTheirPlaceInTheirPartitionAndDestroyedOnesAreNotWalked() {
        List<Config.AdConfig> ads = new ArrayList<>();
        // Partition numbers 1, 2, 1 put the third entry into partition 0 as its layer 1, not at
        // its list position 2.
        for (int partitionNumber : new int[]{1, 2, 1}) {
            Config.AdConfig ad = Config.getInstance().new AdConfig();
            ad.networkId = "applovin";
            ad.type = "REWARDED_VIDEO";
            ad.partitionNumber = partitionNumber;
            ads.add(ad);
        }
        Waterfall waterfall = new Waterfall(null, "REWARDED_VIDEO", true, 3, 10000, 0.5, ads);
        Layer.Info last = waterfall.getPartition(0).getLayers().get(1).getInfo();
        // This is the third ad, which sits at partition 0, layer 1.
        assertEquals("0:1", last.partitionIndex + ":" + last.layerIndex);
        waterfall.stopAll();

        // A partition loaded anew after destroyLayers walks only its new layers.
        Partition partition = new Partition("REWARDED_VIDEO", 0, 1, true, 3, 10000, 0.5);
        partition.addLayer(info("applovin", 0, "", 1));
        // The destroyed layer is dropped, so the new layer added next is the only one walked.
        partition.destroyLayers();
        partition.addLayer(info("applovin", 0, "", 1));
        assertFalse(partition.stepLoad());
        ShadowLooper.idleMainLooper();
        assertFalse(partition.stepLoad());
        // The single new layer fails and the partition sleeps with layerIndex 0; had the destroyed
        // layer still been walked, the index would differ.
        assertEquals(Partition.STATUS.SLEEP + " 0", partition.status + " " + partition.layerIndex);
    }

    @Test
    public void bestCpmWinsAcrossAndWithinPartitionsAndTiesKeepTheEarlier() {
        List<Config.AdConfig> ads = new ArrayList<>();
        String[] placements = {"a", "b", "c", "d", "e"};
        int[] partitionNumbers = {1, 1, 1, 2, 3};
        // Partition 0 holds a, b and c with cpm 5, 7 and 7, so b wins, the tie with c keeping the
        // earlier one; across partitions the best values are 7, 9 and 9, so d wins over e.
        double[] cpms = {5, 7, 7, 9, 9};
        for (int i = 0; i < placements.length; i++) {
            Config.AdConfig ad = Config.getInstance().new AdConfig();
            ad.networkId = "facebook";
            ad.type = "REWARDED_VIDEO";
            ad.placementId = placements[i];
            ad.partitionNumber = partitionNumbers[i];
            ad.cpm = cpms[i];
            ads.add(ad);
        }
        Waterfall waterfall = new Waterfall(null, "REWARDED_VIDEO", true, 3, 10000, 0.5, ads);
        for (Partition partition : waterfall.getPartitions()) {
            // Statuses are set to FINISH directly, so the selection runs without any loading.
            partition.status = Partition.STATUS.FINISH;
            for (Layer layer : partition.getLayers()) layer.status = Layer.STATUS.FINISH;
        }
        assertEquals("b", waterfall.getPartition(0).getFinishedInfo().placementId);
        assertEquals("d", waterfall.getBestInfo().placementId);
        // showAd shows the best ad, d in partition 1, so only that partition moves to SHOW.
        waterfall.showAd("p");
        assertEquals("FINISH SHOW FINISH", waterfall.getPartition(0).status + " " + waterfall.getPartition(1).status + " "
                + waterfall.getPartition(2).status);
        waterfall.stopAll();
    }
}
