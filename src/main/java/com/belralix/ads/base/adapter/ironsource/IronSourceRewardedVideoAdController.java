package com.belralix.ads.base.adapter.ironsource;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

/**
 * This class gives the control of IronSource's Rewarded Video API to the interface adapter
 * 1. Give this class it's placementId by calling loadAd
 * 2. call the showAdAsync and it will show(Don't call it before loading is not success)
 * 3. call isLoading and isReady also isFailed to know the state at each point
 * 4. You can call isShowing to know whether it is successfully visited or not
 * 5. when we lose our interest call dismissAd; when the ad is dismissed on its own the listener is notified automatically
 */

public class IronSourceRewardedVideoAdController implements ISDemandOnlyRewardedVideoListener, AdapterController {

    /**
     * The activity is used only to post work to the UI thread. The SDK calls are static and take
     * the instance id.
     */
    public Activity activity;

    private final String LOAD= "LOAD";
    private final String READY = "READY";
    private final String SHOW= "SHOW";
    private final String FAILED = "FAILED";
    private final String NULL= "NULL";


    /**
     * Taken from the slot id in load, and null before that. Callbacks are matched against this
     * value, not against placementId.
     */
    public String instanceId;
    public String errorCode;
    public String errorMessage;
    public String placementId;
    public String state;

    @Nullable
    public ControllerListener listener;


    public IronSourceRewardedVideoAdController(String placementId, Activity activity, ControllerListener listener) {
        this.activity = activity;
        this.listener = listener;
        state = NULL;

        this.placementId = placementId;

    }

    @Override
    public void loadAdAsync(final String slotId) {
        errorCode = null;
        errorMessage = null;
        // Set before the post, so isLoading is true at once.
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
        // The state is left as it is, so earlier isReady or isFailed results still hold.
        errorCode = null;
        errorMessage = null;
        // Loading with a bid is not done for IronSource; only the last error is cleared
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
     * an ad closed by the user is reported with false from onRewardedVideoAdClosed
     */
    @Override
    public void dismissAd() {
        // Only a showing ad is closed, so repeated calls notify at most once.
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
                showAdIfReady();
            }
        });
    }

    public final void showAdIfReady() {
        // When the SDK reports no available video, nothing happens, the state stays, and the
        // listener hears nothing.
        if (IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
            IronSource.showISDemandOnlyRewardedVideo(instanceId);
            state = SHOW;
        }
    }

    public boolean isShowing() {
        return state.equals(SHOW);
    }

    public final void load(String slotId) {
        // Replacing the instance id makes this controller ignore callbacks for any earlier
        // instance.
        instanceId = slotId;
        IronSource.loadISDemandOnlyRewardedVideo(instanceId);
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }


    @Override
    public void onRewardedVideoAdLoadSuccess(String instanceId) {
        // The factory forwards every rewarded callback to every controller, and this check keeps
        // only this instance's. With instanceId still null, equals is false and the callback is
        // ignored.
        if(!instanceId.equals(this.instanceId))return;
        state = READY;
        listener.onLoaded(placementId);
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
        if(!instanceId.equals(this.instanceId))return;
        state = FAILED;
        // The numeric code is kept as text; for example, 1023 becomes "1023".
        errorCode = ironSourceError.getErrorCode() + "";
        errorMessage = ironSourceError.getErrorMessage();
        listener.onLoadFailed(placementId, ironSourceError.getErrorCode() + "", ironSourceError.getErrorMessage());
    }

    @Override
    public void onRewardedVideoAdOpened(String instanceId) {
        if(!instanceId.equals(this.instanceId))return;
        listener.onOpened(placementId);
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        if(!instanceId.equals(this.instanceId))return;
        // A close by the user resets the state to NULL and reports false, while dismissAd reports
        // true.
        state = NULL;
        listener.onClosed(placementId, false);
    }

    @Override
    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {
        if(!instanceId.equals(this.instanceId))return;
        // The error reaches the listener but is not stored in errorCode or errorMessage, and the
        // state is unchanged.
        listener.onShowFailed(placementId, ironSourceError.getErrorCode() + "", ironSourceError.getErrorMessage());
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId) {
        if(!instanceId.equals(this.instanceId))return;
        listener.onClicked(placementId);
    }

    @Override
    public void onRewardedVideoAdRewarded(String instanceId) {
        if(!instanceId.equals(this.instanceId))return;
        // The reward changes no state; the ad stays SHOW until it is closed.
        listener.onRewarded(placementId);
    }
}
