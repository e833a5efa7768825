package com.belralix.ads.base.adapter;

/**
 * Each controller tracks one ad through the string states listed at getState, and the boolean
 * queries only compare against those strings.
 */
public interface AdapterController {

    // 加载广告资源
    void loadAdWithBidAsync(String placementId, String payload);

    void loadAdAsync(String placementId);
    /**
     * @return Has a failure occurred since the last {@link #loadAdAsync(String)}
     */
    boolean isFailed();

    /**
     * @return Is an Ad loading
     */
    boolean isLoading();

    /**
     * @return Is an Ad ready to be shown
     */
    boolean isReady();

    /**
     * @return A failure code if {@link #isFailed()} is true
     */
    String getErrorCode();

    /**
     * @return A descriptive failure message if {@link #isFailed()} is true
     */
    String getErrorMessage();

    /**
     * This is done in an asynchronous fashion.
     */
    // 展示广告
    void showAdAsync();

    void setMediationName(String mediationName);

    void setAdapterVersion(String adapterVersion);
    
    /**
     * Marks a shown ad as closed and notifies the listener
     */
    void dismissAd();

    /**
     * Valid states:
     * "NULL"
     * "LOAD"
     * "READY"
     * "SHOW"
     * "FAILED"
     */
    String getState();
}
