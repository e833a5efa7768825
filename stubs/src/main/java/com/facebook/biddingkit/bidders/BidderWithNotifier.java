/* Stand-in for Facebook BiddingKit (com.facebook.biddingkit): a plain replacement so the library runs without the real SDK. */
package com.facebook.biddingkit.bidders;

/**
 * A bidder whose bid can later report its win or loss.
 */
public interface BidderWithNotifier extends Bidder {
    /** Answers later, on the main thread. */
    void retrieveBidWithNotificationCompleted(BidResponseCallback callback);
}
