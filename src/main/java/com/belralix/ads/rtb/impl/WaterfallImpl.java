/*
 * Keeps waterfall entries in a sorted set and turns bids into WaterfallEntryImpl entries on
 * insert, so iteration runs from highest to lowest CPM.
 */
package com.belralix.ads.rtb.impl;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import java.util.SortedSet;
import java.util.TreeSet;

public class WaterfallImpl implements Waterfall {
    /**
     * No comparator is given, so each entry added must be comparable with the entries already
     * present.
     */
    public SortedSet<WaterfallEntry> entries = new TreeSet<WaterfallEntry>();

    public WaterfallImpl() {

    }

    public int entryCount() {
        return entries.size();
    }

    @Override
    public Waterfall createWaterfallCopy(){
        Waterfall copy = new WaterfallImpl();
        for(WaterfallEntry entry : entries){
            copy.insert(entry);
        }
        return copy;
    }

    @Override
    public Iterable<WaterfallEntry> entries() {
        return entries;
    }

    @Override
    public void insert(WaterfallEntry entry) {
        entries.add(entry);
    }

    @Override
    public void insert(Bid bid) {
        WaterfallEntry waterfallEntry = new WaterfallEntryImpl(
                bid,
                bid.getPrice(),
                bid.getBidderName()
        );
        entries.add(waterfallEntry);
    }
}
