/*
 * Drives one Unity Ads placement as a rewarded video and reports to a ControllerListener under
 * adUnitId. loadAdAsync sets LOAD and polls the SDK on the UI thread, and later readiness arrives
 * through the factory's relayed onUnityAdsReady. playAd shows only a placement the SDK reports as
 * ready, then sets SHOW. The finish event decides the reward: COMPLETED calls onRewarded and
 * SKIPPED gives none. Every matching finish then sets NULL and calls onClosed(false).
 */
package com.belralix.ads.base.adapter.unity;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityRewardedVideoAdController implements IUnityAdsListener,AdapterController {
    public Activity activity;
    public ControllerListener listener;
    /**
     * state moves among NULL, LOAD, READY, SHOW and FAILED. Both error fields are reset to null
     * when a load starts.
     */
    public String state,errorMessage,errorCode;
    public String adUnitId;
    /**
     * Stays null until loadAd runs. The SDK queries and the event filters below all compare
     * against it.
     */
    public String placementId;

    public UnityRewardedVideoAdController(String adUnitId, Activity activity, ControllerListener listener){
        this.activity=activity;
        this.listener=listener;
        this.state="NULL";
        this.adUnitId=adUnitId;
    }
    public static void showAd(UnityRewardedVideoAdController self){
        self.playAd();
    }

    public static void loadPlacement(UnityRewardedVideoAdController self, String placementId){
        self.loadAd(placementId);
    }

    @Override
    public void loadAdWithBidAsync(String placementId, String payload){
        errorMessage = null;
        errorCode = null;
    }

    @Override
    public void showAdAsync(){
        // runOnUiThread runs the show at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAd(UnityRewardedVideoAdController.this);
            }
        });
    }

    @Override
    public void loadAdAsync(final String placementId){
        errorMessage = null;
        errorCode = null;
        // Set synchronously, so getState returns LOAD before the posted load has polled the SDK.
        state = "LOAD";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadPlacement(UnityRewardedVideoAdController.this,placementId);
            }
        });
    }

    public final void loadAd(String placementId){
        this.placementId = placementId;
        // Example: a placement already READY gets onLoaded inside this call. One that is WAITING
        // hits neither branch and is reported later by onUnityAdsReady.
        if (isReady()){
            state = "READY";
            listener.onLoaded(adUnitId);
        } else if (isFailed()) {
            state = "FAILED";
            errorCode = "";
            errorMessage = "";
            listener.onLoadFailed(adUnitId,errorCode,errorMessage);
        }
    }

    @Override
    public String getState(){
        return state;
    }

    @Override
    public String getErrorMessage(){
        return errorMessage;
    }

    @Override
    public String getErrorCode(){
        return errorCode;
    }

    @Override
    public void setMediationName(String mediationName){
    }

    @Override
    public void setAdapterVersion(String adapterVersion) { }

    @Override
    public boolean isLoading(){
        // Reads the SDK placement state, not the state string.
        return (UnityAds.getPlacementState(placementId) == UnityAds.PlacementState.WAITING);
    }

    @Override
    public boolean isFailed(){
        // NOT_AVAILABLE fails all three checks, so it counts as neither failed nor ready.
        return ((UnityAds.getPlacementState(placementId) != UnityAds.PlacementState.NOT_AVAILABLE)
                && (UnityAds.getPlacementState(placementId) != UnityAds.PlacementState.READY)
                && (UnityAds.getPlacementState(placementId) != UnityAds.PlacementState.WAITING));
    }

    @Override
    public boolean isReady(){
        return (UnityAds.getPlacementState(placementId) == UnityAds.PlacementState.READY);
    }
    public boolean isShowing(){
        return state.equals("SHOW");
    }

    @Override
    public void dismissAd(){
        // Acts only while state is SHOW. This path reports onClosed with true, while a finish
        // event reports false.
        if (isShowing()) {
            state = "NULL";
            listener.onClosed(adUnitId,true);
        }
    }

    public final void playAd(){
        // If the placement is not ready, there is no callback and state keeps its previous value.
        if (UnityAds.isReady(placementId)) {
            UnityAds.show(activity, placementId); // no options
            state = "SHOW";
        }
    }

    // Unity listener
    @Override
    public void onUnityAdsReady(String placementId) {
        // A null this.placementId just fails the match, because the incoming id is the receiver.
        // Repeated ready events each call onLoaded.
        if (!placementId.equals(this.placementId)) { return; }
        state = "READY";
        listener.onLoaded(adUnitId);
    }
    @Override
    public void onUnityAdsStart(String placementId) {
        if (!placementId.equals(this.placementId)) { return; }
        listener.onOpened(adUnitId);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        if (!placementId.equals(this.placementId)) { return; }
        // Example: COMPLETED gives onRewarded then onClosed(false). SKIPPED gives only
        // onClosed(false).
        if (finishState == UnityAds.FinishState.COMPLETED) {
            listener.onRewarded(adUnitId);
        }
        else if (finishState == UnityAds.FinishState.SKIPPED) {
            // skipped, no reward
        }
        else if (finishState == UnityAds.FinishState.ERROR) {
            // This FAILED is overwritten by NULL a few lines below, so it is visible only inside
            // onLoadFailed.
            state = "FAILED";
            errorCode="";
            errorMessage="";
            listener.onLoadFailed(adUnitId,errorCode,errorMessage);
        }

        // Every matching finish reaches this line, including ERROR.
        state = "NULL";
        listener.onClosed(adUnitId,false);
    }
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
    }
}
