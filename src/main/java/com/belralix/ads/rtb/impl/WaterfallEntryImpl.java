/*
 * Wraps a bid, or a plain CPM value, as a waterfall entry that sorts by CPM from highest to
 * lowest.
 */
package com.belralix.ads.rtb.impl;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

public class WaterfallEntryImpl implements WaterfallEntry, Comparable<WaterfallEntryImpl> {
    @Nullable
    public Bid bid;
    public double cpmCents;
    public String bidderName;

    public WaterfallEntryImpl(@Nullable Bid bid, double cpmCents, String bidderName) {
        this.bid = bid;
        this.cpmCents = cpmCents;
        this.bidderName = bidderName;
    }

    @Override
    public int compareTo(WaterfallEntryImpl o) {
        // Returns 1 when the other entry's CPM is higher and -1 otherwise, never 0. Two entries
        // with equal CPM therefore still count as distinct inside a TreeSet, and both are kept.
        return (o.getCPMCents() > this.getCPMCents()) ? 1 : -1;
    }

    @Nullable
    @Override
    public Bid getBid() {
        return bid;
    }

    @Override
    public double getCPMCents() {
        return cpmCents;
    }

    @Override
    public String getEntryName() {
        return bidderName;
    }

    @Override
    public String toString() {
        return "bid:"+bid+" cpm:"+cpmCents+" bidderName:"+bidderName;
    }
}
