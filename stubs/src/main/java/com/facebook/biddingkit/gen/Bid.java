/* Stand-in for Facebook BiddingKit (com.facebook.biddingkit): a plain replacement so the library runs without the real SDK. */
package com.facebook.biddingkit.gen;

/**
 * One bidder's answer: the placement to load, the payload to load it with, and the price in cents.
 */
public class Bid {
    private final String bidderName;
    private final String placementId;
    private final String payload;
    private final double price;

    public Bid(String bidderName, String placementId, String payload, double price) {
        this.bidderName = bidderName;
        this.placementId = placementId;
        this.payload = payload;
        this.price = price;
    }

    public String getBidderName() {
        return bidderName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return payload;
    }

    /** Price in cents (CPM). */
    public double getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "Bid{bidder=" + bidderName + ", placement=" + placementId + ", price=" + price + "}";
    }
}
