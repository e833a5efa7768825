/*
 * Coordinates RTB and waterfall ads behind one singleton. configure stores the app settings, and
 * start registers two listeners before calling initAdapters. On builder success, the first
 * listener loads config, initializes WaterfallManager, indexes every waterfall layer and gives
 * RTBManager its placement ids, then signals onSdkInitialized. The second listener routes
 * waterfall events to WaterfallManager and RTBManager's waterfall layer record, and RTB events to
 * RTBManager. Reward and close events are forwarded to the app listener tagged with the last shown
 * placement. Ready, show and status calls prefer RTB whenever RTBManager reports that type ready,
 * and initDelayed repeats the config load after a pause.
 */
package com.belralix.ads.mixed;

import android.app.Activity;
import android.util.Log;

import com.belralix.ads.base.BaseConfig;
import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;
import com.belralix.ads.mixed.listener.MixedListener;
import com.belralix.ads.rtb.RTBManager;
import com.belralix.ads.waterfall.WaterfallManager;
import com.belralix.ads.waterfall.base.Config;
import com.belralix.ads.waterfall.base.Layer;
import com.belralix.ads.waterfall.base.Partition;
import com.belralix.ads.waterfall.listener.ConfigListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SphinxAdsMixed {

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    public static volatile SphinxAdsMixed instance;
    public Activity activity;
    public String appId;
    public String appSecret;
    public String appVersion;
    public boolean offline;
    public boolean trackingEnabled;
    public MixedListener listener;
    /**
     * Set by showInterstitial and showRewarded and read by the reward and close callbacks, so
     * every callback reports the placement of the most recent show call.
     */
    public String placement;
    /**
     * Keys look like adapter:type:WATERFALL:partitionIndex:layerIndex. The map stays null until a
     * config load builds it, and each reload replaces it.
     */
    public Map<String, Layer.Info> layerInfoMap;
    
    /**
     * Only the first caller to pass both null checks creates the instance, and every later call
     * returns that same object.
     */
    public static SphinxAdsMixed getInstance(){
        if (instance == null){
            synchronized (SphinxAdsMixed.class){
                if (instance == null){
                    instance = new SphinxAdsMixed();
                }
            }
        }
        return instance;
    }

    /**
     * start and initDelayed both read the values stored here, so this must run first. Returns this
     * for chaining.
     */
    public SphinxAdsMixed configure(Activity activity, String appId, String appSecret, String appVersion, boolean offline, boolean trackingEnabled) {
        this.activity = activity;
        this.appId = appId;
        this.appSecret = appSecret;
        this.appVersion = appVersion;
        this.offline = offline;
        this.trackingEnabled = trackingEnabled;
        SphinxAdsBase.getInstance().init(activity, this.appId);
        return this;
    }


    /**
     * The listener may be null; every use below checks for null first.
     */
    public SphinxAdsMixed setListener(MixedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Order matters: tracking setup, then both listeners, then initAdapters last.
     */
    public void start() {
        // Without configure there is no activity, so start does nothing and registers no
        // listeners.
        if (activity == null) {
            return;
        }

        // The flag gates only SAdjust init; setVersionConfig and trackUserActive below run either
        // way.
        if (trackingEnabled) {
            SAdjust.getInstance().init(activity, SphinxAdsBase.getInstance().isDebugEnabled());
        }
        // The A/B test group id is sent as "null" until config loads. The config callback then resends
        // it with the real abTestGroupId.
        SAdjust.getInstance().setVersionConfig(appVersion, "null", SphinxAdsBase.getInstance().isDebugEnabled());
        SAdjust.getInstance().trackUserActive();

        Log.d("SPXMixed", "build start");
        SphinxAdsBase.getInstance().setBuilderListener(new BuilderListener() {
            @Override
            public void onSuccess() {

                Log.d("SPXMixed", "config init");
                // Uses the offline flag and offline JSON from configure. Only onConfigLoaded is
                // handled, so a failed config load never reaches onSdkInitialized.
                Config.getInstance().requestV4OrderConfig(activity, appId, appSecret, BaseConfig.getOfflineJson(), offline, new ConfigListener() {
                    @Override
                    public void onConfigLoaded() {
                        Log.d("SPXMixed","config success");
                        // Falls back to the literal string "null" when no version config exists,
                        // matching the placeholder sent earlier.
                        String abTestGroupId = Config.getInstance().getVersionConfig() != null?
                            Config.getInstance().getVersionConfig().abTestGroupId:"null";
                        SAdjust.getInstance().setVersionConfig(appVersion, abTestGroupId, SphinxAdsBase.getInstance().isDebugEnabled());

                        // Runs before getPartitions, since the partitions are read from the
                        // initialized manager.
                        WaterfallManager.getInstance().init(activity, appVersion);
                        // Index every waterfall layer by adapter, type, partition and layer
                        layerInfoMap = new HashMap<>();
                        // These type strings equal Constants.AD_TYPE_REWARDED_VIDEO and
                        // AD_TYPE_INTERSTITIAL.
                        List<Partition> rewardedPartitions = WaterfallManager.getInstance().getPartitions("REWARDED_VIDEO");
                        List<Partition> intersPartitions = WaterfallManager.getInstance().getPartitions("INTERSTITIAL");
                        for (int i = 0; i < rewardedPartitions.size(); ++i) {
                            List<Layer> layers = rewardedPartitions.get(i).getLayers();
                            for (int j = 0; j < layers.size(); ++j) {
                                Layer.Info info = layers.get(j).getInfo();
                                // Example: adapter applovin, type REWARDED_VIDEO, partitionIndex
                                // 0, layerIndex 2 gives "applovin:REWARDED_VIDEO:WATERFALL:0:2". A
                                // later layer with the same key replaces the earlier one.
                                String key = info.adapter + ":" + info.type + ":" + "WATERFALL" + ":" + info.partitionIndex + ":" + info.layerIndex;
                                layerInfoMap.put(key, info);
                            }
                        }
                        for (int i = 0; i < intersPartitions.size(); ++i) {
                            List<Layer> layers = intersPartitions.get(i).getLayers();
                            for (int j = 0; j < layers.size(); ++j) {
                                Layer.Info info = layers.get(j).getInfo();
                                String key = info.adapter + ":" + info.type + ":" + "WATERFALL" + ":" + info.partitionIndex + ":" + info.layerIndex;
                                layerInfoMap.put(key, info);
                            }
                        }

                        // A null list skips RTB setup of placement ids, but initialize still runs.
                        List<Config.AdRTBConfig> configs = Config.getInstance().getRtbConfigs();
                        if (configs != null) {
                            for(int i = 0;i < configs.size(); ++i) {
                                Config.AdRTBConfig conf = configs.get(i);
                                RTBManager.getInstance().setAdapterPlacementId(conf.networkId, conf.rewardedVideoPlacementId, conf.interstitialPlacementId);
                            }
                        }
                        // Runs after every network's rewarded and interstitial placement ids are
                        // set.
                        RTBManager.getInstance().initialize(activity);

                        Log.d("SPXMixed", "build success");
                        // Fires only after both managers are set up; with no listener the build
                        // still completes silently.
                        if (listener != null) {
                            Log.d("SPXMixed", "build onSdkInitialized");
                            listener.onSdkInitialized();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String error) {
            }
        });
        // Events are matched to the waterfall or to RTB by the callback called, not by the
        // arguments.
        SphinxAdsBase.getInstance().setManagerListener(new ManagerListener() {
            @Override
            public void onWaterfallRewarded(String network, String adType, String placementId, int partitionIndex, int layerIndex) {
                // The reported placement is the one from the last show call, not from the adapter.
                if (listener != null) {
                    listener.onRewarded(placement, network, adType, placementId);
                }
                // Rewarded callbacks carrying partition and layer go to the waterfall. The shorter
                // onRtbRewarded below goes to RTB.
                WaterfallManager.getInstance().onAdRewarded(network, adType, partitionIndex, layerIndex);
            }

            @Override
            public void onRtbLoadFailed(String network, String adType, String placementId) {
                // RTB load failures reach only RTBManager; the app listener is not told.
                RTBManager.getInstance().onAdFailed(network, adType);
            }

            @Override
            public void onWaterfallClosed(String network, String adType, String placementId, int partitionIndex, int layerIndex, boolean dismissed) {
                if (listener != null) {
                    listener.onClosed(placement, network, adType, placementId, dismissed);
                }
                // This close is routed to the waterfall. onRtbClosed below routes to RTB instead.
                WaterfallManager.getInstance().onAdClosed(network, adType, partitionIndex, layerIndex, dismissed);
            }

            @Override
            public void onRtbShowStarted(String network, String adType, String placementId) {
            }

            @Override
            public void onWaterfallShowStarted(String network, String adType, String placementId, int partitionIndex, int layerIndex) {
                // The lookup uses network, adType, partitionIndex and layerIndex from the
                // callback arguments.
                String key = network + ":" + adType + ":WATERFALL:" + partitionIndex + ":" + layerIndex;
                // The map is filled by the config callback, so this lookup relies on that callback
                // having run.
                Layer.Info info = layerInfoMap.get(key);
                // A waterfall show start sets the RTB waterfall layer with the ready flag false.
                // onWaterfallLoaded sets it again with true.
                RTBManager.getInstance().setWaterfallLayer(info.type, info.adapter, info.placementId, info.partitionNumber, info.layerNumber, info.cpm, false);
            }

            @Override
            public void onWaterfallLoaded(String network, String adType, String placementId, int partitionIndex, int layerIndex) {
                // Same key format as the map build, with network standing in for info.adapter and
                // adType for info.type.
                String key = network + ":" + adType + ":WATERFALL:" + partitionIndex + ":" + layerIndex;
                Layer.Info info = layerInfoMap.get(key);
                // true marks this layer as loaded in RTBManager's view of the waterfall.
                RTBManager.getInstance().setWaterfallLayer(info.type, info.adapter, info.placementId, info.partitionNumber, info.layerNumber, info.cpm, true);
            }

            @Override
            public void onRtbLoaded(String network, String adType, String placementId) {
                // Only RTBManager learns of an RTB load; the app listener gets no callback.
                RTBManager.getInstance().onAdReady(network, adType);
            }

            @Override
            public void onRtbClosed(String network, String adType, String placementId, boolean dismissed) {
                if (listener != null) {
                    listener.onClosed(placement, network, adType, placementId, dismissed);
                }

                // The app listener is told before RTBManager handles the close.
                RTBManager.getInstance().onAdClosed(network, adType, dismissed);

            }

            @Override
            public void onRtbRewarded(String network, String adType, String placementId) {
                if (listener != null) {
                    listener.onRewarded(placement, network, adType, placementId);
                }
                // The app listener hears of the reward first, then RTBManager.
                RTBManager.getInstance().onAdRewarded(network, adType);
            }

            @Override
            public void onWaterfallLoadFailed(String network, String adType, String placementId, int partitionIndex, int layerIndex) {

            }
        });
        // Called after both listeners are set, so the builder and manager callbacks are registered
        // by then.
        SphinxAdsBase.getInstance().initAdapters();
    }

    /**
     * When RTBManager reports an interstitial ready, the answer comes from checkInterstitialReady
     * and the waterfall is never asked.
     */
    public boolean isInterstitialReady() {
        if (RTBManager.getInstance().isInterstitialReady()) {
            return RTBManager.getInstance().checkInterstitialReady();
        } else {
            return WaterfallManager.getInstance().isInterstitialReady();
        }
    }

    /**
     * placement is stored before showing so callbacks raised by the show carry it.
     */
    public void showInterstitial(String placement) {
        this.placement = placement;
        // Uses the same RTB-first test as isInterstitialReady, so the source that reported ready
        // is the one shown.
        if (RTBManager.getInstance().isInterstitialReady()) {
            RTBManager.getInstance().showInterstitial(placement);
        } else {
            WaterfallManager.getInstance().showInterstitial(placement);
        }
    }

    /**
     * Same RTB-first choice as isInterstitialReady, applied to rewarded video.
     */
    public boolean canShowRewarded() {
        if (RTBManager.getInstance().isRewardedReady()) {
            return RTBManager.getInstance().checkRewardedReady();
        } else {
            return WaterfallManager.getInstance().isRewardedVideoReady();
        }
    }

    /**
     * The waterfall path gets the app listener directly; the RTB path reports through the manager
     * callbacks.
     */
    public void showRewarded(String placement){
        this.placement = placement;
        if (RTBManager.getInstance().isRewardedReady()) {
            RTBManager.getInstance().showRewardedVideo(placement);
        } else {
            WaterfallManager.getInstance().showRewardedVideoMixed(placement, listener);
        }
    }

    /**
     * Requests a waterfall interstitial for the placement; RTB is not involved.
     */
    public void preloadWaterfall(String placement) {
        WaterfallManager.getInstance().requestInterstitial(placement);
    }

    /**
     * Requests a waterfall rewarded video for the placement; nothing is closed here.
     */
    public void closeWaterfall(String placement) {
        WaterfallManager.getInstance().requestRewardedVideo(placement);
    }

    /**
     * Returns WaterfallManager.isVersionValid, whatever the method name suggests.
     */
    public boolean isWaterfallRewardedReady() {
        return WaterfallManager.getInstance().isVersionValid();
    }

    public boolean isWaterfallInitialized() {
        return WaterfallManager.getInstance().isSdkInitialized();
    }

    /**
     * Returns WaterfallManager.needsRestart.
     */
    public boolean isWaterfallRunning() {
        return WaterfallManager.getInstance().needsRestart();
    }

    /**
     * Returns WaterfallManager's server URL.
     */
    public String getWaterfallKey() {
        return WaterfallManager.getInstance().getServerUrl();
    }

    /**
     * Returns WaterfallManager's fallback URL.
     */
    public String getWaterfallName() {
        return WaterfallManager.getInstance().getFallbackUrl();
    }

    /**
     * Returns WaterfallManager's backup URL.
     */
    public String getWaterfallPlacement() {
        return WaterfallManager.getInstance().getBackupUrl();
    }

    /**
     * Returns WaterfallManager's test URL.
     */
    public String getWaterfallUser() {
        return WaterfallManager.getInstance().getTestUrl();
    }

    /**
     * Returns a status string, not a plain id, from RTB when it reports rewarded ready, otherwise
     * the waterfall's status JSON.
     */
    public String getRewardedAdId() {
        if (RTBManager.getInstance().isRewardedReady()) {
            return RTBManager.getInstance().getAdStatus("REWARDED_VIDEO");
        } else {
            return WaterfallManager.getInstance().getAdStatusJson("REWARDED_VIDEO");
        }
    }

    /**
     * Same RTB-first choice as getRewardedAdId, for interstitials.
     */
    public String getInterstitialAdId() {
        if (RTBManager.getInstance().isInterstitialReady()) {
            return RTBManager.getInstance().getAdStatus("INTERSTITIAL");
        } else {
            return WaterfallManager.getInstance().getAdStatusJson("INTERSTITIAL");
        }
    }

    /**
     * The user id goes straight to SphinxAdsBase.setAdapterOption. Returns this for chaining.
     */
    public SphinxAdsMixed setUserId(String userId) {
        SphinxAdsBase.getInstance().setAdapterOption(userId);
        return this;
    }

    /**
     * Stops the running waterfalls and reloads the configuration after a delay.
     */
    public void initDelayed() {
        // Stops the waterfalls at once on the calling thread; everything else waits for the timer.
        WaterfallManager.getInstance().stopWaterfalls();
        // One-shot timer; the task cancels it on its first run.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the calling thread, and ends it. Reset and
                // release happen before the new config is fetched.
                timer.cancel();
                // Clears waterfall and RTB state so the reload below starts from nothing.
                WaterfallManager.getInstance().reset();
                RTBManager.getInstance().release();
                // Same config request and settings as start, reusing the stored credentials and
                // offline flag.
                Config.getInstance().requestV4OrderConfig(activity, appId, appSecret, BaseConfig.getOfflineJson(), offline, new ConfigListener() {
                    @Override
                    public void onConfigLoaded() {
                        Log.d("SPXMixed", "config success");
                        String abTestGroupId = Config.getInstance().getVersionConfig() != null ? Config.getInstance().getVersionConfig().abTestGroupId : "null";
                        SAdjust.getInstance().setVersionConfig(appVersion, abTestGroupId, SphinxAdsBase.getInstance().isDebugEnabled());
                        // On reload, loadWaterfalls is used instead of init, so the activity and
                        // appVersion set in start stay in effect.
                        WaterfallManager.getInstance().loadWaterfalls();
                        // A new map replaces the old one; callbacks arriving before this point
                        // still read the old map.
                        layerInfoMap = new HashMap<>();
                        List<Partition> rewardedPartitions = WaterfallManager.getInstance().getPartitions("REWARDED_VIDEO");
                        List<Partition> intersPartitions = WaterfallManager.getInstance().getPartitions("INTERSTITIAL");
                        for (int i = 0; i < rewardedPartitions.size(); ++i) {
                            List<Layer> layers = rewardedPartitions.get(i).getLayers();
                            for (int j = 0; j < layers.size(); ++j) {
                                Layer.Info info = layers.get(j).getInfo();
                                String key = info.adapter + ":" + info.type + ":" + "WATERFALL" + ":" + info.partitionIndex + ":" + info.layerIndex;
                                layerInfoMap.put(key, info);
                            }
                        }
                        for (int i = 0; i < intersPartitions.size(); ++i) {
                            List<Layer> layers = intersPartitions.get(i).getLayers();
                            for (int j = 0; j < layers.size(); ++j) {
                                Layer.Info info = layers.get(j).getInfo();
                                String key = info.adapter + ":" + info.type + ":" + "WATERFALL" + ":" + info.partitionIndex + ":" + info.layerIndex;
                                layerInfoMap.put(key, info);
                            }
                        }

                        List<Config.AdRTBConfig> configs = Config.getInstance().getRtbConfigs();
                        if (configs != null) {
                            for (int i = 0; i < configs.size(); ++i) {
                                Config.AdRTBConfig conf = configs.get(i);
                                RTBManager.getInstance().setAdapterPlacementId(conf.networkId, conf.rewardedVideoPlacementId, conf.interstitialPlacementId);
                            }
                        }
                        // On reload, setupControllers is called in place of initialize, after the
                        // new placement ids are set.
                        RTBManager.getInstance().setupControllers();

                        Log.d("SPXMixed", "build success");
                        if (listener != null) {
                            Log.d("SPXMixed", "build onSdkInitialized");
                            // The app listener is told again after each reload, so
                            // onSdkInitialized can fire more than once.
                            listener.onSdkInitialized();
                        }
                    }
                });
            }
        };
        // Runs the reload task once, 3000 ms after this call.
        timer.schedule(task, 3000);
    }
}
