/*
 * Creates Unity Ads controllers by format and relays Unity SDK events to them. createFactory first
 * calls registerListener, which adds a UnityAds listener only on its first call, guarded by the
 * static initialized flag. The factory it returns builds an interstitial or rewarded controller
 * and appends it to the shared static adListeners list. The registered listener passes each error,
 * ready, start and finish event to every entry of that list, and each controller ignores events
 * whose placement id is not its own.
 */
package com.belralix.ads.base.adapter.unity;

import android.app.Activity;
import android.util.Log;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

public abstract class UnityAdControllerFactory {
    /**
     * Set to true by the first registerListener call, so later calls add no second UnityAds
     * listener.
     */
    public static boolean initialized = false;
    /**
     * Shared by every factory instance. Each controller from createController is appended in
     * creation order, and the relay walks the list in that order.
     */
    public static List<IUnityAdsListener> adListeners = new ArrayList<>();

    /**
     * Returns the live list under a raw type, so the relay has to cast each entry back to
     * IUnityAdsListener.
     */
    public static List getAdListeners() {
        return adListeners;
    }

    public static UnityAdControllerFactory createFactory() {
        // Calling createFactory again adds no listener, because registerListener acts only once.
        registerListener();
        return new UnityAdControllerFactory() {
            @Override
            public AdapterController createController(String adUnitId, String format, Activity activity,
                                                      ControllerListener listener) {
                AdapterController controller;

                // The match is exact and case-sensitive. A null format throws NullPointerException
                // before any controller is built.
                if (format.equals("INTERSTITIAL")) {
                    controller = new UnityInterstitialAdController(adUnitId, activity, listener);
                    // Adding the controller to the list is what lets it receive onUnityAdsReady
                    // and the other relayed events.
                    getAdListeners().add(controller);
                } else if (format.equals("REWARDED_VIDEO")) {
                    controller = new UnityRewardedVideoAdController(adUnitId, activity, listener);
                    getAdListeners().add(controller);
                } else {
                    // Nothing is added to adListeners on this path.
                    throw new IllegalStateException("Ad Format not matched by Unity controller");
                }
                return controller;
            }
        };
    }

    abstract public AdapterController createController(String adUnitId, String format, Activity activity,
                                                        ControllerListener listener);

    // Registers a single Unity Ads listener once and forwards its events to every created controller
    public static void registerListener() {
        if (!initialized) {
            initialized = true;
            UnityAds.addListener(new IUnityAdsListener() {
                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                    Log.d("SPXBase UnityFactory", "UnityAdControllerFactory onUnityAdsReady:" + error + "/" + message);
                    // The loop indexes the live list and rereads its size on every pass, so a
                    // controller added during relaying is also reached.
                    for (int i = 0; i < getAdListeners().size(); i++) {
                        ((IUnityAdsListener) getAdListeners().get(i)).onUnityAdsError(error, message);
                    }
                }

                @Override
                public void onUnityAdsFinish(String adId, UnityAds.FinishState state) {
                    Log.d("SPXBase UnityFactory", "UnityAdControllerFactory onUnityAdsReady:" + adId + "/" + state);
                    for (int i = 0; i < getAdListeners().size(); i++) {
                        ((IUnityAdsListener) getAdListeners().get(i)).onUnityAdsFinish(adId, state);
                    }
                }

                @Override
                public void onUnityAdsReady(String adId) {
                    Log.d("SPXBase UnityFactory", "UnityAdControllerFactory onUnityAdsReady:" + adId);
                    for (int i = 0; i < getAdListeners().size(); i++) {
                        ((IUnityAdsListener) getAdListeners().get(i)).onUnityAdsReady(adId);
                    }
                }

                @Override
                public void onUnityAdsStart(String adId) {
                    Log.d("SPXBase UnityFactory", "UnityAdControllerFactory onUnityAdsReady:" + adId);
                    for (int i = 0; i < getAdListeners().size(); i++) {
                        ((IUnityAdsListener) getAdListeners().get(i)).onUnityAdsStart(adId);
                    }
                }
            });
        }
    }
}
