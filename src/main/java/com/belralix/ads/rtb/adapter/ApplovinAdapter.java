/*
 * Builds an AppLovin bidder for the bidding kit auction from an ad type and a bid token, and gives
 * it the app's package name and the "Android" platform string.
 */
package com.belralix.ads.rtb.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.applovin.AppLovinBidder;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.AppLovinAdFormat;

public class ApplovinAdapter {
    @Nullable
    public static Bidder createBidder(String adType, String bidToken, Context context)
    {
        AppLovinAdFormat appLovinAdFormat;
        // Only the exact string "REWARDED_VIDEO" selects rewarded video. Every other value, such
        // as "BANNER" or "rewarded_video", bids as interstitial.
        if(adType.equals("REWARDED_VIDEO")) {
            appLovinAdFormat = AppLovinAdFormat.REWARDED_VIDEO;
        }else{
            appLovinAdFormat = AppLovinAdFormat.INTERSTITIAL;
        }
        Bidder appLovinBidder = new AppLovinBidder.Builder(
                context.getPackageName(),
                "Android",
                        appLovinAdFormat,
                bidToken)
                .build();
        return appLovinBidder;
    }
}
