/*
 * Drives one Vungle placement as an interstitial and reports to a ControllerListener under
 * adUnitId. loadAdAsync sets LOAD, then on the UI thread calls Vungle.loadAd with a callback that
 * moves state to READY or FAILED and notifies the listener. If the SDK is not initialized, no load
 * is requested and no callback fires. isLoading, isReady and isFailed read only the state string.
 * playAd checks canPlayAd, starts playback with a callback that reports start, click, end and show
 * errors, and sets SHOW. The end callback sets NULL and calls onClosed(false).
 */
package com.belralix.ads.base.adapter.vungle;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleInterstitialAdController implements AdapterController {
    public Activity activity;
    public ControllerListener listener;
    /**
     * state moves among NULL, LOAD, READY, SHOW and FAILED, and only this class changes it.
     */
    public String state, errorMessage, errorCode;
    public String adUnitId;
    /**
     * Updated only when a load is actually requested; playAd uses the most recent value.
     */
    public String placementId;

    public VungleInterstitialAdController(String adUnitId, Activity activity, ControllerListener listener) {
        this.activity = activity;
        this.listener = listener;
        state = "NULL";
        this.adUnitId = adUnitId;
    }

    public static void showAd(VungleInterstitialAdController self) {
        self.playAd();
    }

    public static void loadPlacement(VungleInterstitialAdController self, String placementId) {
        self.loadAd(placementId);
    }

    @Override
    public void loadAdWithBidAsync(String placementId, String payload) {
        errorMessage = null;
        errorCode = null;
    }

    @Override
    public void showAdAsync() {
        // The show runs on the UI thread, directly if already there and posted otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAd(VungleInterstitialAdController.this);
            }
        });
    }

    @Override
    public void loadAdAsync(final String placementId) {
        errorMessage = null;
        errorCode = null;
        // The string checks depend on this: isLoading is true from here until a load callback
        // moves the state on.
        state = "LOAD";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadPlacement(VungleInterstitialAdController.this, placementId);
            }
        });
    }

    public final void loadAd(String placementId) {
        // When the SDK is not initialized, placementId keeps its previous value, no callback
        // fires, and state stays LOAD.
        if (Vungle.isInitialized()) {
            this.placementId = placementId;
            Vungle.loadAd(placementId, new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementReferenceId) {
                    // READY here is what isReady reports, since readiness is not queried from the
                    // SDK.
                    VungleInterstitialAdController.this.state = "READY";
                    //loaded
                    listener.onLoaded(adUnitId);
                }

                @Override
                public void onError(String placementReferenceId, VungleException vungleException) {
                    //error
                    VungleInterstitialAdController.this.state = "FAILED";
                    // The int code becomes text, e.g. code 7 gives "7". Both fields stay set until
                    // the next loadAdWithBidAsync or loadAdAsync.
                    VungleInterstitialAdController.this.errorCode = "" + vungleException.getExceptionCode();
                    VungleInterstitialAdController.this.errorMessage = vungleException.getLocalizedMessage();
                    // The listener receives the same code text and message that were just stored.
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
        // True only while the string is LOAD, which is set before the SDK call and replaced only
        // by a load callback.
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
        // Acts only during SHOW. Passing true sets this apart from the end callback, which passes
        // false.
        if (isShowing()) {
            state = "NULL";
            listener.onClosed(adUnitId, true);
        }
    }

    public final void playAd() {
        // When the placement cannot play, nothing happens: no callback, and state is unchanged.
        if (Vungle.canPlayAd(placementId)) {
            Vungle.playAd(placementId, null, new PlayAdCallback() {
                @Override
                public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
                    // A click is reported only at the end, and always before onClosed.
                    if (isCTAClicked) {
                        listener.onClicked(adUnitId);
                    }
                    VungleInterstitialAdController.this.state = "NULL";
                    // Ad has finished
                    listener.onClosed(adUnitId, false);
                }

                @Override
                public void onAdStart(String placementReferenceId) {
                    listener.onOpened(adUnitId);
                }

                @Override
                public void onError(String placementReferenceId, VungleException vungleException) {
                    // state is left as SHOW here, so a later dismissAd can still report
                    // onClosed(true).
                    listener.onShowFailed(adUnitId, ""+vungleException.getExceptionCode(), vungleException.getLocalizedMessage());
                }
            });
            // SHOW is set right after playback is requested, without waiting for onAdStart.
            state = "SHOW";
        }
    }
}
