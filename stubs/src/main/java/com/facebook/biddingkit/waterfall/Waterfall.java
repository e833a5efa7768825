/* Stand-in for Facebook BiddingKit (com.facebook.biddingkit): a plain replacement so the library runs without the real SDK. */
package com.facebook.biddingkit.waterfall;

import com.facebook.biddingkit.gen.Bid;

/**
 * Entries ordered by the implementation (the auction only copies and inserts).
 */
public interface Waterfall {
    Waterfall createWaterfallCopy();

    Iterable<WaterfallEntry> entries();

    void insert(WaterfallEntry entry);

    void insert(Bid bid);
}
