package com.belralix.ads.base.adapter.facebook;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

/**
 * This class gives the control of Facebook's Rewarded Video API to the interface adapter
 * 1. Give this class it's placementId by calling loadAd
 * 2. call the showAdAsync and it will show(Don't call it before loading is not success)
 * 3. call isLoading and isReady also isFailed to know the state at each point
 * 4. You can call isShowing to know whether it is successfully visited or not
 * 5. when we lose our interest call dismissAd; when the ad is dismissed on its own the listener is notified automatically
 */

public class FacebookRewardedVideoAdController implements RewardedVideoAdListener, AdapterController {

    /**
     * The activity is used only for runOnUiThread; the SDK ad is built with the application
     * context below.
     */
    public Activity activity;
    public Context context;

    private final String LOAD= "LOAD";
    private final String READY = "READY";
    private final String SHOW= "SHOW";
    private final String FAILED = "FAILED";
    private final String NULL= "NULL";

    public String errorCode;
    public String errorMessage;
    public String placementId;
    /**
     * Always one of the five strings above. It starts as NULL, so the equals checks never see
     * null.
     */
    public String state;

    public ControllerListener listener;

    @Nullable
    public RewardedVideoAd ad;
    public FacebookRewardedVideoAdController(String placementId, Activity activity, ControllerListener listener) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.listener = listener;
        state = NULL;

        this.placementId = placementId;

    }

    @Override
    public void loadAdAsync(final String slotId) {
        // Clears the last failure so the error getters describe only this attempt.
        errorCode = null;
        errorMessage = null;
        // Set before the post, so isLoading is true as soon as this returns, before the SDK is
        // reached.
        this.state = LOAD;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load(slotId);
            }
        });
    }

    @Override
    public void loadAdWithBidAsync(String placementId, String bid) {
        errorCode = null;
        errorMessage = null;
        this.state = LOAD;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The placementId parameter shadows the field. The bid load uses this id, not the
                // constructor's.
                loadWithBid(placementId, bid);
            }
        });

    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setMediationName(String mediationName) {

    }

    @Override
    public boolean isLoading() {
        return state.equals(LOAD);
    }

    @Override
    public boolean isReady() {
        return state.equals(READY);
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public boolean isFailed() {
        return state.equals(FAILED);
    }

    /**
     * Closes a showing ad from our side and notifies the listener with true;
     * an ad closed by the user is reported with false from onRewardedVideoClosed
     */
    @Override
    public void dismissAd() {
        // Acts only while showing, so repeated calls notify at most once. The SDK ad object is
        // left as it is.
        if (isShowing()) {
            state = NULL;
            listener.onClosed(placementId , true);
        }
    }

    @Override
    public void setAdapterVersion(String adapterVersion) {

    }

    /**
     * You need to call this whenever you want to make the ad visible and starting running
     */
    @Override
    public void showAdAsync() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAdIfLoaded();
            }
        });
    }

    /**
     * Without a loaded ad this is a silent no-op. The state is unchanged and the listener is not
     * called.
     */
    public final void showAdIfLoaded() {
        if (ad != null && ad.isAdLoaded()) {
            ad.show();
            // SHOW follows the show() call itself, not an SDK confirmation.
            state = SHOW;
        }
    }

    public boolean isShowing() {
        return state.equals(SHOW);
    }

    public final void load(String slotId) {
        // The old ad is destroyed before a new one is built, so only one SDK ad is held at a time.
        if (ad != null) {
            ad.destroy();
            ad = null;
        }

        ad = new RewardedVideoAd(
                context,
                slotId);

        // Registering this controller as listener lets the callbacks below update the state.
        RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = ad.buildLoadAdConfig()
                .withAdListener(this)
                .build();

        ad.loadAd(loadAdConfig);
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Same as load, plus the bid payload in the load config.
     */
    public final void loadWithBid(String placementId, String payload) {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }


        ad = new RewardedVideoAd(
                context,
                placementId);

        RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = ad.buildLoadAdConfig()
                .withAdListener(this)
                .withBid(payload)
                .build();

        ad.loadAd(loadAdConfig);
    }

    /**
     * The Ad parameter shadows the field, and callbacks are not checked against the current ad.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        state = FAILED;
        // The code is kept as text; for example, 2001 is stored as "2001".
        errorCode = adError.getErrorCode() + "";
        errorMessage = adError.getErrorMessage();
        listener.onLoadFailed(placementId, adError.getErrorCode() + "", adError.getErrorMessage());
    }


    @Override
    public void onAdLoaded(Ad ad) {
        state = READY;
        listener.onLoaded(placementId);
    }

    @Override
    public void onAdClicked(Ad ad) {
        listener.onClicked(placementId);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onRewardedVideoCompleted() {
        // Completion changes no state; the ad stays SHOW until it is closed.
        listener.onRewarded(placementId);
    }

    @Override
    public void onRewardedVideoClosed() {
        // A user close resets the state to NULL and reports false, unlike dismissAd, which reports
        // true.
        state = NULL;
        listener.onClosed(placementId, false);
    }
}
