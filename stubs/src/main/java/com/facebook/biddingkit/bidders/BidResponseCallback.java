/* Stand-in for Facebook BiddingKit (com.facebook.biddingkit): a plain replacement so the library runs without the real SDK. */
package com.facebook.biddingkit.bidders;

import com.facebook.biddingkit.gen.BidWithNotification;

public interface BidResponseCallback {
    void handleBidResponse(BidWithNotification bidWithNotification);

    void handleBidResponseFailure(String errorMessage);
}
