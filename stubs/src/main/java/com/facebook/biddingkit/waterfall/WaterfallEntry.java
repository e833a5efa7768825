/* Stand-in for Facebook BiddingKit (com.facebook.biddingkit): a plain replacement so the library runs without the real SDK. */
package com.facebook.biddingkit.waterfall;

import com.facebook.biddingkit.gen.Bid;

public interface WaterfallEntry {
    /** Null for an entry that is not a bid. */
    Bid getBid();

    double getCPMCents();

    String getEntryName();
}
