/*
 * Process-wide facade over the ad adapters: getInstance lazily creates one instance, init loads
 * the config and prepares the adapter list, and the remaining methods forward to AdapterBuilder or
 * AdapterManager. Ad calls are gated on AdapterBuilder.isCompleted(), and until it is true each
 * returns a fixed fallback without touching any controller. init must come before
 * setAdapterOption, which uses adapterConfig, and before initAdapters, which does nothing without
 * an activity and an adapter config. Some fallbacks differ from the manager's own: before
 * completion getErrorMessage gives null and getStatus gives "null", where the manager gives "".
 */
package com.belralix.ads.base;

import android.app.Activity;
import android.util.Log;

import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ManagerListener;

public class SphinxAdsBase {

    // Instance
    public static SphinxAdsBase instance;
    // Config name
    public String configName;
    // Adapter options
    public AdapterConfig adapterConfig;
    // Activity
    public Activity activity;

    /**
     * The null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static SphinxAdsBase getInstance() {
        if (instance == null) {
            synchronized (SphinxAdsBase.class) {
                if (instance == null) {
                    instance = new SphinxAdsBase();
                }
            }
        }
        return instance;
    }

    /**
     * Calling init again reuses the existing adapter config and clears its list, so adapter
     * options must be added again after each init. The config is read through the application
     * context, not the activity itself.
     */
    public SphinxAdsBase init(Activity activity, String configName) {
        this.activity = activity;
        this.configName = configName;
        BaseConfig.loadConfig(activity.getApplicationContext(), configName);
        if (adapterConfig != null) {
            adapterConfig.clearAdapters();
        } else {
            adapterConfig = new AdapterConfig(this.activity);
        }
        SAdjust.getInstance().onActivityReady(this.activity);
        Log.d("sphinx ads", "sdk version:" + getSdkVersion());
        return this;
    }

    public String getSdkVersion() {
        // A fixed string, logged by init.
        return "1.2.4.a";
    }

    /**
     * Returns true before the builder completes, which matches the manager's answer for a slot
     * whose controller cannot be built.
     */
    public boolean isFailed(String network, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isCompleted()) {
            return true;
        }
        return AdapterManager.isFailed(network, adType, partitionIndex, layerIndex);
    }

    public boolean isLoading(String network, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isCompleted()) {
            return false;
        }
        return AdapterManager.isLoading(network, adType, partitionIndex, layerIndex);
    }

    public void show(String network, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isCompleted()) {
            return;
        }
        AdapterManager.show(network, adType, partitionIndex, layerIndex);
    }

    public void loadRtb(String network, String adType, String placementId, String payload) {
        if (!AdapterBuilder.isCompleted()) {
            return;
        }
        AdapterManager.loadRtb(network, adType, placementId, payload);
    }

    public void showRtb(String network, String adType, String placementId, String payload) {
        if (!AdapterBuilder.isCompleted()) {
            return;
        }
        AdapterManager.showRtb(network, adType, placementId, payload);
    }

    public void destroy() {
        if (!AdapterBuilder.isCompleted()) {
            return;
        }
        AdapterManager.destroyAll();
    }

    public String getErrorMessage(String network, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isCompleted()) {
            return null;
        }
        return AdapterManager.getErrorMessage(network, adType, partitionIndex, layerIndex);
    }

    public String getStatus(String network, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isCompleted()) {
            // Returns the literal text "null" before completion.
            return "null";
        }
        return AdapterManager.getStatus(network, adType, partitionIndex, layerIndex);
    }

    public boolean isDebugEnabled() {
        return AdapterBuilder.isDebugEnabled();
    }

    public boolean isReady(String network, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isCompleted()) {
            return false;
        }
        return AdapterManager.isReady(network, adType, partitionIndex, layerIndex);
    }

    public void setMediationName(String network, String adType, String mediationName) {
        if (!AdapterBuilder.isCompleted()) {
            return;
        }
        AdapterManager.setMediationName(network, adType, mediationName);
    }

    /**
     * This call is not gated, so it can run before initAdapters; it returns this so that setup
     * calls can be chained.
     */
    public SphinxAdsBase configureAdapters(boolean testEnabled, String appId, String appVersion,
                                           String deviceId, String userId, String testServerUrl) {
        AdapterBuilder.configureAdapters(testEnabled, appId, appVersion, deviceId, userId, testServerUrl);
        return this;
    }

    public SphinxAdsBase configureAdapter(boolean debugEnabled, String testDeviceId, String testAdvertisingId) {
        AdapterBuilder.setDebugConfig(debugEnabled, testDeviceId, testAdvertisingId);
        return this;
    }

    /**
     * Throws NullPointerException if init has not yet run, because adapterConfig is only created
     * there.
     */
    public SphinxAdsBase setAdapterOption(String name) {
        adapterConfig.addAdapter(name);
        return this;
    }

    /**
     * Passes the stored config name and activity to the builder; it silently does nothing if init
     * has not run.
     */
    public void initAdapters() {
        if (activity != null && adapterConfig != null) {
            AdapterBuilder.init(activity, activity.getApplicationContext(), adapterConfig, configName);
        }
    }

    public SphinxAdsBase setBuilderListener(BuilderListener listener) {
        AdapterBuilder.setListener(listener);
        return this;
    }

    /**
     * Only delegates to checkAdapters; nothing held by this object is cleared.
     */
    public void reset() {
        AdapterBuilder.checkAdapters();
    }

    public SphinxAdsBase setManagerListener(ManagerListener listener) {
        AdapterManager.setListener(listener);
        return this;
    }

    /**
     * Not gated on completion, so it can be queried while the adapters are still starting.
     */
    public boolean isAdapterAvailable(String name) {
        return AdapterBuilder.isAdapterInitialized(name);
    }

    public void loadWaterfall(String network, String adType, int partitionIndex, int layerIndex, String placementId) {
        if (!AdapterBuilder.isCompleted()) {
            return;
        }
        AdapterManager.loadWaterfall(network, adType, partitionIndex, layerIndex, placementId);
    }

    public boolean isRtbReady(String network, String adType, String placementId, String payload) {
        if (!AdapterBuilder.isCompleted()) {
            return false;
        }
        return AdapterManager.isRtbReady(network, adType, placementId, payload);
    }

    public String getErrorCode(String network, String adType, int partitionIndex, int layerIndex) {
        if (!AdapterBuilder.isCompleted()) {
            return "";
        }
        return AdapterManager.getErrorCode(network, adType, partitionIndex, layerIndex);
    }

    public void setAdapterVersion(String network, String adType, String adapterVersion) {
        if (!AdapterBuilder.isCompleted()) {
            return;
        }
        AdapterManager.setAdapterVersion(network, adType, adapterVersion);
    }

}
