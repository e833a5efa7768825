package com.belralix.ads.base.adapter.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

/**
 * This class gives the control of IronSource's interstitial(Google call Full Screen) API to the interface adapter
 * 1. Give this class it's placementId by calling loadAd
 * 2. call the showAdAsync and it will show(Don't call it before loading is not success)
 * 3. call isLoading and isReady also isFailed to know the state at each point
 * 4. You can call isShowing to know whether it is successfully visited or not
 * 5. when we lose our interest call dismissAd; when the ad is dismissed on its own the listener is notified automatically
 */

public class IronSourceInterstitialAdController implements ISDemandOnlyInterstitialListener, AdapterController {

    /**
     * The activity is used only for runOnUiThread. The SDK calls are static and are keyed by
     * instance id.
     */
    public Activity activity;

    private final String LOAD= "LOAD";
    private final String READY = "READY";
    private final String SHOW= "SHOW";
    private final String FAILED = "FAILED";
    private final String NULL= "NULL";


    /**
     * Set by load from the slot id, and null until then. Callbacks are matched against it, while
     * placementId is used only when reporting to the listener.
     */
    public String instanceId;
    public String errorCode;
    public String errorMessage;
    public String placementId;
    public String state;

    public ControllerListener listener;


    public IronSourceInterstitialAdController(String placementId, Activity activity, ControllerListener listener) {
        this.activity = activity;
        this.listener = listener;
        state = NULL;

        this.placementId = placementId;

    }

    @Override
    public void loadAdAsync(final String slotId) {
        errorCode = null;
        errorMessage = null;
        // Set before the post, so isLoading is true immediately.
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
        // The state is not changed here, so isLoading and isReady keep their previous values.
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
     * an ad closed by the user is reported with false from onInterstitialAdClosed
     */
    @Override
    public void dismissAd() {
        // Acts only while showing, so a repeated call, or a call after the user closed the ad,
        // notifies nothing.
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
        // If the SDK does not report the instance as ready, nothing happens: the state stays and
        // the listener is not called.
        if (IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
            IronSource.showISDemandOnlyInterstitial(instanceId);
            state = SHOW;
        }
    }

    public boolean isShowing() {
        return state.equals(SHOW);
    }

    public final void load(String slotId) {
        // A new load replaces the instance id, so callbacks for the previous instance are ignored
        // from now on.
        instanceId = slotId;
        IronSource.loadISDemandOnlyInterstitial(instanceId);
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }


    @Override
    public void onInterstitialAdReady(String instanceId) {
        // Every interstitial controller receives every callback through the factory, and this
        // check drops those meant for other instances. While instanceId is still null, equals
        // returns false and the callback is dropped.
        if(!instanceId.equals(this.instanceId))return;
        state = READY;
        listener.onLoaded(placementId);
    }

    @Override
    public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
        if(!instanceId.equals(this.instanceId))return;
        state = FAILED;
        // The code is stored as text; for example, 509 becomes "509".
        errorCode = ironSourceError.getErrorCode() + "";
        errorMessage = ironSourceError.getErrorMessage();
        listener.onLoadFailed(placementId, ironSourceError.getErrorCode() + "", ironSourceError.getErrorMessage());
    }

    @Override
    public void onInterstitialAdOpened(String instanceId) {
        if(!instanceId.equals(this.instanceId))return;
        listener.onOpened(placementId);
    }

    @Override
    public void onInterstitialAdClosed(String instanceId) {
        if(!instanceId.equals(this.instanceId))return;
        // A user close resets the state to NULL and reports false, whereas dismissAd reports true.
        state = NULL;
        listener.onClosed(placementId, false);
    }

    @Override
    public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
        if(!instanceId.equals(this.instanceId))return;
       // Unlike a load failure, the error is passed on but is not stored in errorCode or
       // errorMessage, and the state is not changed.
       listener.onShowFailed(placementId, ironSourceError.getErrorCode() + "", ironSourceError.getErrorMessage());
    }

    @Override
    public void onInterstitialAdClicked(String instanceId) {
        if(!instanceId.equals(this.instanceId))return;
        listener.onClicked(placementId);
    }
}
