/*
 * Turns an ad format string into the matching AdMob-backed controller. create returns an anonymous
 * subclass whose createController builds a new interstitial or rewarded controller on each call,
 * passing the ad unit id, activity and listener straight through.
 */
package com.belralix.ads.base.adapter.admob;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public abstract class AdMobAdControllerFactory {
    public abstract AdapterController createController(String token, String adFormat, Activity activity, ControllerListener controllerListener);

    /**
     * Each call returns a fresh factory that holds no state, so one factory can build any number
     * of controllers and none are cached or reused.
     */
    public static AdMobAdControllerFactory create() {
        return new AdMobAdControllerFactory() {
            @Override
            public AdapterController createController(String adUnitId, String adFormat, Activity activity, ControllerListener controllerListener) {
                // adFormat picks the controller and must equal "INTERSTITIAL" or "REWARDED_VIDEO" exactly.
                // A null adFormat throws NullPointerException here, and any other value reaches the
                // IllegalStateException below.
                if (adFormat.equals("INTERSTITIAL")) {
                    return new AdMobInterstitialAdController(adUnitId, activity, controllerListener);
                }
                if (adFormat.equals("REWARDED_VIDEO")) {
                    return new AdMobRewardedVideoAdController(adUnitId, activity, controllerListener);
                }
                throw new IllegalStateException("Ad Format not matched by AdMob controller");
            }
        };
    }
}
