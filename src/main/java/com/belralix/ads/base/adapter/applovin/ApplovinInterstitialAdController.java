/*
 * Drives one AppLovin interstitial zone through the string states NULL, LOAD, READY, SHOW and
 * FAILED, reporting to a ControllerListener keyed by zoneId. Loads go through the shared
 * AppLovinSdk ad service, by zone id or by bid token, with this object as the load listener, and
 * adReceived keeps the returned ad and marks READY. showAdInternal renders that ad in a new dialog
 * with this object as display and click listener, so adDisplayed, adClicked and adHidden report
 * opening, clicks and closing.
 */
package com.belralix.ads.base.adapter.applovin;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public class ApplovinInterstitialAdController implements AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener, AdapterController {
    public Activity activity;
    public Context appContext;
    @Nullable
    public AppLovinAd appLovinAd;
    public String errorCode;
    public String errorMessage;
    public ControllerListener listener;
    public String state;
    /**
     * Passed to the listener as the ad id in every callback, whichever load path was used.
     */
    public String zoneId;

    public ApplovinInterstitialAdController(String zoneId, Activity activity, ControllerListener listener) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.listener = listener;
        this.state = "NULL";
        this.zoneId = zoneId;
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

    @Override
    public void loadAdWithBidAsync(final String adUnitId, final String adToken) {
        this.errorCode = null;
        this.errorMessage = null;
        // The state becomes LOAD immediately, so isLoading is true on return; the load itself runs
        // later on the UI thread.
        this.state = "LOAD";
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApplovinInterstitialAdController.this.loadAdByTokenInternal(adUnitId, adToken);
            }
        });
    }

    @Override
    public void showAdAsync() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApplovinInterstitialAdController.this.showAdInternal();
            }
        });
    }

    @Override
    public void loadAdAsync(final String zoneId) {
        this.errorCode = null;
        this.errorMessage = null;
        this.state = "LOAD";
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApplovinInterstitialAdController.this.loadAdInternal(zoneId);
            }
        });
    }

    public final void loadAdInternal(String zoneId) {
        if (this.appLovinAd != null) {
            this.appLovinAd = null;
        }
        AppLovinSdk.getInstance(this.appContext).getAdService().loadNextAdForZoneId(zoneId, this);
    }

    public final void loadAdByTokenInternal(String adUnitId, String adToken) {
        if (this.appLovinAd != null) {
            this.appLovinAd = null;
        }
        // Only the token reaches the ad service, so the result arrives through the same adReceived
        // or failedToReceiveAd as a zone load.
        AppLovinSdk.getInstance(this.appContext).getAdService().loadNextAdForAdToken(adToken, this);
    }

    public final void showAdInternal() {
        // Nothing happens without a received ad: the state and the listener are untouched.
        if (this.appLovinAd != null) {
            AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this.appContext), this.appContext);
            dialog.setAdDisplayListener(this);
            dialog.setAdClickListener(this);
            dialog.showAndRender(this.appLovinAd);
            // Clearing the ad means each received ad is shown at most once. A second showAdAsync
            // does nothing until another load delivers a new ad.
            this.appLovinAd = null;
            this.state = "SHOW";
        }
    }

    public boolean isShowing() {
        return this.state.equals("SHOW");
    }

    @Override
    public void dismissAd() {
        if (isShowing()) {
            this.state = "NULL";
            // Only a controller in SHOW reports this close, with true; adHidden reports the SDK
            // close with false.
            this.listener.onClosed(this.zoneId, true);
        }
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        this.appLovinAd = ad;
        this.state = "READY";
        this.listener.onLoaded(this.zoneId);
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        this.listener.onClicked(this.zoneId);
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        this.listener.onOpened(this.zoneId);
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        this.state = "NULL";
        this.listener.onClosed(this.zoneId, false);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        this.state = "FAILED";
        // The int code becomes its decimal text and the message is empty, so getErrorCode returns
        // "5" for code 5.
        this.errorCode = "" + errorCode;
        this.errorMessage = "";
        this.listener.onLoadFailed(this.zoneId, "" + errorCode, "");
    }

    @Override
    public void setMediationName(String mediationName) {

    }

    @Override
    public void setAdapterVersion(String adapterVersion) {

    }
}
