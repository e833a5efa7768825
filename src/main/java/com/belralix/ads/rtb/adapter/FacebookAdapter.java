/*
 * Builds Facebook bidders for the auction, either plain or with a notifier that later lets the
 * caller report a win or a loss. Both methods map the ad type the same way. Both turn on test mode
 * whenever SphinxAdsBase reports debug enabled, so its instance must be usable before either
 * method is called.
 */
package com.belralix.ads.rtb.adapter;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.belralix.ads.base.SphinxAdsBase;

public class FacebookAdapter {
    @Nullable
    public static Bidder createBidder(String adType, String appId, String placementId, String bidToken)
    {

        FacebookAdBidFormat facebookAdBidFormat;
        // Only the exact string "REWARDED_VIDEO" selects rewarded video. Any other ad type bids as
        // interstitial.
        if(adType.equals("REWARDED_VIDEO")) {
            facebookAdBidFormat = FacebookAdBidFormat.REWARDED_VIDEO;
        }else{
            facebookAdBidFormat = FacebookAdBidFormat.INTERSTITIAL;
        }
        Bidder facebookBidder = new FacebookBidder.Builder(
                appId,
                placementId,
                facebookAdBidFormat,
                bidToken)
                .setTestMode(SphinxAdsBase.getInstance().isDebugEnabled())
                .build();
        return facebookBidder;
    }

    @Nullable
    public static BidderWithNotifier createBidderWithNotifier(String adType, String appId, String placementId, String bidToken)
    {

        FacebookAdBidFormat facebookAdBidFormat;
        if(adType.equals("REWARDED_VIDEO")) {
            facebookAdBidFormat = FacebookAdBidFormat.REWARDED_VIDEO;
        }else{
            facebookAdBidFormat = FacebookAdBidFormat.INTERSTITIAL;
        }
        // buildWithNotifier gives the object that Controller.notifyFacebookResult uses to send
        // notifyWin or notifyLoss for a bid that was already placed.
        BidderWithNotifier bidder = new FacebookBidder.Builder(
                appId,
                placementId,
                facebookAdBidFormat,
                bidToken)
                .setTestMode(SphinxAdsBase.getInstance().isDebugEnabled())
                .buildWithNotifier();
        return bidder;
    }
}
