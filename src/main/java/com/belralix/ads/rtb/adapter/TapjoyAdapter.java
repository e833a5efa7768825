/*
 * Builds a Tapjoy bidder from an app id, a placement id and a bid token. It maps the ad type to
 * rewarded video or interstitial the same way the other adapters do.
 */
package com.belralix.ads.rtb.adapter;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.TapjoyAdFormat;
import com.facebook.biddingkit.tapjoy.TapjoyBidder;
import com.belralix.ads.base.SphinxAdsBase;

public class TapjoyAdapter {
    @Nullable
    public static Bidder createBidder(String adType, String appId, String placementId, String bidToken)
    {
        TapjoyAdFormat tapjoyAdFormat;
        if(adType.equals("REWARDED_VIDEO")) {
            tapjoyAdFormat = TapjoyAdFormat.REWARDED_VIDEO;
        }else{
            tapjoyAdFormat = TapjoyAdFormat.INTERSTITIAL;
        }
        Bidder tapjoyBidder = new TapjoyBidder.Builder(
                appId,
                placementId,
                tapjoyAdFormat,
                        bidToken)
                .setTestMode(SphinxAdsBase.getInstance().isDebugEnabled())
                .build();
        return tapjoyBidder;
    }

}
