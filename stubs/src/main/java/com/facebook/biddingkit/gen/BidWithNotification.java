/* Stand-in for Facebook BiddingKit (com.facebook.biddingkit): a plain replacement so the library runs without the real SDK. */
package com.facebook.biddingkit.gen;

import android.util.Log;

/**
 * A bid whose win or loss can be reported back; the outcome is only recorded and logged.
 */
public class BidWithNotification extends Bid {
    private String outcome;

    public BidWithNotification(String bidderName, String placementId, String payload, double price) {
        super(bidderName, placementId, payload, price);
    }

    public void notifyWin() {
        outcome = "win";
        Log.d("BiddingKit", "notifyWin " + this);
    }

    public void notifyLoss() {
        outcome = "loss";
        Log.d("BiddingKit", "notifyLoss " + this);
    }
}
