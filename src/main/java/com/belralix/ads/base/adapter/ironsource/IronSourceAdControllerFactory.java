package com.belralix.ads.base.adapter.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge for the creation of AdController(IronSourceInterstitialAdController or
 * IronSourceRewardedVideoAdController) in order to have init listeners in one
 * place, and using static lists for reference to AdController
 */

public abstract class IronSourceAdControllerFactory {
    /**
     * Static and shared by every factory. Once it is true, later create() calls do not install the
     * SDK listeners again.
     */
    public static boolean listenersRegistered;

    /**
     * Every controller created by any factory is appended here. The listeners installed below
     * forward each SDK callback to all of them.
     */
    public static List<ISDemandOnlyInterstitialListener> interstitialControllers = new ArrayList<>();
    public static List<ISDemandOnlyRewardedVideoListener> rewardedControllers = new ArrayList<>();

    /**
     * Returned without an element type, so the forwarding code casts each element back to the
     * listener interface.
     */
    public static List getInterstitialControllers() {
        return interstitialControllers;
    }

    public static List getRewardedControllers() {
        return rewardedControllers;
    }

    public abstract AdapterController createController(String token, String adFormat, Activity activity, ControllerListener controllerListener);

    public static IronSourceAdControllerFactory create() {
        // Installs the shared listeners before any controller is handed out, so callbacks for its
        // first load can reach it.
        registerListeners();

        return new IronSourceAdControllerFactory() {
            @Override
            public AdapterController createController(String placementId, String adFormat, Activity activity, ControllerListener listener) {
                if (adFormat.equals("INTERSTITIAL")) {
                    IronSourceInterstitialAdController adapterController = new IronSourceInterstitialAdController(placementId, activity, listener);
                    // A controller is reached by SDK callbacks only through this list. One built
                    // without the factory would never hear from the SDK.
                    getInterstitialControllers().add(adapterController);
                    return adapterController;

                } else if (adFormat.equals("REWARDED_VIDEO")) {
                    IronSourceRewardedVideoAdController adapterController = new IronSourceRewardedVideoAdController(placementId, activity, listener);
                    getRewardedControllers().add(adapterController);
                    return adapterController;
                } else {
                    // Unknown or differently cased formats throw, and nothing is added to either
                    // list. A null format throws NullPointerException on the equals call.
                    throw new IllegalStateException("Ad Format not matched by IronSource controller");
                }
            }
        };

    }

    /**
     * The SDK takes one listener per ad type. Each listener here fans every callback out to all
     * registered controllers, and each controller ignores instance ids other than its own.
     */
    public static void registerListeners() {
        if (!listenersRegistered) {
            listenersRegistered = true;

            // Rewarded callbacks go only to rewardedControllers, and interstitial ones further
            // down only to interstitialControllers.
            IronSource.setISDemandOnlyRewardedVideoListener(new ISDemandOnlyRewardedVideoListener() {
                /**
                 * this callback function is triggered when rewarded video ad view has opened.
                 *
                 * @param instanceId - you can listen for specific instance callback using the instanceId
                 */
                @Override
                public void onRewardedVideoAdOpened(String instanceId) {
                    // The size is read on every pass, so a controller added during the loop is
                    // also called. With an empty list the callback is simply dropped.
                    for(int i = 0; i < getRewardedControllers().size(); i++){
                        ((ISDemandOnlyRewardedVideoListener)getRewardedControllers().get(i)).onRewardedVideoAdOpened(instanceId);
                    }
                }

                /**
                 * this callback function is triggered when rewarded video ad view is about to be closed.
                 *
                 * @param instanceId - you can listen for specific instance callback using the instanceId
                 */
                @Override
                public void onRewardedVideoAdClosed(String instanceId) {
                    for(int i = 0; i < getRewardedControllers().size(); i++){
                        ((ISDemandOnlyRewardedVideoListener)getRewardedControllers().get(i)).onRewardedVideoAdClosed(instanceId);
                    }
                }

                /**
                 * this callback function is triggered when rewarded video ad view has finished loading.
                 *
                 * @param instanceId - you can listen for specific instance callback using the instanceId
                 */
                @Override
                public void onRewardedVideoAdLoadSuccess(String instanceId) {
                    for(int i = 0; i < getRewardedControllers().size(); i++){
                        ((ISDemandOnlyRewardedVideoListener)getRewardedControllers().get(i)).onRewardedVideoAdLoadSuccess(instanceId);
                    }
                }

                /**
                 * this callback function is triggered when rewarded video ad view failed to load.
                 *
                 * @param instanceId - you can listen for specific instance callback using the instanceId
                 */
                @Override
                public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
                    // The same error object is passed to every controller. Only the one whose
                    // instanceId matches records it.
                    for(int i = 0; i < getRewardedControllers().size(); i++){
                        ((ISDemandOnlyRewardedVideoListener)getRewardedControllers().get(i)).onRewardedVideoAdLoadFailed(instanceId, ironSourceError);
                    }
                }

                /**
                 * this callback function is triggered when rewarded video ad view failed to show.
                 *
                 * @param instanceId - you can listen for specific instance callback using the instanceId
                 */
                @Override
                public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {
                    for(int i = 0; i < getRewardedControllers().size(); i++){
                        ((ISDemandOnlyRewardedVideoListener)getRewardedControllers().get(i)).onRewardedVideoAdShowFailed(instanceId, ironSourceError);
                    }
                }

                @Override
                public void onRewardedVideoAdClicked(String instanceId) {
                    for(int i = 0; i < getRewardedControllers().size(); i++){
                        ((ISDemandOnlyRewardedVideoListener)getRewardedControllers().get(i)).onRewardedVideoAdClicked(instanceId);
                    }
                }

                @Override
                public void onRewardedVideoAdRewarded(String instanceId) {
                    // The reward is forwarded like any other event. The matching controller turns
                    // it into its own listener call.
                    for(int i = 0; i < getRewardedControllers().size(); i++){
                        ((ISDemandOnlyRewardedVideoListener)getRewardedControllers().get(i)).onRewardedVideoAdRewarded(instanceId);
                    }

                }
            });

            // Same fan-out for interstitials, installed under the same one-time flag.
            IronSource.setISDemandOnlyInterstitialListener(new ISDemandOnlyInterstitialListener() {
                /**
                 * this callback function is triggered when interstitial ad view has finished loading, ad is ready to show.
                 *
                 * @param instanceId - you can listen for specific instance callback using the instanceId
                 */
                @Override
                public void onInterstitialAdReady(String instanceId) {
                    // Readiness reaches every interstitial controller. The instanceId check inside
                    // each one picks the controller that started this load.
                    for(int i = 0; i < getInterstitialControllers().size(); i++){
                        ((ISDemandOnlyInterstitialListener)getInterstitialControllers().get(i)).onInterstitialAdReady(instanceId);
                    }
                }

                /**
                 * this callback function is triggered when interstitial ad view failed to load.
                 *
                 * @param instanceId - you can listen for specific instance callback using the instanceId
                 */
                @Override
                public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
                    for(int i = 0; i < getInterstitialControllers().size(); i++){
                        ((ISDemandOnlyInterstitialListener)getInterstitialControllers().get(i)).onInterstitialAdLoadFailed(instanceId, ironSourceError);
                    }
                }

                /**
                 * this callback function is triggered when interstitial ad has opened.
                 *
                 * @param instanceId - you can listen for specific instance callback using the instanceId
                 */
                @Override
                public void onInterstitialAdOpened(String instanceId) {
                    for(int i = 0; i < getInterstitialControllers().size(); i++){
                        ((ISDemandOnlyInterstitialListener)getInterstitialControllers().get(i)).onInterstitialAdOpened(instanceId);
                    }
                }

                /**
                 * this callback function is triggered when interstitial ad is about to close.
                 *
                 * @param instanceId - you can listen for specific instance callback using the instanceId
                 */
                @Override
                public void onInterstitialAdClosed(String instanceId) {
                    for(int i = 0; i < getInterstitialControllers().size(); i++){
                        ((ISDemandOnlyInterstitialListener)getInterstitialControllers().get(i)).onInterstitialAdClosed(instanceId);
                    }
                }

                /**
                 * this callback function is triggered when interstitial ad view failed to show.
                 *
                 * @param instanceId - you can listen for specific instance callback using the instanceId
                 */
                @Override
                public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
                    for(int i = 0; i < getInterstitialControllers().size(); i++){
                        ((ISDemandOnlyInterstitialListener)getInterstitialControllers().get(i)).onInterstitialAdShowFailed(instanceId, ironSourceError);
                    }
                }

                @Override
                public void onInterstitialAdClicked(String instanceId) {
                    for(int i = 0; i < getInterstitialControllers().size(); i++){
                        ((ISDemandOnlyInterstitialListener)getInterstitialControllers().get(i)).onInterstitialAdClicked(instanceId);
                    }
                }
            });
        }
    }
}
