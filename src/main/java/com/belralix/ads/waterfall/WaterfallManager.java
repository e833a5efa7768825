/*
 * Owns one rewarded-video waterfall and one interstitial waterfall built from the global config,
 * and answers readiness, show, request and status calls for both. init registers activity
 * lifecycle callbacks and calls loadWaterfalls. Pause and resume of the stored activity feed
 * setPaused, which sets restartRequired after a long enough pause. When interstitial supplement is
 * on, rewarded requests, readiness checks, shows and status fall back to the interstitial
 * waterfall. Most public methods read config or the waterfall fields directly, so they expect
 * loadWaterfalls to have run.
 */
package com.belralix.ads.waterfall;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belralix.ads.base.SAdjust;
import com.belralix.ads.mixed.listener.MixedListener;
import com.belralix.ads.waterfall.base.Config;
import com.belralix.ads.waterfall.base.Layer;
import com.belralix.ads.waterfall.base.Partition;
import com.belralix.ads.waterfall.base.Waterfall;
import com.belralix.ads.waterfall.listener.WaterfallListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterfallManager {
    private static final String TAG = "SPXWaterfall Manager";

    /**
     * Created lazily by getInstance; every caller shares this one manager.
     */
    public static WaterfallManager instance;

    public Activity activity;
    /**
     * Needs at least three numeric parts for isVersionValid to compare it; a non-numeric part
     * makes Integer.parseInt throw.
     */
    public String version;
    public boolean initialized;
    public boolean restartRequired;

    public Config.GlobalConfig config;
    public Waterfall rewardedWaterfall;
    public Waterfall interstitialWaterfall;

    /**
     * Wall-clock time in ms of the last pause; it stays 0 until the first pause.
     */
    public long pausedTime = 0;

    public static WaterfallManager getInstance() {
        if (instance == null) {
            synchronized (WaterfallManager.class) {
                if (instance == null) {
                    instance = new WaterfallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false at once when forceUpdate is off. Otherwise it returns true only if the app
     * version lies in the half-open range from minVersion up to, but not including, maxVersion.
     */
    public boolean isVersionValid() {
        if (!config.forceUpdate) {
            return false;
        }

        String minVersion = config.minVersion;
        String maxVersion = config.maxVersion;
        String currVersion = version;

        String[] lows = minVersion.split("[.]");
        String[] highs = maxVersion.split("[.]");
        String[] currs = currVersion.split("[.]");
        // Only the first three parts of each string are compared; extra parts are ignored, and
        // fewer than three return false.
        if (currs.length < 3 || highs.length < 3 || lows.length < 3) {
            return false;
        }

        int maxDigits = 0;
        for (int i = 0; i < 3; i++) {
            if (lows[i].length() > maxDigits) {
                maxDigits = lows[i].length();
            }
            if (highs[i].length() > maxDigits) {
                maxDigits = highs[i].length();
            }
            if (currs[i].length() > maxDigits) {
                maxDigits = currs[i].length();
            }
        }

        // Each part becomes a digit group one digit wider than the longest part, so groups cannot
        // carry into each other. Example: min 1.2.0, max 1.10.3 and app 1.9.5 give maxDigits 2 and
        // base 1000, so low is 1002000, high 1010003 and curr 1009005, and the check passes.
        long base = (long) Math.pow(10, maxDigits + 1);
        long low = 0, high = 0, curr = 0;
        for (int i = 0; i < 3; i++) {
            int lowNum = Integer.parseInt(lows[i]);
            int highNum = Integer.parseInt(highs[i]);
            int currNum = Integer.parseInt(currs[i]);

            long weight = (long) Math.pow(base, (2 - i));

            low += (lowNum * weight);
            high += (highNum * weight);
            curr += (currNum * weight);
        }

        Log.d(TAG, "checkUpdate min:" + low + " max:" + high + " client:" + curr);
        // An app version equal to maxVersion fails the check.
        if (curr >= low && curr < high) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Expects both waterfalls to exist. It destroys them and clears initialized, so setPaused
     * ignores events until loadWaterfalls runs again.
     */
    public void reset() {
        restartRequired = false;

        initialized = false;
        rewardedWaterfall.destroy();
        interstitialWaterfall.destroy();
        rewardedWaterfall = null;
        interstitialWaterfall = null;
    }

    /**
     * The four URL getters return the global config's custom parameters 1 to 4 as they are.
     */
    public String getServerUrl() {
        return config.customParameter1;
    }

    public String getFallbackUrl() {
        return config.customParameter2;
    }

    public String getBackupUrl() {
        return config.customParameter3;
    }

    public String getTestUrl() {
        return config.customParameter4;
    }

    /**
     * Re-reads the global config first, so a config loaded since the last call is what both
     * waterfalls and later checks use. The rewarded waterfall uses the video configs and the
     * interstitial one the image configs.
     */
    public void loadWaterfalls() {
        config = Config.getInstance().getGlobalConfig();

        rewardedWaterfall = new Waterfall(activity, "REWARDED_VIDEO", config.forceWake, config.consecutiveFail, config.sleepTime, config.sleepCoefficient, Config.getInstance().getVideoConfigs());

        interstitialWaterfall = new Waterfall(activity, "INTERSTITIAL", config.forceWake, config.consecutiveFail, config.sleepTime, config.sleepCoefficient, Config.getInstance().getImageConfigs());

        rewardedWaterfall.startAll();
        interstitialWaterfall.startAll();

        // Set only after both waterfalls were built and started.
        initialized = true;
    }

    public boolean isSdkInitialized() {
        return initialized;
    }

    /**
     * Ready means the interstitial waterfall has finished. The check is tracked with the best
     * layer's adapter and placement, or with "null" strings when there is no best layer.
     */
    public boolean isInterstitialReady() {
        boolean ready = interstitialWaterfall.hasFinished();

        String networkName = "null";
        String placementId = "null";
        Layer.Info info = interstitialWaterfall.getBestInfo();
        if (info != null) {
            networkName = info.adapter;
            placementId = info.placementId;
        }

        SAdjust.getInstance().trackAdCheckReady("INTERSTITIAL", networkName, placementId, ready);

        return ready;
    }

    public boolean isRewardedVideoReady() {
        boolean rewardedVideoReady = rewardedWaterfall.hasFinished();

        boolean interstitialReady = false;
        // The interstitial waterfall is only consulted when no rewarded ad is ready and supplement
        // is on; if it is ready, the tracked type and layer switch to interstitial.
        if (!rewardedVideoReady && config.interstitialSupplement) {
            interstitialReady = interstitialWaterfall.hasFinished();
        }

        String type = "REWARDED_VIDEO";
        Layer.Info info = rewardedWaterfall.getBestInfo();
        if (interstitialReady) {
            type = "INTERSTITIAL";
            info = interstitialWaterfall.getBestInfo();
        }

        String networkName = "null";
        String placementId = "null";
        if (info != null) {
            networkName = info.adapter;
            placementId = info.placementId;
        }
        SAdjust.getInstance().trackAdCheckReady(type, networkName, placementId, rewardedVideoReady || interstitialReady);

        return rewardedVideoReady || interstitialReady;
    }

    /**
     * Clears restartRequired and stops both waterfalls without destroying them.
     */
    public void stopWaterfalls() {
        restartRequired = false;

        rewardedWaterfall.stopAll();
        interstitialWaterfall.stopAll();
    }

    /**
     * Ignored until initialized. pausedTime 0 means no pause has been recorded, and
     * restartAfterHours 0 turns the check off.
     */
    public final void setPaused(boolean paused) {
        if (!initialized) {
            return;
        }

        if (paused) {
            pausedTime = System.currentTimeMillis();
            // A new pause clears any restart flag left from before.
            restartRequired = false;

            Log.d(TAG, "onPause:" + paused + " Time:" + pausedTime);
        } else {
            long nowTime = System.currentTimeMillis();
            long deltaTime = nowTime - pausedTime;

            if (pausedTime != 0 && config.restartAfterHours != 0) {
                // Integer division floors to whole hours: a pause of 3 h 59 min counts as 3, so
                // with restartAfterHours 4 no restart is flagged.
                long deltaHours = deltaTime / 1000 / 60 / 60;
                if (deltaHours >= config.restartAfterHours) {
                    restartRequired = true;
                }
            }

            Log.d(TAG, "onPause:" + paused + " Time:" + pausedTime + " nowTime:" + nowTime + " disableRestart:" + config.restartAfterHours + " deltaTime:" + deltaTime + "(" + ((deltaTime / 1000) / 60) / 60 + ")" + " Restart:" + restartRequired);
        }
    }

    public boolean needsRestart() {
        return restartRequired;
    }

    /**
     * Does nothing when the interstitial waterfall has not finished loading.
     */
    public void showInterstitial(String placement) {
        if (interstitialWaterfall.hasFinished()) {
            interstitialWaterfall.showAd(placement);
        }
    }

    /**
     * With a finished rewarded waterfall, it shows that ad. Otherwise, with supplement on and a
     * finished interstitial waterfall, it shows the interstitial and grants the reward at once:
     * the listener hears onRewarded and the matching partition gets onAdRewarded, without waiting
     * for the ad to close.
     */
    public void showRewardedVideo(String placement, WaterfallListener listener) {
        if (rewardedWaterfall.hasFinished()) {
            rewardedWaterfall.showAd(placement);
        } else {
            if (config.interstitialSupplement) {
                if (interstitialWaterfall.hasFinished()) {
                    // The best layer is read before showing and relies on a finished waterfall
                    // having one.
                    Layer.Info info = interstitialWaterfall.getBestInfo();

                    interstitialWaterfall.showAd(placement);

                    SAdjust.getInstance().trackVideoToImage();
                    if (listener != null) {
                        listener.onRewarded(placement, info.adapter, info.type, info.placementId);
                    }

                    interstitialWaterfall.getPartition(info.partitionIndex).onAdRewarded(info.layerIndex);
                }
            }
        }
    }

    /**
     * Same flow as showRewardedVideo, with the reward reported to a MixedListener.
     */
    public void showRewardedVideoMixed(String placement, MixedListener listener) {
        if (rewardedWaterfall.hasFinished()) {
            rewardedWaterfall.showAd(placement);
        } else {
            if (config.interstitialSupplement) {
                if (interstitialWaterfall.hasFinished()) {
                    Layer.Info info = interstitialWaterfall.getBestInfo();

                    interstitialWaterfall.showAd(placement);

                    SAdjust.getInstance().trackVideoToImage();
                    if (listener != null) {
                        listener.onRewarded(placement, info.adapter, info.type, info.placementId);
                    }

                    interstitialWaterfall.getPartition(info.partitionIndex).onAdRewarded(info.layerIndex);
                }
            }
        }
    }

    /**
     * Types other than the two named ones are ignored; the indexes must point at an existing
     * partition and layer of that waterfall.
     */
    public void onAdClosed(String networkName, String type, int partitionIndex, int layerIndex, boolean dismissed) {
        if (type.equals("REWARDED_VIDEO")) {
            rewardedWaterfall.getPartition(partitionIndex).onAdClosed(layerIndex, dismissed);
        } else if (type.equals("INTERSTITIAL")) {
            interstitialWaterfall.getPartition(partitionIndex).onAdClosed(layerIndex, dismissed);
        }
    }

    public void onAdRewarded(String networkName, String type, int partitionIndex, int layerIndex) {
        if (type.equals("REWARDED_VIDEO")) {
            rewardedWaterfall.getPartition(partitionIndex).onAdRewarded(layerIndex);
        } else if (type.equals("INTERSTITIAL")) {
            interstitialWaterfall.getPartition(partitionIndex).onAdRewarded(layerIndex);
        }
    }

    /**
     * Every request is tracked first. With supplement on, both waterfalls are refreshed, and
     * no-display is tracked only when neither has finished.
     */
    public void requestRewardedVideo(String placement) {
        SAdjust.getInstance().trackAdRequest("REWARDED_VIDEO", placement);

        if (!config.interstitialSupplement) {
            rewardedWaterfall.refreshPartitions();
            if (!rewardedWaterfall.hasFinished()) {
                SAdjust.getInstance().trackRequestNoDisplay("REWARDED_VIDEO");
            }
        } else {
            rewardedWaterfall.refreshPartitions();
            interstitialWaterfall.refreshPartitions();
            if (!rewardedWaterfall.hasFinished() && !interstitialWaterfall.hasFinished()) {
                SAdjust.getInstance().trackRequestNoDisplay("REWARDED_VIDEO");
            }
        }
    }

    public void init(Activity activity, String version) {
        // The callbacks compare against the stored activity by reference, so only pause and resume
        // of that activity reach setPaused.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                if (getActivity() == activity) {
                    Log.d(TAG, "onActivityResumed:" + activity);
                    setPaused(false);
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                if (getActivity() == activity) {
                    Log.d(TAG, "onActivityPaused:" + activity);
                    setPaused(true);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });

        this.activity = activity;
        this.version = version;

        // Runs after the activity is stored, because the waterfalls are built with it.
        loadWaterfalls();
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Tracks the request, refreshes the interstitial waterfall, and tracks no-display when it has
     * not finished.
     */
    public void requestInterstitial(String placement) {
        SAdjust.getInstance().trackAdRequest("INTERSTITIAL", placement);

        interstitialWaterfall.refreshPartitions();
        if (!interstitialWaterfall.hasFinished()) {
            SAdjust.getInstance().trackRequestNoDisplay("INTERSTITIAL");
        }
    }

    /**
     * Builds a JSON status for a type. For rewarded with supplement on and no rewarded layer, the
     * interstitial best layer is used and ad_type becomes "2".
     */
    public String getAdStatusJson(String type) {
        Layer.Info info = null;
        if (type.equals("REWARDED_VIDEO")) {
            info = rewardedWaterfall.getBestInfo();
        } else if (type.equals("INTERSTITIAL")) {
            info = interstitialWaterfall.getBestInfo();
        }

        if (config.interstitialSupplement && type.equals("REWARDED_VIDEO")) {
            if (info == null) {
                info = interstitialWaterfall.getBestInfo();
                if (info != null) {
                    type = "INTERSTITIAL";
                }
            }
        }

        JSONObject object = new JSONObject();
        try {
            boolean hasAd = false;
            String networkName = "null";
            String placementId = "null";
            String cpm = "0";
            if (info != null) {
                hasAd = true;
                networkName = info.adapter;
                placementId = info.placementId;
                cpm = info.cpm + "";
            }

            object.put("ready", hasAd);
            // Any type other than REWARDED_VIDEO, unknown ones included, is reported as "2".
            // Example: a ready rewarded layer gives ready true, ad_type "1", and its adapter,
            // placement and cpm as strings.
            object.put("ad_type", type.equals("REWARDED_VIDEO") ? "1" : "2");
            object.put("ad_network_id", networkName);
            object.put("ad_placement_id", placementId);
            object.put("ad_cpm", cpm);
        } catch (JSONException e) {
            // A JSONException yields null instead of a status string.
            return null;
        }
        return String.valueOf(object);
    }

    /**
     * Returns null for an unknown type.
     */
    public List<Partition> getPartitions(String type) {
        if (type.equals("REWARDED_VIDEO")) {
            return rewardedWaterfall.getPartitions();
        } else if (type.equals("INTERSTITIAL")) {
            return interstitialWaterfall.getPartitions();
        }
        return null;
    }

}
