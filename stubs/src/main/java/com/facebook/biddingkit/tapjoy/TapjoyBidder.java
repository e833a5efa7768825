/* Stand-in for Facebook BiddingKit (com.facebook.biddingkit): a plain replacement so the library runs without the real SDK. */
package com.facebook.biddingkit.tapjoy;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.TapjoyAdFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bids "TAPJOY_BIDDER" for the placement name it was built with. The payload is the auction data
 * as JSON: {"id": auction id, "ext_data": the bid token}.
 */
public class TapjoyBidder implements Bidder {
    /** Price of every Tapjoy bid, in cents. Tests may set it. */
    public static double price = 100;

    private static int auctionCount;

    private final String placementName;
    private final String bidToken;

    private TapjoyBidder(String placementName, String bidToken) {
        this.placementName = placementName;
        this.bidToken = bidToken;
    }

    @Override
    public Bid retrieveBid() {
        JSONObject auctionData = new JSONObject();
        try {
            // The auction data is made up locally with a counted id instead of coming from a
            // Tapjoy bid response.
            auctionData.put("id", "tapjoy-auction-" + (++auctionCount));
            auctionData.put("ext_data", bidToken == null ? "" : bidToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Bid("TAPJOY_BIDDER", placementName, auctionData.toString(), price);
    }

    public static class Builder {
        private final String placementName;
        private final String bidToken;
        private boolean testMode;

        public Builder(String appId, String placementName, TapjoyAdFormat format, String bidToken) {
            this.placementName = placementName;
            this.bidToken = bidToken;
        }

        public Builder setTestMode(boolean testMode) {
            // Stored, but no bid uses it.
            this.testMode = testMode;
            return this;
        }

        public Bidder build() {
            return new TapjoyBidder(placementName, bidToken);
        }
    }
}
