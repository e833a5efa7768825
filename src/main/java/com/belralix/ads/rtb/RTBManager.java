/*
 * Coordinates real-time bidding for two ad types, rewarded video and interstitial, and gives each
 * its own Controller. Callers record per-network placement ids first. Then initialize builds both
 * controllers, starts BiddingKit and runs a BidTokenTask. When that task calls back with three bid
 * tokens, each controller gets the token of every network whose placement is set, a bid is
 * requested, and the initialized flag turns true. setupControllers repeats that wiring with the
 * tokens already stored. Load, reward, fail and close events arrive keyed by ad-type string and go
 * to the matching controller, and readiness and status queries read from the same two controllers.
 */
package com.belralix.ads.rtb;

import android.app.Activity;
import android.util.Log;

import com.facebook.biddingkit.bridge.BiddingKit;
import com.belralix.ads.base.BaseConfig;
import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.rtb.base.BidTokenCallback;
import com.belralix.ads.rtb.base.BidTokenTask;
import com.belralix.ads.rtb.base.Controller;

import org.json.JSONException;
import org.json.JSONObject;

public class RTBManager
{
    // .singleton.......................................................................................................
    public static volatile RTBManager instance;
    /**
     * Lazy double-checked creation. Because the field is volatile, a fully built manager is
     * visible to other threads once assigned. The second null check inside the lock stops two
     * threads that both saw null from each creating a manager.
     */
    public static RTBManager  getInstance()
    {
        if (instance == null)
        {
            synchronized (RTBManager.class)
            {
                if (instance == null)
                {
                    instance = new RTBManager();
                }
            }
        }
        return instance;
    }

    // .controllers.....................................................................................................
    public Controller rewardedController;
    /**
     * Both controllers are null until initialize or setupControllers runs, and each call replaces
     * them. Every method below except setWaterfallLayer dereferences them without a null check, so
     * one of those two must run first.
     */
    public Controller interstitialController;

    // .adapter.placement...............................................................................................
    public String     facebookRewardedPlacement;
    /**
     * A null placement means that network is skipped when tokens are handed to the controllers. A
     * set placement means the network takes part for that ad type.
     */
    public String     facebookInterstitialPlacement;

    public String     tapjoyRewardedPlacement;
    public String     tapjoyInterstitialPlacement;

    public String     applovinRewardedPlacement;
    public String     applovinInterstitialPlacement;

    /**
     * Only stores the ids. Controllers see them at the next token callback or setupControllers
     * call, not immediately.
     */
    public final void           setApplovinPlacementIds(String rewardedId, String interstitialId)
    {
        applovinRewardedPlacement       = rewardedId;
        applovinInterstitialPlacement   = interstitialId;
    }

    public final void           setFacebookPlacementIds(String rewardedId, String interstitialId)
    {
        facebookRewardedPlacement       = rewardedId;
        facebookInterstitialPlacement   = interstitialId;
    }

    public final void           setTapjoyPlacementIds(String rewardedId, String interstitialId)
    {
        tapjoyRewardedPlacement         = rewardedId;
        tapjoyInterstitialPlacement     = interstitialId;
    }

    // .properties......................................................................................................
    public Activity     activity;
    /**
     * Cleared at the start of initialize and by release. Set true only after both controllers have
     * been given their tokens and asked to bid.
     */
    public boolean      initialized;

    // .rtb.............................................................................................................
    public String       applovinBidToken;
    /**
     * Bid tokens are filled in by the BidTokenTask callback and stay null until it runs.
     * setupControllers passes on whatever is held here, null included.
     */
    public String       facebookBidToken;
    public String       tapjoyBidToken;

    // .rtb.............................................................................................................
    public void                 setupControllers()
    {
        // controllers
        rewardedController              = new Controller();
        // Rebuilds both controllers from the stored activity and tokens. It neither fetches new
        // tokens nor starts BiddingKit. The activity is assigned here only by initialize. The
        // previous controller objects are no longer referenced by this manager after this point.
        rewardedController.init(activity, "REWARDED_VIDEO");

        interstitialController          = new Controller();
        interstitialController.init(activity, "INTERSTITIAL");

        // keys
        final String    facebookAppId       = BaseConfig.getConfigValue("sphinx.ads.sdk.key.facebook");
        // Facebook and Tapjoy registrations take a key read from BaseConfig. AppLovin registration
        // takes only its token and placement.
        final String    tapjoySdkKey        = BaseConfig.getConfigValue("sphinx.ads.sdk.key.tapjoy");

        // set facebook rtb
        if (facebookRewardedPlacement != null)
        {
            // Each of the six registrations runs only when that network's placement for that ad
            // type is non-null. For example, with only Facebook ids set, each controller receives
            // just the Facebook token, placement and app id.
            rewardedController.onFacebookBidTokenReceived(facebookBidToken, facebookRewardedPlacement, facebookAppId);
        }

        // set applovin rtb
        if (applovinRewardedPlacement != null)
        {
            rewardedController.onApplovinBidTokenReceived(applovinBidToken, applovinRewardedPlacement);
        }

        // set tapjoy rtb
        if (tapjoyRewardedPlacement != null)
        {
            rewardedController.onTapjoyBidTokenReceived(tapjoyBidToken, tapjoyRewardedPlacement, tapjoySdkKey);
        }

        // set facebook rtb
        if (facebookInterstitialPlacement != null)
        {
            interstitialController.onFacebookBidTokenReceived(facebookBidToken, facebookInterstitialPlacement, facebookAppId);
        }

        // set applovin rtb
        if (applovinInterstitialPlacement != null)
        {
            interstitialController.onApplovinBidTokenReceived(applovinBidToken, applovinInterstitialPlacement);
        }

        // set tapjoy rtb
        if (tapjoyInterstitialPlacement != null)
        {
            interstitialController.onTapjoyBidTokenReceived(tapjoyBidToken, tapjoyInterstitialPlacement, tapjoySdkKey);
        }

        // Bids are requested only after every configured network has been registered with its
        // controller.
        rewardedController.requestBid();
        interstitialController.requestBid();

        // setup done
        initialized = true;
    }

    // .initialize......................................................................................................
    public boolean              isInitialized()
    {
        return initialized;
    }
    /**
     * Starts a fresh initialization. The flag drops to false, controllers are rebuilt, and tokens
     * are fetched in the background, so readiness is reported only after the callback below runs.
     */
    public void                 initialize(final Activity activity)
    {
        this.activity       = activity;

        // Reset here so isInitialized reports false for the whole time the tokens are being
        // fetched, even if an earlier initialization had completed.
        initialized         = false;

        // controllers
        rewardedController              = new Controller();
        rewardedController.init(this.activity, "REWARDED_VIDEO");

        interstitialController          = new Controller();
        interstitialController.init(this.activity, "INTERSTITIAL");

        // keys
        final String facebookAppId      = BaseConfig.getConfigValue("sphinx.ads.sdk.key.facebook");
        final String tapjoySdkKey       = BaseConfig.getConfigValue("sphinx.ads.sdk.key.tapjoy");

        Log.d ("SPXRTB Manager", "facebook app id:"   + facebookAppId);
        Log.d ("SPXRTB Manager", "tapjoy sdk key:"    + tapjoySdkKey);

        // .biddingKit..................................................................................................
        BiddingKit.init(activity.getApplicationContext());
        // BiddingKit debug mode follows the debug setting held by SphinxAdsBase.
        BiddingKit.setDebugBuild(SphinxAdsBase.getInstance().isDebugEnabled());

        // The task gets the application context, not the activity. Its callback repeats the wiring
        // of setupControllers using the key values captured in the final locals above.
        new BidTokenTask(this.activity.getApplicationContext(), new BidTokenCallback()
        {
            @Override
            public void onBidTokensReady(String applovinToken, String facebookToken, String tapjoyToken)
            {
                // Stored so that a later setupControllers call can reuse these tokens without
                // fetching new ones.
                applovinBidToken    = applovinToken;
                facebookBidToken    = facebookToken;
                tapjoyBidToken      = tapjoyToken;

                // set facebook rtb
                if (facebookRewardedPlacement != null)
                {
                    rewardedController.onFacebookBidTokenReceived(facebookBidToken, facebookRewardedPlacement, facebookAppId);
                }

                // set applovin rtb
                if (applovinRewardedPlacement != null)
                {
                    rewardedController.onApplovinBidTokenReceived(applovinBidToken, applovinRewardedPlacement);
                }

                // set tapjoy rtb
                if (tapjoyRewardedPlacement != null)
                {
                    rewardedController.onTapjoyBidTokenReceived(tapjoyBidToken, tapjoyRewardedPlacement, tapjoySdkKey);
                }

                // set facebook rtb
                if (facebookInterstitialPlacement != null)
                {
                    interstitialController.onFacebookBidTokenReceived(facebookBidToken, facebookInterstitialPlacement, facebookAppId);
                }

                // set applovin rtb
                if (applovinInterstitialPlacement != null)
                {
                    interstitialController.onApplovinBidTokenReceived(applovinBidToken, applovinInterstitialPlacement);
                }

                // set tapjoy rtb
                if (tapjoyInterstitialPlacement != null)
                {
                    interstitialController.onTapjoyBidTokenReceived(tapjoyBidToken, tapjoyInterstitialPlacement, tapjoySdkKey);
                }

                rewardedController.requestBid();
                interstitialController.requestBid();

                // setup done
                initialized     = true;

            }
        }).execute();

    }

    // .show............................................................................................................
    public void                 showRewardedVideo(String currentPlacement)
    {
        // The request is tracked even when nothing is ready. In that case no ad is shown and the
        // caller is not told.
        SAdjust.getInstance().trackAdRequest("REWARDED_VIDEO", currentPlacement);

        if (rewardedController.isReady())
            rewardedController.show(currentPlacement);
    }
    public void                 showInterstitial(String currentPlacement)
    {
        SAdjust.getInstance().trackAdRequest("INTERSTITIAL", currentPlacement);

        if (interstitialController.isReady())
            interstitialController.show(currentPlacement);
    }
    /**
     * Names are matched exactly and case-sensitively against "facebook", "TapJoy" and "applovin".
     * For example, "tapjoy" matches none and is only logged. Ids set after the token callback
     * reach the controllers only through a later setupControllers call.
     */
    public void                 setAdapterPlacementId(String adapter, String rewardId, String interId)
    {
        if (adapter.equals("facebook"))
        {
            setFacebookPlacementIds(rewardId, interId);
        }

        if (adapter.equals("TapJoy"))
        {
            setTapjoyPlacementIds(rewardId, interId);
        }

        if (adapter.equals("applovin"))
        {
            setApplovinPlacementIds(rewardId, interId);
        }

        Log.d ("SPXRTB Manager", "setAdapterPlacementId:"   + adapter + "/" + rewardId + "/" + interId);
    }
    public boolean              checkInterstitialReady()
    {
        // Unlike isInterstitialReady, this also sends the result to SAdjust. When nothing is ready
        // it sends the literal string "null" for both the network and the placement id.
        boolean isReady     = interstitialController.isReady();

        if (isReady)
        {
            SAdjust.getInstance().trackAdCheckReady("INTERSTITIAL", interstitialController.getReadyNetwork(), interstitialController.getReadyPlacementId(), isReady);
        }
        else
        {
            SAdjust.getInstance().trackAdCheckReady("INTERSTITIAL", "null", "null", isReady);
        }

        return isReady;
    }
    /**
     * Same as checkInterstitialReady, but for the rewarded controller. Every call sends a tracking
     * event whether or not an ad is ready.
     */
    public boolean              checkRewardedReady()
    {
        boolean isReady         = rewardedController.isReady();

        if (isReady)
        {
            SAdjust.getInstance().trackAdCheckReady("REWARDED_VIDEO", rewardedController.getReadyNetwork(), rewardedController.getReadyPlacementId(), isReady);
        }
        else
        {
            SAdjust.getInstance().trackAdCheckReady("REWARDED_VIDEO", "null", "null", isReady);
        }

        return isReady;
    }
    /**
     * Plain readiness query with no tracking event, unlike checkRewardedReady.
     */
    public boolean              isRewardedReady()
    {
        return rewardedController.isReady();
    }
    public boolean              isInterstitialReady()
    {
        return interstitialController.isReady();
    }

    // .manager.........................................................................................................
    public void                 release()
    {
        // The flag is cleared and both controllers are reset, but they stay in place, so later
        // event routing still reaches them.
        initialized = false;

        rewardedController.reset();
        interstitialController.reset();
    }
    //
    public void                 onAdReady(String network, String adType)
    {
        // Routing is by exact ad-type string. Any other value is ignored without a log.
        if (adType.equals("REWARDED_VIDEO"))
        {
            rewardedController.onAdReady(network, adType);
        }
        else if (adType.equals("INTERSTITIAL"))
        {
            interstitialController.onAdReady(network, adType);
        }
    }
    /**
     * Forwarded even for interstitials, leaving the Controller to decide what a reward means for
     * that type.
     */
    public void                 onAdRewarded(String network, String adType)
    {
        if (adType.equals("REWARDED_VIDEO"))
        {
            rewardedController.onAdRewarded(network, adType);
        }
        else if (adType.equals("INTERSTITIAL"))
        {
            interstitialController.onAdRewarded(network, adType);
        }
    }
    public void                 onAdFailed(String network, String adType)
    {
        if (adType.equals("REWARDED_VIDEO"))
        {
            rewardedController.onAdFailed(network, adType);
        }
        else if (adType.equals("INTERSTITIAL"))
        {
            interstitialController.onAdFailed(network, adType);
        }
    }
    public void                 onAdClosed(String network, String adType, boolean dismissed)
    {
        if (adType.equals("REWARDED_VIDEO"))
        {
            rewardedController.onAdClosed(network, adType, dismissed);
        }
        else if (adType.equals("INTERSTITIAL"))
        {
            interstitialController.onAdClosed(network, adType, dismissed);
        }
    }
    /**
     * Only the two known ad types are accepted, and each only when its controller exists; anything
     * else is dropped. The partition and layer numbers, cpm and ready flag are passed through unchanged.
     */
    public void                 setWaterfallLayer(final String adType, final String network, final String placementId, final int partitionNumber, int layerNumber, double cpm, boolean isReady)
    {
        if (adType.equals("REWARDED_VIDEO") && rewardedController != null)
        {
            rewardedController.setWaterfallLayer(adType, network, placementId, partitionNumber, layerNumber, cpm, isReady);
        }

        if (adType.equals("INTERSTITIAL") && interstitialController != null)
        {
            interstitialController.setWaterfallLayer(adType, network, placementId, partitionNumber, layerNumber, cpm, isReady);
        }
    }
    /**
     * Returns a JSON string describing the ready ad. ad_type is "1" for REWARDED_VIDEO and "2" for
     * any other value. An unknown type leaves network and placement null, so it reports not ready
     * with ad_type "2".
     */
    public String               getAdStatus(String adType)
    {
        String network      = null;
        String placementId  = null;

        // check if ad is ready
        if (adType.equals("REWARDED_VIDEO"))
        {
            network         = rewardedController.getReadyNetwork();
            placementId     = rewardedController.getReadyPlacementId();
        }
        else if (adType.equals("INTERSTITIAL"))
        {
            network         = interstitialController.getReadyNetwork();
            placementId     = interstitialController.getReadyPlacementId();
        }

        // notify ready status
        JSONObject readyInfo    = new JSONObject();

        try
        {
            // If either value is missing, both are reported as the literal string "null". For
            // example, a rewarded controller with network "x" and placement "p" yields
            // {"ready":true,"ad_type":"1","ad_network_id":"x","ad_placement_id":"p"}.
            if (network == null || placementId == null)
            {
                network         = "null";
                placementId     = "null";

                // ads status
                readyInfo.put("ready",              false);
                readyInfo.put("ad_type",            adType.equals("REWARDED_VIDEO") ? "1" : "2");
                readyInfo.put("ad_network_id",      network);
                readyInfo.put("ad_placement_id",    placementId);
            }
            else
            {
                // ads status
                readyInfo.put("ready",              true);
                readyInfo.put("ad_type",            adType.equals("REWARDED_VIDEO") ? "1" : "2");
                readyInfo.put("ad_network_id",      network);
                readyInfo.put("ad_placement_id",    placementId);
            }
        }
        catch (JSONException e)
        {
            // This method returns null only when a put fails. Otherwise it always returns a JSON
            // string.
            return null;
        }

        return String.valueOf(readyInfo);
    }
}
