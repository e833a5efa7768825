/*
 * Drives one Unity Ads placement as an interstitial and reports to a ControllerListener under
 * adUnitId. loadAdAsync sets state to LOAD and then, on the UI thread, stores the placement id and
 * polls the SDK. A READY placement reports onLoaded at once, a failed one reports onLoadFailed,
 * and a WAITING one waits for the factory's relayed onUnityAdsReady. showAdAsync plays the ad only
 * if the SDK says the placement is ready, then sets SHOW. A relayed finish or dismissAd sets state
 * back to NULL and calls onClosed.
 */
package com.belralix.ads.base.adapter.unity;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityInterstitialAdController implements IUnityAdsListener, AdapterController {
    public Activity activity;
    public ControllerListener listener;
    /**
     * state moves among NULL, LOAD, READY, SHOW and FAILED. errorMessage and errorCode are reset
     * to null whenever a load starts.
     */
    public String state, errorMessage, errorCode;
    public String adUnitId;
    /**
     * Stays null until loadAd runs. All SDK queries and event filters use this value.
     */
    public String placementId;

    public UnityInterstitialAdController(String adUnitId, Activity activity, ControllerListener listener) {
        this.activity = activity;
        this.listener = listener;
        state = "NULL";
        this.adUnitId = adUnitId;
    }

    public static void showAd(UnityInterstitialAdController self) {
        self.playAd();
    }

    public static void loadPlacement(UnityInterstitialAdController self, String placementId) {
        self.loadAd(placementId);
    }

    @Override
    public void loadAdWithBidAsync(String placementId, String payload) {
        errorMessage = null;
        errorCode = null;
    }

    @Override
    public void showAdAsync() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAd(UnityInterstitialAdController.this);
            }
        });
    }

    @Override
    public void loadAdAsync(final String placementId) {
        errorMessage = null;
        errorCode = null;
        // LOAD is set synchronously, before the posted load runs, so getState reports LOAD right
        // after this call returns.
        state = "LOAD";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadPlacement(UnityInterstitialAdController.this, placementId);
            }
        });
    }

    public final void loadAd(String placementId) {
        this.placementId = placementId;
        // Example: a placement that is already READY calls onLoaded synchronously inside this
        // call. A placement still WAITING matches neither branch and relies on onUnityAdsReady
        // later.
        if (isReady()) {
            state = "READY";
            listener.onLoaded(adUnitId);
        } else if (isFailed()) {
            state = "FAILED";
            errorCode = "";
            errorMessage = "";
            listener.onLoadFailed(adUnitId, errorCode, errorMessage);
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
        // Reads the SDK placement state rather than the state string.
        return (UnityAds.getPlacementState(placementId) == UnityAds.PlacementState.WAITING);
    }

    @Override
    public boolean isFailed() {
        // True for any SDK placement state other than NOT_AVAILABLE, READY and WAITING, so
        // NOT_AVAILABLE counts as neither failed nor ready.
        return ((UnityAds.getPlacementState(placementId) != UnityAds.PlacementState.NOT_AVAILABLE)
                && (UnityAds.getPlacementState(placementId) != UnityAds.PlacementState.READY)
                && (UnityAds.getPlacementState(placementId) != UnityAds.PlacementState.WAITING));
    }

    @Override
    public boolean isReady() {
        return (UnityAds.getPlacementState(placementId) == UnityAds.PlacementState.READY);
    }

    public boolean isShowing() {
        return state.equals("SHOW");
    }

    @Override
    public void dismissAd() {
        // Acts only while state is SHOW. The true flag passed to onClosed marks this path apart
        // from the finish event, which passes false.
        if (isShowing()) {
            state = "NULL";
            listener.onClosed(adUnitId, true);
        }
    }

    public final void playAd() {
        // If the placement is not ready, nothing happens: there is no callback and state is
        // unchanged.
        if (UnityAds.isReady(placementId)) {
            UnityAds.show(activity, placementId);
            state = "SHOW";
        }
    }

    //Unity listener
    @Override
    public void onUnityAdsReady(String placementId) {
        // The incoming id is the receiver of equals, so a null this.placementId simply fails the
        // match. Any matching event sets READY and calls onLoaded, including repeated events.
        if (placementId.equals(this.placementId)) {
            state = "READY";
            listener.onLoaded(adUnitId);
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (!placementId.equals(this.placementId)) {
            return;
        }
        listener.onOpened(adUnitId);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        if (!placementId.equals(this.placementId)) {
            return;
        }
        if ((finishState == UnityAds.FinishState.COMPLETED) || (finishState == UnityAds.FinishState.SKIPPED)) {
            // finished normally, nothing to report
        } else if (finishState == UnityAds.FinishState.ERROR) {
            // On an ERROR finish the order is onLoadFailed, then the NULL state and
            // onClosed(false) below.
            state = "FAILED";
            errorCode = "";
            errorMessage = "";
            listener.onLoadFailed(adUnitId, errorCode, errorMessage);
        }

        // Every matching finish, whatever its state, ends here with NULL and onClosed(false).
        state = "NULL";
        listener.onClosed(adUnitId, false);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
    }
}
