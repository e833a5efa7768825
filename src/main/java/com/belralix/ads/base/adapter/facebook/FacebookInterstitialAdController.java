package com.belralix.ads.base.adapter.facebook;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

/**
 * This class gives the control of Facebook's interstitial(Google call Full Screen) API to the interface adapter
 * 1. Give this class it's placementId by calling loadAd
 * 2. call the showAdAsync and it will show(Don't call it before loading is not success)
 * 3. call isLoading and isReady also isFailed to know the state at each point
 * 4. You can call isShowing to know whether it is successfully visited or not
 * 5. when we lose our interest call dismissAd; when the ad is dismissed on its own the listener is notified automatically
 */
public class FacebookInterstitialAdController implements InterstitialAdListener , AdapterController {
    /**
     * The activity is used only to post work onto the UI thread; the SDK ad is built with the
     * application context below.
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
     * Always one of the five strings above. The constructor sets NULL, so it is never null and the
     * equals checks below cannot throw.
     */
    public String state;

    public ControllerListener listener;

    @Nullable
    public InterstitialAd ad;
    public FacebookInterstitialAdController(String placementId, Activity activity, ControllerListener listener) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.listener = listener;
        state = NULL;

        this.placementId = placementId;

    }

    @Override
    public void loadAdAsync(final String slotId) {
        // Clears the last failure so that getErrorCode and getErrorMessage describe only this
        // attempt.
        errorCode = null;
        errorMessage = null;
        // Set before the UI-thread post, so isLoading is already true when this method returns,
        // even before the SDK has started loading.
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
                // The placementId parameter shadows the field, so the bid load uses the id passed
                // here and not the one given to the constructor.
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
     * an ad closed by the user is reported with false from onInterstitialDismissed
     */
    @Override
    public void dismissAd() {
        // Only a showing ad is closed. A second call, or a call after the user closed the ad,
        // notifies nothing. Only the state and the listener are touched here.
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
     * With no loaded ad this does nothing. The state stays as it was and the listener is not
     * called.
     */
    public final void showAdIfLoaded() {
        if (ad != null && ad.isAdLoaded()) {
            ad.show();
            // SHOW is set as soon as show() returns, not when the SDK reports the ad as displayed.
            state = SHOW;
        }
    }

    public boolean isShowing() {
        return state.equals(SHOW);
    }

    public final void load(String placementId) {
        // Each load replaces the previous ad. The old one is destroyed first, so only one SDK ad
        // is held at a time.
        if (ad != null) {
            ad.destroy();
            ad = null;
        }

        ad = new InterstitialAd(
                context,
                placementId);

        // This controller is the ad listener, so the SDK callbacks below drive the state.
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = ad.buildLoadAdConfig()
                .withAdListener(this)
                .build();

        ad.loadAd(loadAdConfig);
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Same steps as load, but the bid payload is passed with the load config.
     */
    public final void loadWithBid(String placementId, String payload) {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }


        ad = new InterstitialAd(
                context,
                placementId);

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = ad.buildLoadAdConfig()
                .withAdListener(this)
                .withBid(payload)
                .build();

        ad.loadAd(loadAdConfig);
    }



    /**
     * The Ad parameter shadows the field. Callbacks are not matched against the current ad object.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {
        listener.onOpened(placementId);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // A close by the user returns the state to NULL and reports false; dismissAd reports true
        // instead.
        state = NULL;
        listener.onClosed(placementId, false);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        state = FAILED;
        // The numeric code is stored as text; for example, 1001 becomes "1001".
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
}
