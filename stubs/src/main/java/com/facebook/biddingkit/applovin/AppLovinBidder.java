/* Stand-in for Facebook BiddingKit (com.facebook.biddingkit): a plain replacement so the library runs without the real SDK. */
package com.facebook.biddingkit.applovin;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.AppLovinAdFormat;
import com.facebook.biddingkit.gen.Bid;

/**
 * Bids "APPLOVIN_BIDDER". Both the placement id and the payload are the last builder argument, so
 * the winner loads by that ad token (an empty one then fails to load as usual).
 */
public class AppLovinBidder implements Bidder {
    /** Price of every AppLovin bid, in cents. Tests may set it. */
    public static double price = 200;

    private final String zoneId;

    private AppLovinBidder(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public Bid retrieveBid() {
        // Answers at once with a fixed-price bid and no network request, unlike the real AppLovin
        // bidder.
        return new Bid("APPLOVIN_BIDDER", zoneId, zoneId, price);
    }

    public static class Builder {
        private final String zoneId;

        public Builder(String appId, String platform, AppLovinAdFormat format, String zoneId) {
            this.zoneId = zoneId;
        }

        public Bidder build() {
            return new AppLovinBidder(zoneId);
        }
    }
}
