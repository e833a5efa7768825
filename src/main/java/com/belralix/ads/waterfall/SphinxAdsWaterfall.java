/*
 * Gives the app one entry point to the ad waterfall. init stores the activity, credentials and
 * flags and starts SphinxAdsBase; start then wires the builder and manager listeners and
 * initializes the adapters. When the builder succeeds, the country order config is loaded,
 * WaterfallManager builds both waterfalls, and the app listener hears onSdkInitialized. Most other
 * methods forward to the WaterfallManager singleton, and close and reward events flow back to both
 * the app listener and the manager. init must run before start, which does nothing while no
 * activity is stored.
 */
package com.belralix.ads.waterfall;

import android.app.Activity;

import com.belralix.ads.base.BaseConfig;
import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;
import com.belralix.ads.waterfall.base.Config;
import com.belralix.ads.waterfall.listener.ConfigListener;
import com.belralix.ads.waterfall.listener.WaterfallListener;

import java.util.Timer;
import java.util.TimerTask;

public class SphinxAdsWaterfall {
    public static volatile SphinxAdsWaterfall instance;

    public Activity activity;
    public String appId;
    public String appSecret;
    public boolean offline;
    public boolean adjustEnabled;
    public String appVersion;
    public WaterfallListener listener;
    public String placement;

    /**
     * Double-checked locking on the volatile field creates one shared instance lazily.
     */
    public static SphinxAdsWaterfall getInstance() {
        if (instance == null) {
            synchronized (SphinxAdsWaterfall.class) {
                if (instance == null) {
                    instance = new SphinxAdsWaterfall();
                }
            }
        }
        return instance;
    }

    /**
     * Returns this so setListener and setAppKey calls can be chained after it.
     */
    public SphinxAdsWaterfall init(Activity activity, String appId, String appSecret, String appVersion, boolean offline, boolean adjustEnabled) {
        this.activity = activity;
        this.appId = appId;
        this.appSecret = appSecret;
        this.appVersion = appVersion;
        this.offline = offline;
        this.adjustEnabled = adjustEnabled;

        SphinxAdsBase.getInstance().init(this.activity, this.appId);

        return this;
    }

    public boolean needsRestart() {
        return WaterfallManager.getInstance().needsRestart();
    }

    public boolean isVersionValid() {
        return WaterfallManager.getInstance().isVersionValid();
    }

    public String getServerUrl() {
        return WaterfallManager.getInstance().getServerUrl();
    }

    public String getFallbackUrl() {
        return WaterfallManager.getInstance().getFallbackUrl();
    }

    public String getBackupUrl() {
        return WaterfallManager.getInstance().getBackupUrl();
    }

    public String getTestUrl() {
        return WaterfallManager.getInstance().getTestUrl();
    }

    /**
     * Only asks WaterfallManager to refresh the interstitial waterfall and track a request for the
     * placement; nothing is shown.
     */
    public void setInterstitialPlacement(String placement) {
        WaterfallManager.getInstance().requestInterstitial(placement);
    }

    /**
     * Stores the placement that later close and reward callbacks report, then shows an
     * interstitial only if that waterfall has finished loading.
     */
    public void setPlacement(String placement) {
        this.placement = placement;
        WaterfallManager.getInstance().showInterstitial(placement);
    }

    /**
     * Forwards to requestRewardedVideo, which refreshes the rewarded waterfall, plus the
     * interstitial one when interstitial supplement is on, and shows nothing.
     */
    public void showInterstitial(String placement) {
        WaterfallManager.getInstance().requestRewardedVideo(placement);
    }

    /**
     * Stores the placement, then shows a rewarded ad, or an interstitial in its place when
     * supplement is on; in that case the listener's onRewarded fires at once.
     */
    public void showRewardedVideo(String placement) {
        this.placement = placement;
        WaterfallManager.getInstance().showRewardedVideo(placement, listener);
    }

    public SphinxAdsWaterfall setAppKey(String adapterName) {
        SphinxAdsBase.getInstance().setAdapterOption(adapterName);
        return this;
    }

    public SphinxAdsWaterfall setListener(WaterfallListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns the manager's JSON status for the interstitial waterfall, not a bare ID.
     */
    public String getInterstitialAdId() {
        return WaterfallManager.getInstance().getAdStatusJson("INTERSTITIAL");
    }

    public String getRewardedVideoAdId() {
        return WaterfallManager.getInstance().getAdStatusJson("REWARDED_VIDEO");
    }

    public boolean isSdkInitialized() {
        return WaterfallManager.getInstance().isSdkInitialized();
    }

    public boolean isInterstitialReady() {
        return WaterfallManager.getInstance().isInterstitialReady();
    }

    public boolean isRewardedVideoReady() {
        return WaterfallManager.getInstance().isRewardedVideoReady();
    }

    /**
     * Stops both waterfalls at once. Three seconds later it resets them, reloads the country
     * config and rebuilds the waterfalls. The task runs on a new Timer's own background thread,
     * which ends with the task.
     */
    public void initWithDelay() {
        WaterfallManager.getInstance().stopWaterfalls();

        final Timer timer = new Timer();
        TimerTask delayRunTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // reset expects both waterfalls to exist, so this needs an earlier successful
                // loadWaterfalls.
                WaterfallManager.getInstance().reset();

                // After reset, initialized stays false until this config load calls
                // loadWaterfalls.
                Config.getInstance().requestCountryOrderConfig(getActivity(), getAppId(), getAppSecret(), BaseConfig.getOfflineJson(), isOffline(), new ConfigListener(){
                    @Override
                    public void onConfigLoaded() {
                        WaterfallManager.getInstance().loadWaterfalls();
                    }
                });
            }
        };
        timer.schedule(delayRunTask, 3000);
    }

    /**
     * Does nothing until init has stored an activity.
     */
    public void start() {
        if (activity == null) {
            return;
        }

        // SAdjust is only initialized when the flag is on, but the version config and user-active
        // tracking below run in either case.
        if (adjustEnabled) {
            SAdjust.getInstance().init(activity, SphinxAdsBase.getInstance().isDebugEnabled());
        }

        SAdjust.getInstance().setVersionConfig(appVersion, "null", SphinxAdsBase.getInstance().isDebugEnabled());
        SAdjust.getInstance().trackUserActive();

        // On success the country order config is fetched, and only its load callback builds the
        // waterfalls and tells the app listener the SDK is ready.
        SphinxAdsBase.getInstance().setBuilderListener(new BuilderListener() {
            @Override
            public void onSuccess() {
                Config.getInstance().requestCountryOrderConfig(getActivity(), getAppId(), getAppSecret(), BaseConfig.getOfflineJson(), isOffline(), new ConfigListener(){
                    @Override
                    public void onConfigLoaded() {
                        // The app version becomes WaterfallManager.version, which isVersionValid
                        // splits on dots.
                        WaterfallManager.getInstance().init(getActivity(), getAppVersion());

                        if (getListener() != null) getListener().onSdkInitialized();
                    }
                });
            }

            // A builder failure is not passed on, so the app listener gets no onSdkInitialized in
            // that case.
            @Override
            public void onFailure(String error) {

            }
        });
        // Of these callbacks, only waterfall closed and waterfall rewarded act; the rest have
        // empty bodies.
        SphinxAdsBase.getInstance().setManagerListener(new ManagerListener() {
            @Override
            public void onWaterfallShowStarted(String networkName, String type, String placementId, int partitionIndex, int layerIndex) {

            }

            @Override
            public void onRtbShowStarted(String networkName, String type, String placementId) {

            }

            @Override
            public void onRtbLoadFailed(String networkName, String type, String placementId) {

            }

            @Override
            public void onWaterfallLoadFailed(String networkName, String type, String placementId, int partitionIndex, int layerIndex) {

            }

            @Override
            public void onWaterfallClosed(String networkName, String type, String placementId, int partitionIndex, int layerIndex, boolean dismissed) {
                // Reports the placement last stored by setPlacement or showRewardedVideo, then
                // lets the manager update the partition by its indexes.
                if (getListener() != null)
                    getListener().onClosed(getPlacement(), networkName, type, placementId, dismissed);

                WaterfallManager.getInstance().onAdClosed(networkName, type, partitionIndex, layerIndex, dismissed);
            }

            @Override
            public void onWaterfallLoaded(String networkName, String type, String placementId, int partitionIndex, int layerIndex) {

            }

            @Override
            public void onWaterfallRewarded(String networkName, String type, String placementId, int partitionIndex, int layerIndex) {
                // Same order as for close: the app listener first, then the manager's partition at
                // partitionIndex and layerIndex.
                if (getListener() != null)
                    getListener().onRewarded(getPlacement(), networkName, type, placementId);

                WaterfallManager.getInstance().onAdRewarded(networkName, type, partitionIndex, layerIndex);
            }

            @Override
            public void onRtbClosed(String networkName, String type, String placementId, boolean dismissed) {

            }

            @Override
            public void onRtbLoaded(String networkName, String type, String placementId) {

            }

            @Override
            public void onRtbRewarded(String networkName, String type, String placementId) {

            }
        });

        // Runs after both listeners are registered, so they are in place before adapter setup
        // starts.
        SphinxAdsBase.getInstance().initAdapters();
    }

    /**
     * These private getters read the fields when a callback runs, so the anonymous listeners see
     * the latest values rather than those at registration.
     */
    private Activity getActivity() {
        return activity;
    }

    private String getAppId() {
        return appId;
    }

    private String getAppSecret() {
        return appSecret;
    }

    private boolean isOffline() {
        return offline;
    }

    private String getAppVersion() {
        return appVersion;
    }

    private WaterfallListener getListener() {
        return listener;
    }

    private String getPlacement() {
        return placement;
    }

}
