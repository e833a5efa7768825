/*
 * The callbacks the mixed facade makes on the app: one notice once the SDK is initialized, then a
 * close, with its dismissed flag, and a reward for each ad.
 */
package com.belralix.ads.mixed.listener;

/**
 * The app's listener for SphinxAdsMixed. Each ad callback reports the placement of the latest show
 * call, then the network, the ad type and the network's placement id.
 */
public interface MixedListener {
    void onSdkInitialized();

    void onClosed(String placement, String network, String adType, String placementId, boolean dismissed);

    void onRewarded(String placement, String network, String adType, String placementId);
}
