/*
 * Maps a format string to a Facebook ad controller: "INTERSTITIAL" gives an interstitial
 * controller, "REWARDED_VIDEO" a rewarded video one, and any other format throws.
 */
package com.belralix.ads.base.adapter.facebook;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

/**
 * Bridge for the creation of AdController(FacebookInterstitialAdController or
 * FacebookRewardedVideoAdController) matching the requested ad format
 */
public abstract class FacebookAdControllerFactory {
    public abstract AdapterController createController(String token, String adFormat, Activity activity, ControllerListener controllerListener);

    /**
     * Each call returns a new anonymous factory with no state, so factories can be shared or
     * recreated freely.
     */
    public static FacebookAdControllerFactory create() {
        return new FacebookAdControllerFactory() {
            @Override
            public AdapterController createController(String placementId, String adFormat, Activity activity, ControllerListener listener) {
                // Matching is exact and case-sensitive, so "interstitial" throws; a null format
                // throws NullPointerException here because equals is called on it.
                if (adFormat.equals("INTERSTITIAL")) {
                    return new FacebookInterstitialAdController(placementId, activity, listener);
                } else if(adFormat.equals("REWARDED_VIDEO")) {
                    return new FacebookRewardedVideoAdController(placementId, activity, listener);
                } else {
                    throw new IllegalStateException("Ad Format not matched by Facebook controller");
                }
            }
        };
    }
}
