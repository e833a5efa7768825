/*
 * Groups ad config entries into partitions by partitionNumber, each keeping its layers in list
 * order, and runs all partitions at once on one fixed thread pool. startAll starts each
 * partition's load loop. getBestInfo and showAd compare finished partitions by the cpm of each
 * one's best finished layer, and refreshPartitions, stopAll and destroy manage the partitions'
 * lifecycle.
 */
package com.belralix.ads.waterfall.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Waterfall {
    public String type;
    public List<Partition> partitions;
    public ExecutorService executor;
    /**
     * Maps a config partitionNumber to that partition's position in partitions.
     */
    public Map<Integer, Integer> partitionIndexByNumber;
    public boolean forceWake;
    public int maxFailCount;
    public int sleepBase;
    public double backoffFactor;

    public Waterfall(Activity activity, String type, boolean forceWake, int maxFailCount, int sleepBase, double backoffFactor, List<Config.AdConfig> list) {
        this.type = type;
        this.forceWake = forceWake;
        this.maxFailCount = maxFailCount;
        this.sleepBase = sleepBase;
        this.backoffFactor = backoffFactor;
        this.partitionIndexByNumber = new HashMap<>();
        this.partitions = new ArrayList<>();

        int indexPartition = 0;

        // Partitions are created in the order their partitionNumber first appears, and layers keep
        // list order within each. partitionIndex and layerIndex in Info give the layer's place in
        // its partition, wherever its entry stands in the list.
        for (int i = 0; i < list.size(); i++) {
            Config.AdConfig ad = list.get(i);
            if (!this.partitionIndexByNumber.containsKey(ad.partitionNumber)) {
                this.partitionIndexByNumber.put(ad.partitionNumber, indexPartition);
                this.partitions.add(new Partition(this.type, indexPartition, ad.partitionNumber, this.forceWake, this.maxFailCount, this.sleepBase, this.backoffFactor));
                indexPartition++;
            }

            int partitionIndex = this.partitionIndexByNumber.get(ad.partitionNumber);
            Layer.Info info = new Layer.Info();

            info.partitionIndex = partitionIndex;
            // The current size is the position addLayer is about to give the layer. With
            // partitionNumbers 5, 2, 5, number 5 becomes partition 0 with layers 0 and 1, and
            // number 2 becomes partition 1 with layer 0.
            info.layerIndex = this.partitions.get(partitionIndex).getLayers().size();
            info.adapter = ad.networkId;
            info.type = ad.type;
            info.placementId = ad.placementId;
            info.timeout1 = ad.timeout1;
            info.timeout2 = ad.timeout2;
            info.consecutiveFail = ad.consecutiveFail;
            info.cumulativeFail = ad.cumulativeFail;
            info.sleepTime = ad.sleepTime;
            info.partitionNumber = ad.partitionNumber;
            info.layerNumber = ad.layerNumber;
            info.cpm = ad.cpm;

            this.partitions.get(partitionIndex).addLayer(info);
        }

        if (this.partitions.size() > 0) {
            // One thread per partition, since each load loop holds its thread until it finishes or
            // stops; with an empty list no pool is made and executor stays null.
            this.executor = Executors.newFixedThreadPool(this.partitions.size());
            for (int i = 0; i < this.partitions.size(); i++) {
                this.partitions.get(i).setExecutor(this.executor);
            }
        }
    }

    public void destroy() {
        // The size guard keeps a null executor from being touched when no partitions exist.
        if (this.partitions.size() > 0 ) {
            this.executor.shutdownNow();
            for (int i = 0; i < this.partitions.size(); i++) {
                this.partitions.get(i).destroyLayers();
            }
            this.partitions.clear();
        }
    }

    /**
     * Finished partitions are skipped so a ready ad is kept; the rest either end a show and reload
     * or, with forceWake, leave SLEEP.
     */
    public void refreshPartitions() {
        for (int i = 0; i < this.partitions.size(); i++) {
            if(!this.partitions.get(i).isFinished()){
                this.partitions.get(i).closeShownAds();
            }
        }
    }

    public List<Partition> getPartitions() {
        return this.partitions;
    }

    /**
     * The strict comparison keeps the earlier partition on equal cpm; returns null when no
     * partition has finished.
     */
    public Layer.Info getBestInfo() {
        Layer.Info bestInfo = null;
        double cpm = -1;
        for (int i = 0; i < this.partitions.size(); i++) {
            if (this.partitions.get(i).isFinished()) {
                Layer.Info info = this.partitions.get(i).getFinishedInfo();
                if (info != null && info.cpm > cpm) {
                    bestInfo = info;
                    cpm = info.cpm;
                }
            }
        }
        return bestInfo;
    }

    public boolean hasFinished() {
        for (int i = 0; i < this.partitions.size(); i++) {
            if (this.partitions.get(i).isFinished()) {
                return true;
            }
        }
        return false;
    }

    public void startAll() {
        for (int i = 0; i < this.partitions.size(); i++) {
            this.partitions.get(i).startLoading();
        }
    }

    /**
     * Sets each stopped flag before shutdownNow so the loops exit after their current step.
     */
    public void stopAll() {
        if (this.partitions.size() > 0 ) {
            for (int i = 0; i < this.partitions.size(); i++) {
                this.partitions.get(i).stop();
            }
            this.executor.shutdownNow();
        }
    }

    /**
     * Uses the same selection as getBestInfo and does nothing when no partition has finished.
     */
    public void showAd(String placement) {
        int index = -1;
        double cpm = -1;
        for (int i = 0; i < this.partitions.size(); i++) {
            if (this.partitions.get(i).isFinished()) {
                Layer.Info info = this.partitions.get(i).getFinishedInfo();
                if (info != null && info.cpm > cpm) {
                    index = i;
                    cpm = info.cpm;
                }
            }
        }

        if (index != -1) {
            this.partitions.get(index).showAd(placement);
        }
    }

    public Partition getPartition(int index) {
        return this.partitions.get(index);
    }
}
