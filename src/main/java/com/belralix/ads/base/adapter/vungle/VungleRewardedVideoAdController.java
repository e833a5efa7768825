/*
 * Drives one Vungle placement as a rewarded video and reports to a ControllerListener under
 * adUnitId. loadAdAsync sets LOAD and then, on the UI thread, requests the load. The load callback
 * sets READY or FAILED and calls onLoaded or onLoadFailed, and no request is made while the SDK is
 * uninitialized. playAd plays only when canPlayAd agrees and then sets SHOW. The end callback
 * reports click, then reward for a completed view, then sets NULL and calls onClosed(false).
 */
package com.belralix.ads.base.adapter.vungle;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

/**
 * Rewarded video over Vungle. Readiness and failure come from the local state string, which
 * the load callbacks move past LOAD.
 */
public class VungleRewardedVideoAdController implements AdapterController {
    public Activity activity;
    public ControllerListener listener;
    /**
     * state moves among NULL, LOAD, READY, SHOW and FAILED. The error fields are null after a load
     * starts and hold the last load error after a failure.
     */
    public String state, errorMessage, errorCode;
    public String adUnitId;
    /**
     * Set only when a load is really requested, and used by canPlayAd and playAd.
     */
    public String placementId;

    public VungleRewardedVideoAdController(String adUnitId, Activity activity, ControllerListener listener) {
        this.activity = activity;
        this.listener = listener;
        state = "NULL";
        this.adUnitId = adUnitId;
    }

    public static void showAd(VungleRewardedVideoAdController self) {
        self.playAd();
    }

    public static void loadPlacement(VungleRewardedVideoAdController self, String placementId) {
        self.loadAd(placementId);
    }

    @Override
    public void loadAdWithBidAsync(String placementId, String payload) {
        errorMessage = null;
        errorCode = null;
    }

    @Override
    public void showAdAsync() {
        // runOnUiThread runs directly when already on the UI thread and posts the show otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAd(VungleRewardedVideoAdController.this);
            }
        });
    }

    @Override
    public void loadAdAsync(final String placementId) {
        errorMessage = null;
        errorCode = null;
        // Set before the posted load runs, so isLoading is true immediately after this call.
        state = "LOAD";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadPlacement(VungleRewardedVideoAdController.this, placementId);
            }
        });
    }

    public final void loadAd(String placementId) {
        // If the SDK is not initialized, nothing is requested, placementId is not updated, and
        // state remains LOAD with no callback.
        if (Vungle.isInitialized()) {
            this.placementId = placementId;
            Vungle.loadAd(placementId, new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementReferenceId) {
                    // isReady reads this string, so the ad counts as ready only after this
                    // callback.
                    VungleRewardedVideoAdController.this.state = "READY";
                    //loaded
                    listener.onLoaded(adUnitId);
                }

                @Override
                public void onError(String placementReferenceId, VungleException vungleException) {
                    //error
                    VungleRewardedVideoAdController.this.state = "FAILED";
                    // The int code is stored as text, e.g. 7 becomes "7". The values persist until
                    // loadAdWithBidAsync or loadAdAsync clears them.
                    VungleRewardedVideoAdController.this.errorCode = "" + vungleException.getExceptionCode();
                    VungleRewardedVideoAdController.this.errorMessage = vungleException.getLocalizedMessage();
                    // The listener receives the same code text and message that the fields now
                    // hold.
                    listener.onLoadFailed(adUnitId, "" + vungleException.getExceptionCode(), vungleException.getLocalizedMessage());
                }
            });
        }
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public void setMediationName(String mediationName) {
    }

    @Override
    public void setAdapterVersion(String adapterVersion) {
    }

    @Override
    public boolean isLoading() {
        // Reads only the state string; an uninitialized SDK leaves it true after loadAdAsync.
        return state.equals("LOAD");
    }

    @Override
    public boolean isFailed() {
        return state.equals("FAILED");
    }

    @Override
    public boolean isReady() {
        return state.equals("READY");
    }

    public boolean isShowing() {
        return state.equals("SHOW");
    }

    @Override
    public void dismissAd() {
        // Only a SHOW state is closed. true marks this path, while the end callback passes false.
        if (isShowing()) {
            state = "NULL";
            listener.onClosed(adUnitId, true);
        }
    }

    public final void playAd() {
        // If the placement cannot play, no callback fires and state stays as it was.
        if (Vungle.canPlayAd(placementId)) {
            Vungle.playAd(placementId, null, new PlayAdCallback() {
                @Override
                public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
                    if (isCTAClicked) {
                        listener.onClicked(adUnitId);
                    }
                    // Example: completed true with isCTAClicked false gives onRewarded then
                    // onClosed(false). With completed false, no reward is reported.
                    if (completed) {
                        listener.onRewarded(adUnitId);
                    }
                    VungleRewardedVideoAdController.this.state = "NULL";
                    // Ad has finished
                    listener.onClosed(adUnitId, false);
                }

                @Override
                public void onAdStart(String placementReferenceId) {
                    listener.onOpened(adUnitId);
                }

                @Override
                public void onError(String placementReferenceId, VungleException vungleException) {
                    // state is not changed here and stays SHOW, so dismissAd can still report
                    // onClosed(true).
                    listener.onShowFailed(adUnitId, ""+vungleException.getExceptionCode(), vungleException.getLocalizedMessage());
                }
            });
            // SHOW is set once playback is requested, before onAdStart reports that the ad opened.
            state = "SHOW";
        }
    }
}
