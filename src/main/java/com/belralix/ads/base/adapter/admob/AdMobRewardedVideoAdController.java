/*
 * Drives one AdMob rewarded ad through the same string states as the interstitial controller,
 * reporting events to a ControllerListener keyed by adId. loadAdAsync sets LOAD and posts
 * loadAdInternal to the UI thread, where a new RewardedAd is loaded with an anonymous load
 * callback that sets READY or FAILED. showAdAsync posts showAdInternal, which shows a loaded ad
 * with a second anonymous callback for open, close, reward and show failure, then sets SHOW.
 */
package com.belralix.ads.base.adapter.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

public class AdMobRewardedVideoAdController implements AdapterController {
    public Activity activity;
    public Context appContext;
    public String adId;
    public String errorCode;
    public String errorMessage;
    @Nullable
    public RewardedAd rewardedAd;
    public ControllerListener listener;
    public String state;

    public AdMobRewardedVideoAdController(String adId, Activity activity, ControllerListener listener) {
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
     * Only clears the error fields. Neither argument is read, and the state and current ad are
     * left as they are.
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
                AdMobRewardedVideoAdController.this.showAdInternal();
            }
        });
    }

    @Override
    public void loadAdAsync(final String adUnitId) {
        this.errorCode = null;
        this.errorMessage = null;
        // Set before posting, so isLoading is true as soon as this returns; the SDK request itself
        // runs later on the UI thread.
        this.state = "LOAD";
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobRewardedVideoAdController.this.loadAdInternal(adUnitId);
            }
        });
    }

    public final void loadAdInternal(String adUnitId) {
        if (this.rewardedAd != null) {
            this.rewardedAd = null;
        }
        // The ad unit id is fixed when the RewardedAd is constructed, and no listener is set on
        // the ad itself. Events arrive through the callback objects passed to loadAd and show.
        this.rewardedAd = new RewardedAd(this.appContext, adUnitId);
        AdRequest request = new AdRequest.Builder().build();
        this.rewardedAd.loadAd(request, new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                AdMobRewardedVideoAdController.this.state = "FAILED";
                // The code is turned into its decimal text, so 2 becomes "2", and the message is
                // set to the empty string.
                AdMobRewardedVideoAdController.this.errorCode = "" + errorCode;
                AdMobRewardedVideoAdController.this.errorMessage = "";
                AdMobRewardedVideoAdController.this.listener.onLoadFailed(AdMobRewardedVideoAdController.this.adId, "" + errorCode, "");
            }

            @Override
            public void onRewardedAdLoaded() {
                AdMobRewardedVideoAdController.this.state = "READY";
                AdMobRewardedVideoAdController.this.listener.onLoaded(AdMobRewardedVideoAdController.this.adId);
            }
        });
    }

    public final void showAdInternal() {
        RewardedAd ad = this.rewardedAd;
        // Shows only when an ad exists and reports loaded; otherwise nothing happens and no
        // listener method runs.
        if (ad != null && ad.isLoaded()) {
            // The SDK's show takes an Activity, so the stored activity is passed rather than
            // appContext.
            this.rewardedAd.show(this.activity, new RewardedAdCallback() {
                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Only notifies the listener, with the code as decimal text and an empty
                    // message.
                    AdMobRewardedVideoAdController.this.listener.onShowFailed(AdMobRewardedVideoAdController.this.adId, "" + errorCode, "");
                }

                @Override
                public void onRewardedAdClosed() {
                    AdMobRewardedVideoAdController.this.state = "NULL";
                    AdMobRewardedVideoAdController.this.listener.onClosed(AdMobRewardedVideoAdController.this.adId, false);
                }

                @Override
                public void onRewardedAdOpened() {
                    AdMobRewardedVideoAdController.this.listener.onOpened(AdMobRewardedVideoAdController.this.adId);
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // The RewardItem's type and amount are not forwarded; the listener gets only
                    // adId.
                    AdMobRewardedVideoAdController.this.listener.onRewarded(AdMobRewardedVideoAdController.this.adId);
                }
            });
            // Set right after show is called, before any open or close callback arrives.
            this.state = "SHOW";
        }
    }

    public boolean isShowing() {
        return this.state.equals("SHOW");
    }

    @Override
    public void dismissAd() {
        // Only a controller in SHOW reports a close here, passing true; the SDK close in
        // onRewardedAdClosed passes false.
        if (isShowing()) {
            this.state = "NULL";
            this.listener.onClosed(this.adId, true);
        }
    }

    @Override
    public void setMediationName(String mediationName) {

    }

    @Override
    public void setAdapterVersion(String adapterVersion) {

    }
}
