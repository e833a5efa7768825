/*
 * Front end for the RTB layer. init stores the activity, app version and Adjust flag, and
 * initializes SphinxAdsBase with the app id. Placement ids and adapter options are passed through
 * to RTBManager and SphinxAdsBase. start must come after init: it sets up Adjust, registers
 * builder and manager listeners with SphinxAdsBase, and then calls initAdapters. When adapters
 * report success, RTBManager is initialized and the RTBListener is told. RTB load and fail events
 * go to RTBManager, while reward and close events go to both the listener and RTBManager.
 */
package com.belralix.ads.rtb;

import android.app.Activity;

import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;
import com.belralix.ads.rtb.listener.RTBListener;

public class SphinxAdsRTB
{
    // .singleton.......................................................................................................
    public static SphinxAdsRTB instance;
    /**
     * Lazy creation. The lock and the second null check prevent two threads that both saw null
     * from each creating an instance.
     */
    public static SphinxAdsRTB  getInstance()
    {
        if (instance == null)
        {
            synchronized (SphinxAdsRTB.class)
            {
                if (instance == null)
                {
                    instance = new SphinxAdsRTB();
                }
            }
        }
        return instance;
    }

    // .properties......................................................................................................
    public Activity     activity;
    public String       appVersion;
    public boolean      adjustEnabled;

    // .listener........................................................................................................
    public RTBListener    listener;
    /**
     * Returns this for chaining. A null listener is allowed, because every callback below checks
     * for it.
     */
    public SphinxAdsRTB   setListener(RTBListener listener)
    {
        this.listener   = listener;
        return          this;
    }

    // .runtime.........................................................................................................
    public String       currentPlacement;

    // .ad status.......................................................................................................
    public boolean              isInitialized()
    {
        // Reflects RTBManager's flag, which turns true only after adapter setup succeeds and bid
        // tokens arrive.
        return RTBManager.getInstance().isInitialized();
    }
    public boolean              isInterstitialReady()
    {
        // Goes through the check variant, so each query also sends a readiness event to SAdjust.
        return RTBManager.getInstance().checkInterstitialReady();
    }
    public boolean              isRewardedReady()
    {
        return RTBManager.getInstance().checkRewardedReady();
    }

    // .intermediate layer setup........................................................................................
    public void                 setupControllers()
    {
        // Rewires the controllers with the tokens RTBManager already holds. It does not fetch new
        // tokens.
        RTBManager.getInstance().setupControllers();
    }

    // .sdk.............................................................................................................
    public SphinxAdsRTB         init(Activity activity, String appId, String appVersion, boolean adjustEnabled)
    {
        // Stored for start, which returns early if the activity was never set.
        this.activity       = activity;
        this.appVersion     = appVersion;
        this.adjustEnabled  = adjustEnabled;

        // set sdk key
        SphinxAdsBase.getInstance().init(activity, appId);

        return this;
    }
    public SphinxAdsRTB         setAdapterPlacementId(String adapter, String placementIdReward, String placementIdInterstitial)
    {
        RTBManager.getInstance().setAdapterPlacementId(adapter, placementIdReward, placementIdInterstitial);

        return this;
    }
    public SphinxAdsRTB         setAppKey(String adapterName)
    {
        // Forwards the given adapter name to SphinxAdsBase's adapter option setting and nothing
        // more.
        SphinxAdsBase.getInstance().setAdapterOption(adapterName);

        return this;
    }
    public void                 showRewardedVideo(String placement)
    {
        // Recorded before showing so that reward and close callbacks report it. Each show call
        // overwrites it, so events carry the most recently requested placement, whatever its ad
        // type.
        this.currentPlacement   = placement;

        // .ad-entry.......................................................................
        RTBManager.getInstance().showRewardedVideo(currentPlacement);
    }
    public void                 showInterstitial(String placement)
    {
        this.currentPlacement   = placement;

        // .ad-entry.......................................................................
        RTBManager.getInstance().showInterstitial(currentPlacement);
    }
    public void                 start()
    {
        // Without a prior init there is no activity, so start does nothing.
        if (activity == null)
        {
            return;
        }

        // adjust setup
        if (adjustEnabled)
        {
            // Adjust itself is set up only when enabled. The version config below is sent either
            // way, with the literal string "null" as its second argument.
            SAdjust.getInstance().init(this.activity, SphinxAdsBase.getInstance().isDebugEnabled());
        }
        SAdjust.getInstance().setVersionConfig(appVersion, "null", SphinxAdsBase.getInstance().isDebugEnabled());



        // .sphinx..........................................................................................................
        SphinxAdsBase.getInstance().setBuilderListener(new BuilderListener()
        {
            @Override
            public void onSuccess()
            {
                // RTBManager is initialized only on adapter success. onFailure does nothing, so
                // after a failure isInitialized stays false and the listener is never called.
                RTBManager.getInstance().initialize(activity);

                if (listener != null)
                {
                    listener.onSdkInitialized();
                }
            }
            @Override
            public void onFailure(String error)
            {
            }
        });

        // Only the RTB callbacks act here. The waterfall callbacks and onRtbShowStarted are left
        // empty.
        SphinxAdsBase.getInstance().setManagerListener(new ManagerListener()
        {
            @Override
            public void onWaterfallShowStarted(String network, String adType, String placementId, int partitionIndex, int layerIndex)
            {

            }
            @Override
            public void onWaterfallClosed(String network, String adType, String placementId, int partitionIndex, int layerIndex, boolean dismissed)
            {
            }
            @Override
            public void onWaterfallLoadFailed(String network, String adType, String placementId, int partitionIndex, int layerIndex)
            {

            }
            @Override
            public void onRtbShowStarted(String network, String adType, String placementId)
            {

            }
            @Override
            public void onWaterfallLoaded(String network, String adType, String placementId, int partitionIndex, int layerIndex)
            {

            }
            @Override
            public void onWaterfallRewarded(String network, String adType, String placementId, int partitionIndex, int layerIndex)
            {

            }
            @Override
            public void onRtbClosed(String network, String adType, String placementId, boolean dismissed)
            {
                // The listener hears of the close before the controller is updated, with
                // currentPlacement as the caller's placement.
                if (listener != null)
                {
                    listener.onClosed(currentPlacement, network, adType, placementId, dismissed);
                }

                // send to controller
                RTBManager.getInstance().onAdClosed(network, adType, dismissed);
            }
            @Override
            public void onRtbLoaded(String network, String adType, String placementId)
            {
                // send to controller
                RTBManager.getInstance().onAdReady(network, adType);
            }
            @Override
            public void onRtbRewarded(String network, String adType, String placementId)
            {
                if (listener != null)
                {
                    listener.onRewarded(currentPlacement, network, adType, placementId);
                }

                // send to controller
                RTBManager.getInstance().onAdRewarded(network, adType);
            }
            @Override
            public void onRtbLoadFailed(String network, String adType, String placementId)
            {
                // send to controller
                RTBManager.getInstance().onAdFailed(network, adType);
            }
        });

        // Runs after both listeners are registered, so the success and event callbacks can reach
        // them.
        SphinxAdsBase.getInstance().initAdapters();
    }




    // .accessors.......................................................................................................
    public String               getInterstitialStatus()
    {
        // Returns RTBManager's JSON status for interstitials, or null if building it failed.
        return RTBManager.getInstance().getAdStatus("INTERSTITIAL");
    }
    public String               getRewardedStatus()
    {
        return RTBManager.getInstance().getAdStatus("REWARDED_VIDEO");
    }
}
