/* Stand-in for Facebook BiddingKit (com.facebook.biddingkit): a plain replacement so the library runs without the real SDK. */
package com.facebook.biddingkit.auction;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks each bidder for a bid and puts the bids into a copy of the given waterfall, which is
 * handed to the listener later on the main thread.
 */
public class Auction {
    private final List<Bidder> bidders;
    private WaterfallEntry displayedWinner;

    private Auction(List<Bidder> bidders) {
        this.bidders = bidders;
    }

    public void startAuction(final Waterfall waterfall, final AuctionListener listener) {
        // Bids are taken at once on the main thread, with no timeout and no network requests.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Waterfall result = waterfall.createWaterfallCopy();
                for (Bidder bidder : bidders) {
                    Bid bid = bidder.retrieveBid();
                    if (bid != null) {
                        Log.d("BiddingKit", "bid received " + bid);
                        result.insert(bid);
                    }
                }
                listener.onAuctionCompleted(result);
            }
        });
    }

    /**
     * Only records and logs; unlike real BiddingKit, no bidder hears of its win or loss.
     */
    public void notifyDisplayWinner(WaterfallEntry entry) {
        displayedWinner = entry;
        Log.d("BiddingKit", "notifyDisplayWinner " + entry);
    }

    public static class Builder {
        private final List<Bidder> bidders = new ArrayList<Bidder>();

        public Builder() {
        }

        public Builder addBidder(Bidder bidder) {
            if (bidder != null) bidders.add(bidder);
            return this;
        }

        public Auction build() {
            return new Auction(new ArrayList<Bidder>(bidders));
        }
    }
}
