package com.belralix.ads.base.listener;

/**
 * SphinxAdsMixed reads arguments as adType, adapter, placementId, then partition and layer
 * numbers. Keep that order when firing callbacks.
 */
public interface ManagerListener {
    void onRewardEarned(String s, String s1, String s2, int i, int i1);

    void onLoaded(String s, String s1, String s2);

    void onRewardedClosed(String s, String s1, String s2, int i, int i1, boolean b);

    void onNoFill(String s, String s1, String s2);

    void onAdStarted(String s, String s1, String s2, int i, int i1);

    void onAdFinished(String s, String s1, String s2, int i, int i1);

    void onAdCompleted(String s, String s1, String s2);

    void onAdClosed(String s, String s1, String s2, boolean b);

    void onAdRewarded(String s, String s1, String s2);

    void onFailed(String s, String s1, String s2, int i, int i1);
}
