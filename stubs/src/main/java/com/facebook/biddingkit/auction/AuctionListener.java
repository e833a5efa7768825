/* Stand-in for Facebook BiddingKit (com.facebook.biddingkit): a plain replacement so the library runs without the real SDK. */
package com.facebook.biddingkit.auction;

import com.facebook.biddingkit.waterfall.Waterfall;

public interface AuctionListener {
    void onAuctionCompleted(Waterfall waterfall);
}
