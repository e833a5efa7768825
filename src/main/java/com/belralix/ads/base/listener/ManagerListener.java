/*
 * Adapter events for waterfall and RTB ads. SphinxAdsMixed implements it: waterfall events carry
 * partition and layer indices and go to WaterfallManager, while RTB events carry none and go to
 * RTBManager.
 */
package com.belralix.ads.base.listener;

/**
 * AdapterManager passes arguments as network, adType, placementId, then partition and layer
 * indices. Keep that order when firing callbacks.
 */
public interface ManagerListener {
    void onWaterfallRewarded(String network, String adType, String placementId, int partitionIndex, int layerIndex);

    void onRtbLoadFailed(String network, String adType, String placementId);

    /**
     * The dismissed flag is passed unchanged to both the app listener and
     * WaterfallManager.onAdClosed.
     */
    void onWaterfallClosed(String network, String adType, String placementId, int partitionIndex, int layerIndex, boolean dismissed);

    void onRtbShowStarted(String network, String adType, String placementId);

    /**
     * SphinxAdsMixed joins network, adType, partitionIndex and layerIndex into its layerInfoMap
     * key, so these values must match the adapter, type and indices in Layer.Info.
     */
    void onWaterfallShowStarted(String network, String adType, String placementId, int partitionIndex, int layerIndex);

    void onWaterfallLoaded(String network, String adType, String placementId, int partitionIndex, int layerIndex);

    void onRtbLoaded(String network, String adType, String placementId);

    void onRtbClosed(String network, String adType, String placementId, boolean dismissed);

    void onRtbRewarded(String network, String adType, String placementId);

    void onWaterfallLoadFailed(String network, String adType, String placementId, int partitionIndex, int layerIndex);
}
