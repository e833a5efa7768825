package com.belralix.ads.rtb.listener;

/**
 * Ad events that RTBManager routes to a Controller, each with the network and the ad type, and the
 * show request.
 */
public interface ControllerListener {
    void onAdReady(String network, String adType);

    void onAdFailed(String network, String adType);

    void onAdRewarded(String network, String adType);

    void onAdClosed(String network, String adType, boolean dismissed);

    void show(String placement);
}
