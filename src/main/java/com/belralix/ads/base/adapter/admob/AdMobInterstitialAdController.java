/*
 * Drives one AdMob interstitial ad unit through a string state machine and reports SDK events to a
 * ControllerListener keyed by adId. loadAdAsync sets LOAD at once, then builds and loads a fresh
 * InterstitialAd on the UI thread with this object as its AdListener, so the overridden callbacks
 * move the state to READY or FAILED. showAdAsync shows only a loaded ad and sets SHOW, and
 * onAdClosed or dismissAd return the state to NULL.
 */
package com.belralix.ads.base.adapter.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public class AdMobInterstitialAdController extends AdListener implements AdapterController {
    public Activity activity;
    public Context appContext;
    public String adId;
    public String errorCode;
    public String errorMessage;
    @Nullable
    public InterstitialAd interstitialAd;
    public ControllerListener listener;
    /**
     * Holds one of "NULL", "LOAD", "READY", "SHOW" or "FAILED". It starts at "NULL", and the is*
     * methods compare against these exact strings.
     */
    public String state;

    public AdMobInterstitialAdController(String adId, Activity activity, ControllerListener listener) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.listener = listener;
        this.state = "NULL";
        this.adId = adId;
    }

    @Override
    public boolean isFailed() {
        return this.state.equals("FAILED");
    }

    @Override
    public boolean isLoading() {
        return this.state.equals("LOAD");
    }

    @Override
    public boolean isReady() {
        return this.state.equals("READY");
    }

    @Override
    public String getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String getState() {
        return this.state;
    }

    @Override
    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Only resets the error fields. Loading here goes through loadAdAsync, and neither argument is
     * read.
     */
    @Override
    public void loadAdWithBidAsync(String placementId, String payload) {
        this.errorCode = null;
        this.errorMessage = null;
    }

    @Override
    public void showAdAsync() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobInterstitialAdController.this.showAdInternal();
            }
        });
    }

    @Override
    public void loadAdAsync(final String adUnitId) {
        this.errorCode = null;
        this.errorMessage = null;
        // Set before posting, so isLoading is already true when this method returns, even though
        // the SDK request starts later on the UI thread.
        this.state = "LOAD";
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobInterstitialAdController.this.loadAdInternal(adUnitId);
            }
        });
    }

    public final void loadAdInternal(String adUnitId) {
        if (this.interstitialAd != null) {
            this.interstitialAd = null;
        }
        // Each load builds a new InterstitialAd and registers this controller as its listener,
        // which is how onAdLoaded and onAdFailedToLoad below get called.
        this.interstitialAd = new InterstitialAd(this.appContext);
        this.interstitialAd.setAdListener(this);
        this.interstitialAd.setAdUnitId(adUnitId);
        AdRequest request = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(request);
    }

    public final void showAdInternal() {
        InterstitialAd ad = this.interstitialAd;
        // If the ad is missing or not yet loaded, the call does nothing: the state stays as it was
        // and the listener hears nothing.
        if (ad != null && ad.isLoaded()) {
            this.interstitialAd.show();
            this.state = "SHOW";
        }
    }

    public boolean isShowing() {
        return this.state.equals("SHOW");
    }

    @Override
    public void dismissAd() {
        // Only a controller in SHOW reports a close here, with true as the flag. onAdClosed
        // reports the SDK's own close with false, so the two paths pass different flags.
        if (isShowing()) {
            this.state = "NULL";
            this.listener.onClosed(this.adId, true);
        }
    }

    @Override
    public void onAdClosed() {
        this.state = "NULL";
        this.listener.onClosed(this.adId, false);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        this.state = "FAILED";
        // The int code becomes its decimal text, so 3 becomes "3". The message is always the empty
        // string because the callback supplies only the int.
        this.errorCode = "" + errorCode;
        this.errorMessage = "";
        this.listener.onLoadFailed(this.adId, "" + errorCode, "");
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
        this.listener.onOpened(this.adId);
    }

    @Override
    public void onAdLoaded() {
        this.state = "READY";
        this.listener.onLoaded(this.adId);
    }

    @Override
    public void setMediationName(String mediationName) {

    }

    @Override
    public void setAdapterVersion(String adapterVersion) {

    }

    @Override
    public void onAdClicked() {
        this.listener.onClicked(this.adId);
    }
}
