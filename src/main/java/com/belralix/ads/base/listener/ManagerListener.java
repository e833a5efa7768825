package com.belralix.ads.base.listener;

/**
 * SphinxAdsMixed reads arguments as adType, adapter, placementId, then partition and layer
 * numbers. Keep that order when firing callbacks.
 */
public interface ManagerListener {
    void onRewardEarned(String s, String s1, String s2, int i, int i1);

    void onLoaded(String s, String s1, String s2);

    void onWaterfallClosed(String s, String s1, String s2, int i, int i1, boolean b);

    void onNoFill(String s, String s1, String s2);

    void onWaterfallStarted(String s, String s1, String s2, int i, int i1);

    void onWaterfallCompleted(String s, String s1, String s2, int i, int i1);

    void onRtbCompleted(String s, String s1, String s2);

    void onRtbClosed(String s, String s1, String s2, boolean b);

    void onRtbRewarded(String s, String s1, String s2);

    void onWaterfallFailed(String s, String s1, String s2, int i, int i1);
}
