/* Stand-in for Facebook BiddingKit (com.facebook.biddingkit): a plain replacement so the library runs without the real SDK. */
package com.facebook.biddingkit.bidders;

import com.facebook.biddingkit.gen.Bid;

/**
 * Something an Auction asks for a bid.
 */
public interface Bidder {
    /** Used by the stand-in Auction: this bidder's bid, made at once. */
    Bid retrieveBid();
}
