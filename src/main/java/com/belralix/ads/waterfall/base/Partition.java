/*
 * Drives one partition's ad loading on a background task that walks its layers in order, with
 * status moving through WAIT, LOAD, SLEEP, FINISH and SHOW. startLoading moves a WAIT partition to
 * LOAD and submits a loop to the shared executor. The loop calls stepLoad about every 500 ms until
 * it returns true on FINISH or stop sets the volatile flag. When every layer fails in one round,
 * the partition sleeps with quadratic backoff. showAd shows the finished layer with the highest
 * cpm, and onAdClosed or closeShownAds return the partition to WAIT and reload, so setExecutor and
 * addLayer must come before startLoading.
 */
package com.belralix.ads.waterfall.base;

import android.util.Log;

import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.waterfall.listener.PartitionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class Partition implements PartitionListener {
    public String type;
    public int index;
    public int partitionNumber;
    public List<Layer> layers;
    public int layerCount;
    public ExecutorService executor;
    /**
     * Position of the layer stepLoad tries next; layers below it were already tried this round and
     * are rechecked each step.
     */
    public int layerIndex;
    /**
     * Zero disables the reset below, so every all-fail round sleeps and failCount keeps growing.
     */
    public int maxFailCount;
    public int failCount;
    public int sleepBase;
    /**
     * Wall-clock millis at which a SLEEP ends; read only by stepLoad.
     */
    public long sleepUntil;
    public double backoffFactor;
    /**
     * Start of the current load cycle, subtracted from the backoff so time spent loading counts
     * toward the sleep.
     */
    public long startTime;
    /**
     * Written by stop on the caller's thread and read by the loop thread, hence volatile.
     */
    public volatile boolean stopped;

    public STATUS status;

    /**
     * Lets closeShownAds end a SLEEP early.
     */
    public boolean forceWake;
    public enum STATUS {
        WAIT, LOAD, FINISH, SLEEP, SHOW
    }

    public Partition(String type, int index, int partitionNumber, boolean forceWake, int maxFailCount, int sleepBase, double backoffFactor) {
        this.type = type;
        this.index = index;
        this.partitionNumber = partitionNumber;
        this.layers = new ArrayList<>();
        this.layerCount = 0;
        this.forceWake = forceWake;
        this.maxFailCount = maxFailCount;
        this.sleepBase = sleepBase;
        this.backoffFactor = backoffFactor;

        this.status = STATUS.WAIT;
        this.stopped = false;
        this.startTime = 0;
    }

    public List<Layer> getLayers() {
        return this.layers;
    }

    /**
     * Returns null unless status is FINISH and at least one layer reports isFinished.
     */
    public Layer.Info getFinishedInfo() {
        if (this.status == STATUS.FINISH) {
            int index = this.findBestLayerIndex();
            if (index != -1) {
                return this.layers.get(index).getInfo();
            }
        }
        return null;
    }

    /**
     * Starting from -1 lets a finished layer with cpm 0 still be picked, and the strict comparison
     * keeps the lowest index on ties. With finished cpms 2.0, 3.5 and 3.5 it returns 1; with no
     * finished layer it returns -1.
     */
    public int findBestLayerIndex() {
        int index = -1;
        double cpm = -1;
        for (int i = 0; i < this.layers.size(); i++) {
            if (this.layers.get(i).isFinished()) {
                double tmpCpm = this.layers.get(i).getInfo().cpm;
                if (tmpCpm > cpm) {
                    index = i;
                    cpm = tmpCpm;
                }
            }
        }
        return index;
    }

    public void closeShownAds() {
        // Only changes status; the loop thread already running sees LOAD on its next step and
        // leaves the sleep branch.
        if(this.forceWake && this.status == STATUS.SLEEP) {
            this.status = STATUS.LOAD;
            this.startTime = System.currentTimeMillis();
            log("start time:" + this.startTime + "(forceWake)");
        }

        // Ends the show on every layer, then reloads from layer 0 through startLoading.
        if(this.status == STATUS.SHOW) {
            for (int i = 0; i < this.layers.size(); i++) {
                this.layers.get(i).onShowEnd(true, true);
            }
            this.status = STATUS.WAIT;
            this.startLoading();
        }
    }

    public boolean isFinished() {
        return this.status.equals(STATUS.FINISH);
    }

    public void startLoading() {
        // The WAIT guard keeps a second loop from being submitted while one is loading, sleeping,
        // finished or showing.
        if (!this.status.equals(STATUS.WAIT)) {
            return;
        }

        this.status = STATUS.LOAD;
        this.startTime = System.currentTimeMillis();
        this.log("start time:" + this.startTime + "(load)");

        this.layerIndex = 0;
        this.failCount = 0;

        this.log("start thread");
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // stopped is checked only between steps, so after stop at most one step and its
                // 500 ms pause still run.
                while (!stopped) {
                    if (stepLoad()) {
                        return;
                    }
                }
            }
        });

    }

    public void stop() {
        this.stopped = true;
    }

    /**
     * Leaves status unchanged; only onAdClosed or closeShownAds leave SHOW.
     */
    public void onAdRewarded(int layerIndex) {
        this.log("ad onRewarded:"+layerIndex);
        this.layers.get(layerIndex).reportShowEnd();
    }

    public void destroyLayers() {
        for (int i = 0; i < this.layers.size(); i++) {
            this.layers.get(i).reset();
        }
        // layerCount is reset as well so it keeps matching layers.size(), which stepLoad relies
        // on.
        this.layers.clear();
        this.layerCount = 0;
    }

    /**
     * layerIndex is the layer's position in layers, the same value Waterfall stores in
     * Info.layerIndex. Setting WAIT first is needed for startLoading to accept the call.
     */
    public void onAdClosed(int layerIndex, boolean dismissed) {
        this.log("ad onClose:"+layerIndex + " fix:" + dismissed);
        this.layers.get(layerIndex).onShowEnd(dismissed, false);
        this.status = STATUS.WAIT;
        this.startLoading();
    }

    public void showAd(String placement) {
        if (this.status == STATUS.FINISH) {
            int index = this.findBestLayerIndex();
            if (index != -1) {
                this.layers.get(index).showAd(placement);
                // SHOW blocks startLoading until the ad is closed.
                this.status = STATUS.SHOW;
            }
        }
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void addLayer(Layer.Info info) {
        this.log("addLayer:" + info.toString());
        this.layers.add(new Layer(info));
        this.layerCount++;
    }

    /**
     * Returns true only when the partition reaches FINISH; every other path pauses 500 ms and
     * returns false so the loop calls it again.
     */
    public final boolean stepLoad() {
        this.log("status:" + this.status + " consecutive fail count:"+ this.failCount);
        if (this.status.equals(STATUS.SLEEP)) {
            long nowTime = System.currentTimeMillis();
            this.log("status:" + this.status + " time:" + (this.sleepUntil - nowTime));
            if (nowTime >= this.sleepUntil) {
                this.status = STATUS.LOAD;
                this.startTime = nowTime;
                this.log("start time:" + this.startTime + "(" + (nowTime - this.startTime) + ")");
            }
        } else {
            // An earlier layer can become ready after the loop moved past it, and any such layer
            // wins over trying later ones.
            if (this.layerIndex > 0) {
                this.log("traverse check index 0 -> " + (this.layerIndex - 1));
                for (int i = 0; i < this.layerIndex; i++) {
                    if (this.layers.get(i).checkReadyAndFinish()) {
                        this.status = STATUS.FINISH;
                        this.failCount = 0;
                        this.log("traverse finish exit");
                        return true;
                    }
                }
            } else {
                this.log("traverse skip");
            }

            this.log("layer index：" + this.layerIndex);
            boolean run = this.layers.get(this.layerIndex).tryLoad();
            this.log("update layer:" + this.layerIndex + " run：" + run);

            // A true result leaves layerIndex unchanged, so the same layer is tried again on the
            // next step.
            if (!run) {
                if (this.layers.get(this.layerIndex).isFinished()) {
                    this.status = STATUS.FINISH;
                    this.failCount = 0;
                    this.log("loaded exit");
                    return true;
                } else {
                    this.layerIndex++;
                    if (this.layerIndex >= this.layerCount) {
                        this.log("all layer fail");
                        // Counts consecutive rounds in which no layer finished; reaching FINISH
                        // resets it to 0.
                        this.failCount++;

                        SAdjust.getInstance().trackBlockAllFail(this.type, this.partitionNumber, this.failCount);
                        this.layerIndex = 0;
                        // Every layer's failures are cleared so the next round can try all of them
                        // again from layer 0.
                        for (int i = 0; i<this.layers.size();i++){
                            this.layers.get(i).resetFail();
                        }

                        // When the limit is reached the count restarts at 0 and status stays LOAD,
                        // so the next round starts at once with no sleep.
                        if (this.maxFailCount != 0 && this.failCount >= this.maxFailCount) {
                            this.failCount = 0;
                            this.log("clear consecutive fail count");
                            this.log("restart");
                        } else {
                            this.status = STATUS.SLEEP;
                            long nowTime = System.currentTimeMillis();
                            long dTime = nowTime - this.startTime;
                            // With sleepBase 10000, backoffFactor 0.5 and 3000 ms spent loading,
                            // failCount 1 gives 1.5 * 10000 - 3000 = 12000 ms and failCount 2
                            // gives 3.0 * 10000 - 3000 = 27000 ms.
                            double sleep = (1 + this.failCount * this.failCount * this.backoffFactor) * this.sleepBase - dTime;
                            this.sleepUntil = (long) sleep + nowTime;
                            this.log("start sleep:" + sleep + " deltaTime:" + dTime + " nowTime:" + nowTime);
                        }
                    }
                }
            }
        }
        try {
            // Interruption from shutdownNow is caught here, so the loop ends only through stopped
            // or a true return.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Prints only while debug is enabled, with type and partition index as a prefix.
     */
    public final void log(String log) {
        if (!SphinxAdsBase.getInstance().isDebugEnabled()) {
            return;
        }
        Log.d("SPXWaterfall", this.type + " [" + this.index + ":-]:" + log);
    }
}
