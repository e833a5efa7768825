/*
 * Picks a Vungle controller by exact format string, either "INTERSTITIAL" or "REWARDED_VIDEO". Any
 * other value throws IllegalStateException, and a null format throws NullPointerException. Unlike
 * the Unity factory, it registers no shared listener and keeps no list, because each Vungle
 * controller gets its events through callbacks it passes on every load and play call.
 */
package com.belralix.ads.base.adapter.vungle;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

 public abstract class VungleAdControllerFactory {
     public static VungleAdControllerFactory createFactory() {
         return new VungleAdControllerFactory() {
             @Override
             public AdapterController createController(String adUnitId, String format, Activity activity, ControllerListener listener) {
                 if (format.equals("INTERSTITIAL")) {
                     return new VungleInterstitialAdController(adUnitId, activity, listener);
                 } else if (format.equals("REWARDED_VIDEO")) {
                     return new VungleRewardedVideoAdController(adUnitId, activity, listener);
                 } else {
                     throw new IllegalStateException("Ad Format not matched by Vungle controller");
                 }
             }
         };
     }

     public abstract AdapterController createController(String adUnitId, String format, Activity activity, ControllerListener listener);
 }
