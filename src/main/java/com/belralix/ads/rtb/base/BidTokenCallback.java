package com.belralix.ads.rtb.base;

/**
 * Interface for creating a callback when fetching the bid tokens is completed
 */
public interface BidTokenCallback {
    /**
     * Called with the three bid tokens ready for usage
     *
     * @param appLovinToken String bid token for AppLovin
     * @param facebookToken String bid token for Facebook
     * @param tapjoyToken String bid token for TapJoy
     */
    void onBidTokensReady(String appLovinToken, String facebookToken, String tapjoyToken);
}
