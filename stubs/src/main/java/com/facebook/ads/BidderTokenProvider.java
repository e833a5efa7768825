/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a plain replacement so the library runs without the real SDK. */
package com.facebook.ads;

import android.content.Context;

/**
 * Gives the token a bidder sends with its bid request. Safe to call off the main thread.
 */
public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        // This is the same string on every call for a package, while Facebook's token is opaque.
        return "fb-bidder-token-" + context.getPackageName();
    }
}
