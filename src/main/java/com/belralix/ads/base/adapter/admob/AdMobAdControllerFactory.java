package com.belralix.ads.base.adapter.admob;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public abstract class AdMobAdControllerFactory {
    public abstract AdapterController createController(String appLabel, String adFormat, Activity activity, ControllerListener controllerListener);

    public static AdMobAdControllerFactory create() {
        return new AdMobAdControllerFactory() {
            @Override
            public AdapterController createController(String adUnitId, String adm, Activity activity, ControllerListener controllerListener) {
                // adm picks the format and must equal "INTERSTITIAL" or "REWARDED_VIDEO" exactly.
                // A null adm throws NullPointerException here, and any other value reaches the
                // IllegalStateException below.
                if (adm.equals("INTERSTITIAL")) {
                    return new AdMobInterstitialAdController(adUnitId, activity, controllerListener);
                }
                if (adm.equals("REWARDED_VIDEO")) {
                    return new AdMobRewardedVideoAdController(adUnitId, activity, controllerListener);
                }
                throw new IllegalStateException("Ad Format not matched by AdMob controller");
            }
        };
    }
}
