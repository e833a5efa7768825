/*
 * Turns an ad format string into the matching AppLovin-backed controller. create returns an
 * anonymous subclass whose createController passes the zone id, activity and listener into a new
 * interstitial or rewarded controller on every call.
 */
package com.belralix.ads.base.adapter.applovin;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public abstract class ApplovinAdControllerFactory {
    /**
     * The controllers built below use the first argument as their zone id.
     */
    public abstract AdapterController createController(String token, String adFormat, Activity activity, ControllerListener controllerListener);

    /**
     * Each call returns a new stateless factory, and controllers are never cached.
     */
    public static ApplovinAdControllerFactory create() {
        return new ApplovinAdControllerFactory() {
            @Override
            public AdapterController createController(String zoneId, String adFormat, Activity activity, ControllerListener controllerListener) {
                // adFormat picks the controller and must equal "INTERSTITIAL" or "REWARDED_VIDEO" exactly.
                // A null adFormat throws NullPointerException here, and any other value reaches the
                // IllegalStateException below.
                if (adFormat.equals("INTERSTITIAL")) {
                    return new ApplovinInterstitialAdController(zoneId, activity, controllerListener);
                }
                if (adFormat.equals("REWARDED_VIDEO")) {
                    return new ApplovinRewardedVideoAdController(zoneId, activity, controllerListener);
                }
                throw new IllegalStateException("Ad Format not matched by Applovin controller");
            }
        };
    }
}
