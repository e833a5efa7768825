package com.belralix.ads.base.adapter.applovin;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public abstract class ApplovinAdControllerFactory {
    public abstract AdapterController createController(String appLabel, String adFormat, Activity activity, ControllerListener controllerListener);

    public static ApplovinAdControllerFactory create() {
        return new ApplovinAdControllerFactory() {
            @Override
            public AdapterController createController(String zoneId, String adm, Activity activity, ControllerListener controllerListener) {
                // adm picks the format and must equal "INTERSTITIAL" or "REWARDED_VIDEO" exactly.
                // A null adm throws NullPointerException here, and any other value reaches the
                // IllegalStateException below.
                if (adm.equals("INTERSTITIAL")) {
                    return new ApplovinInterstitialAdController(zoneId, activity, controllerListener);
                }
                if (adm.equals("REWARDED_VIDEO")) {
                    return new ApplovinRewardedVideoAdController(zoneId, activity, controllerListener);
                }
                throw new IllegalStateException("Ad Format not matched by Applovin controller");
            }
        };
    }
}
