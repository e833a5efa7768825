/* Stand-in for Facebook BiddingKit (com.facebook.biddingkit): a plain replacement so the library runs without the real SDK. */
package com.facebook.biddingkit.facebook.bidder;

import android.os.Handler;
import android.os.Looper;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

/**
 * Bids "FACEBOOK_BIDDER" for the placement it was built with; the payload is the bid token, which
 * the ad is then loaded with.
 */
public class FacebookBidder implements BidderWithNotifier {
    /** Price of every Facebook bid, in cents. Tests may set it. */
    public static double price = 300;

    private final String placementId;
    private final String bidToken;

    private FacebookBidder(Builder builder) {
        this.placementId = builder.placementId;
        this.bidToken = builder.bidToken;
    }

    @Override
    public Bid retrieveBid() {
        return new Bid("FACEBOOK_BIDDER", placementId, bidToken, price);
    }

    @Override
    public void retrieveBidWithNotificationCompleted(final BidResponseCallback callback) {
        // Always answers with a fixed-price bid and never calls handleBidResponseFailure, unlike
        // the real bidder, whose request can fail.
        final BidWithNotification bid = new BidWithNotification("FACEBOOK_BIDDER", placementId, bidToken, price);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.handleBidResponse(bid);
            }
        });
    }

    public static class Builder {
        private final String placementId;
        private final String bidToken;
        private boolean testMode;

        public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidToken) {
            this.placementId = placementId;
            this.bidToken = bidToken;
        }

        public Builder setTestMode(boolean testMode) {
            // Stored, but no bid changes because of it.
            this.testMode = testMode;
            return this;
        }

        public Bidder build() {
            return new FacebookBidder(this);
        }

        public BidderWithNotifier buildWithNotifier() {
            return new FacebookBidder(this);
        }
    }
}
