/*
 * Holds process-wide static state for starting several ad network SDKs and for building
 * per-network ad controllers once they are up. init registers an activity lifecycle callback,
 * resets the local flags, then starts each network listed in an AdapterConfig through initAdapter.
 * Vungle, AppLovin and Tapjoy start asynchronously: each raises pendingCount, and its callback
 * lowers it, records the name in initializedAdapters and calls reportSuccess or reportFailure. The
 * BuilderListener gets onSuccess whenever the count is zero at one of those reports. createAdapter
 * later splits an "sdk:type" name and hands off to the matching factory, or to the test factory
 * when testEnabled is set. configureAdapters and setDebugConfig have to run before init, because
 * init and the per-network init methods read their flags and ids.
 */
package com.belralix.ads.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.adapter.admob.AdMobAdControllerFactory;
import com.belralix.ads.base.adapter.applovin.ApplovinAdControllerFactory;
import com.belralix.ads.base.adapter.facebook.FacebookAdControllerFactory;
import com.belralix.ads.base.adapter.ironsource.IronSourceAdControllerFactory;
import com.belralix.ads.base.adapter.tapjoy.TapjoyAdControllerFactory;
import com.belralix.ads.base.adapter.test.TestAdControllerFactory;
import com.belralix.ads.base.adapter.unity.UnityAdControllerFactory;
import com.belralix.ads.base.adapter.vungle.VungleAdControllerFactory;
import com.belralix.ads.base.listener.BuilderListener;
import com.belralix.ads.base.listener.ControllerListener;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AdapterBuilder {

    /**
     * When true, init starts no SDK and createAdapter sends every name to the test factory,
     * whatever its network part is.
     */
    public static boolean testEnabled;
    /**
     * Read inside each per-network init method, so a change takes effect only for SDKs started
     * after it.
     */
    public static boolean debugEnabled;
    /**
     * These three guards are set before the SDK call, so a repeated name in the same init run is
     * skipped; init resets them to false.
     */
    public static boolean adMobInitialized;
    public static boolean applovinInitialized;
    public static boolean ironSourceInitialized;

    /**
     * Keys are the same network strings used by initAdapter and createAdapter, and values are
     * always true, so only key presence matters; the map is null until the first init.
     */
    public static Map<String, Boolean> initializedAdapters;

    public static BuilderListener listener;

    // Number of adapters whose asynchronous initialization has not finished yet
    public static int pendingCount;

    /**
     * The lifecycle callbacks compare each event's activity with this instance and ignore all
     * others.
     */
    public static Activity activity;
    public static Context context;
    public static String appKey;
    public static String testDeviceId;
    public static String testAdvertisingId;
    public static String packageName;

    /**
     * Set to true by the first zero-count report and never set back to false here.
     */
    public static boolean completed = false;

    public static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public static boolean isCompleted() {
        return completed;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static Map getInitializedAdapters() {
        return initializedAdapters;
    }

    /**
     * Needs init to have run first, because before that the map is null and containsKey throws
     * NullPointerException.
     */
    public static boolean isAdapterInitialized(String adapterName) {
        return initializedAdapters.containsKey(adapterName);
    }

    /**
     * Postfix decrement returns the count as it was before lowering it; the callers here ignore
     * the returned value.
     */
    public static int decrementPendingCount() {
        return pendingCount--;
    }

    /**
     * The device id and user id are also stored as testDeviceId
     * and testAdvertisingId. Whichever of this and setDebugConfig() runs last decides those two
     * fields.
     */
    public static void configureAdapters(final boolean testEnabled, final String appId, final String appVersion,
                                         final String deviceId, final String userId, final String testServerUrl) {
        // testEnabled is read by init and createAdapter, so calling this after init does not stop
        // real SDKs that init has already started.
        AdapterBuilder.testEnabled = testEnabled;
        AdapterBuilder.testDeviceId = deviceId;
        AdapterBuilder.testAdvertisingId = userId;
        TestUtil.setBaseUrl(testServerUrl);
        SAdjust.getInstance().setTestConfig(testEnabled, appId, appVersion, deviceId, userId);
    }

    /**
     * onSuccess means every pending start has finished, not that every start succeeded. For
     * example, with only Tapjoy pending, its failure lowers the count from 1 to 0, so the listener
     * gets onFailure("TapJoy") and then onSuccess. With no listener set, nothing is reported and
     * completed stays false.
     */
    public static void reportFailure(String info) {
        Log.d("SPXBase AdapterBuilder", "onAdapterBuilderFailure:" + info + "/" + pendingCount);
        if (listener != null) {
            listener.onFailure(info);
            if (pendingCount == 0) {
                completed = true;
                listener.onSuccess();
            }
        }
    }

    /**
     * Called once at the end of init and again from each async success callback. For example, with
     * Vungle and Tapjoy pending the count is 2 at init's call, so nothing fires. Vungle's success
     * brings it to 1, still silent, and Tapjoy's success brings it to 0, which fires onSuccess.
     */
    public static void reportSuccess() {
        Log.d("SPXBase AdapterBuilder", "onAdapterBuilderSuccess:" + pendingCount);
        if ((listener != null) && (pendingCount == 0)) {
            Log.d("SPXBase AdapterBuilder", "onAdapterBuilderSuccess onSuccess");
            completed = true;
            listener.onSuccess();
        }
    }

    public static void setListener(BuilderListener listener) {
        AdapterBuilder.listener = listener;
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * debugEnabled set here has an effect only if this runs before init starts the SDKs.
     */
    public static void setDebugConfig(final boolean debugEnabled, final String testDeviceId, final String testAdvertisingId) {
        AdapterBuilder.debugEnabled = debugEnabled;
        AdapterBuilder.testDeviceId = testDeviceId;
        AdapterBuilder.testAdvertisingId = testAdvertisingId;
    }

    /**
     * Each call replaces the lifecycle callback of the last call and resets the flags and map.
     * AppLovin, AdMob and IronSource can then start again. Vungle, Facebook, Unity and Tapjoy check
     * the SDK's own state instead.
     */
    public static void init(Activity activity, Context context, AdapterConfig adapterConfig, String appKey) {
        // Removing the callback of the previous init keeps lifecycle events from being forwarded
        // twice after init is called again.
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Only the activity stored by init drives the Tapjoy and IronSource session calls.
                if (getActivity() == activity) {
                    Log.d("SPXBase AdapterBuilder", "onActivityStarted:" + activity);
                    // "TapJoy" enters the map only in onConnectSuccess, so Tapjoy gets start and
                    // stop calls only after a successful connect.
                    if (isAdapterInitialized("TapJoy")) {
                        Tapjoy.onActivityStart(activity);
                    }
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                if (getActivity() == activity) {
                    Log.d("SPXBase AdapterBuilder", "onActivityResumed:" + activity);
                    // "ironsource" is entered as soon as initIronSource calls the SDK, so resume
                    // and pause are forwarded from then on.
                    if (isAdapterInitialized("ironsource")) {
                        IronSource.onResume(activity);
                    }
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                if (getActivity() == activity) {
                    Log.d("SPXBase AdapterBuilder", "onActivityPaused:" + activity);
                    if (isAdapterInitialized("ironsource")) {
                        IronSource.onPause(activity);
                    }
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (getActivity() == activity) {
                    Log.d("SPXBase AdapterBuilder", "onActivityStopped:" + activity);
                    if (isAdapterInitialized("TapJoy")) {
                        Tapjoy.onActivityStop(activity);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });

        // The callbacks read getActivity() when events arrive, which happens after these fields
        // are set.
        AdapterBuilder.activity = activity;
        AdapterBuilder.context = context;
        AdapterBuilder.appKey = appKey;
        AdapterBuilder.packageName = activity.getPackageName();
        AdapterBuilder.applovinInitialized = false;
        AdapterBuilder.adMobInitialized = false;
        AdapterBuilder.ironSourceInitialized = false;
        // A fresh map drops the previous run's entries. Networks whose own SDK state says they are
        // already started are skipped by their init method, so they are not entered again.
        AdapterBuilder.initializedAdapters = new HashMap<>();

        // With Vungle, AppLovin or Tapjoy still starting, onSuccess waits for their callbacks;
        // otherwise it comes at once. Test mode reports success without touching any SDK.
        if (!testEnabled) {
            // getAdapters returns a HashMap, so the order in which SDKs start is unspecified. An
            // unknown name throws from initAdapter, which ends the loop before the remaining
            // entries and before reportSuccess.
            for (Map.Entry<String, String> e : adapterConfig.getAdapters().entrySet()) {
                initAdapter(e.getKey(), e.getValue());
            }
        }
        reportSuccess();
    }

    /**
     * Skipped entirely when Vungle is already initialized, in which case pendingCount is unchanged
     * and no callback arrives.
     */
    public static void initVungle(final String sdkKey) {
        if (!Vungle.isInitialized()) {
            // Raised before Vungle.init so that init's closing reportSuccess waits for one of the
            // callbacks below.
            pendingCount++;
            Vungle.init(sdkKey, context, new InitCallback() {
                @Override
                public void onSuccess() {
                    Log.d("SPXBase AdapterBuilder", "Vungle onSuccess");
                    decrementPendingCount();
                    getInitializedAdapters().put("Vungle", true);
                    notifySuccess();
                }

                @Override
                public void onError(VungleException exception) {
                    Log.d("SPXBase AdapterBuilder", "Vungle onError:" + exception.getMessage());
                    decrementPendingCount();
                    onAdapterFailure("Vungle");
                }

                // Only logs; it does not change pendingCount or the map.
                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                    Log.d("SPXBase AdapterBuilder", "Vungle onAutoCacheAdAvailable:" + placementId);
                }
            });
        }
    }

    /**
     * With debug on, the test device id is handed to AdMob before it starts.
     */
    public static void initAdMob() {
        if (!adMobInitialized) {
            if (debugEnabled) {
                MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList(testDeviceId)).build());
            }

            // The flag and the "AdWords" entry are set right after initialize is called, without
            // waiting, so AdMob never adds to pendingCount and createAdapter accepts it at once.
            adMobInitialized = true;
            MobileAds.initialize(context);
            initializedAdapters.put("AdWords", true);
        }
    }

    /**
     * Starts synchronously and is recorded at once, guarded by the SDK's own state rather than a
     * local flag.
     */
    public static void initFacebook() {
        if (!AudienceNetworkAds.isInitialized(context)) {
            // Test mode follows debugEnabled in both directions, so it is explicitly turned off
            // when debug is off.
            AdSettings.setTestMode(debugEnabled);
            if (debugEnabled) {
                AdSettings.turnOnSDKDebugger(context);
            }

            AudienceNetworkAds.initialize(context);
            initializedAdapters.put("facebook", true);
        }
    }

    /**
     * Raises pendingCount and sets the guard before initializeSdk. Only the initialization
     * callback lowers the count, because the listener has no failure method here.
     */
    public static void initAppLovin() {
        if (!applovinInitialized) {
            pendingCount++;
            applovinInitialized = true;

            // Applied before initializeSdk, so the test id and verbose logging are in place from
            // the start.
            if (debugEnabled) {
                AppLovinSdk.getInstance(context).getSettings().setTestDeviceAdvertisingIds(Arrays.asList(testAdvertisingId));
                AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(true);
            }

            AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    Log.d("SPXBase AdapterBuilder", "AppLovin onSdkInitialized:" + configuration.getConsentDialogState());
                    decrementPendingCount();
                    getInitializedAdapters().put("applovin", true);
                    notifySuccess();
                }
            });
        }
    }

    /**
     * Single path through which all three async success callbacks reach reportSuccess.
     */
    public static void notifySuccess() {
        reportSuccess();
    }

    /**
     * Starts IronSource in demand-only mode for rewarded video and interstitial only, and records
     * it without waiting for any callback.
     */
    public static void initIronSource(final String appKey) {
        if (!ironSourceInitialized) {
            ironSourceInitialized = true;
            IronSource.initISDemandOnly(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
            initializedAdapters.put("ironsource", true);
        }
    }

    public static void initUnityAds(final String appKey) {
        if (!UnityAds.isInitialized()) {

            UnityAds.setDebugMode(debugEnabled);
            // debugEnabled is passed both to setDebugMode and as the third argument of initialize.
            UnityAds.initialize(activity, appKey, debugEnabled);
            initializedAdapters.put("Unity_Ads", true);
        }
    }

    /**
     * Raises pendingCount only when Tapjoy is not yet connected; both connect callbacks lower it
     * again.
     */
    public static void initTapjoy(final String appKey) {
        if (!Tapjoy.isConnected()) {
            pendingCount++;
            Tapjoy.setDebugEnabled(debugEnabled);
            Hashtable<String, Object> connectFlags = new Hashtable<>();
            // The logging flag is added only in debug mode, so otherwise connect gets an empty
            // table.
            if (debugEnabled) {
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            }
            Tapjoy.connect(context,
                    appKey,
                    connectFlags, new TJConnectListener() {
                        @Override
                        public void onConnectSuccess() {
                            Log.d("SPXBase AdapterBuilder", "Tapjoy onConnectSuccess");

                            decrementPendingCount();
                            getInitializedAdapters().put("TapJoy", true);
                            notifySuccess();
                        }

                        @Override
                        public void onConnectFailure() {
                            Log.d("SPXBase AdapterBuilder", "Tapjoy onConnectFailure");
                            decrementPendingCount();
                            onAdapterFailure("TapJoy");
                        }
                    });
        }
    }

    /**
     * Both failure callbacks pass the network name, and it reaches the listener unchanged.
     */
    public static void onAdapterFailure(String info) {
        reportFailure(info);
    }

    /**
     * Names must match exactly, case included. The key is used only by TapJoy, ironsource,
     * Unity_Ads and Vungle; AppLovin, facebook and AdWords ignore it. Any other name throws
     * IllegalStateException.
     */
    public static void initAdapter(String adapterName, String sdkKey) {
        Log.d("SPXBase AdapterBuilder", "initAdapter adapter:" + adapterName + " / " + sdkKey);
        if (adapterName.equals("TapJoy")) {
            initTapjoy(sdkKey);
        } else if (adapterName.equals("applovin")) {
            initAppLovin();
        } else if (adapterName.equals("facebook")) {
            initFacebook();
        } else if (adapterName.equals("AdWords")) {
            initAdMob();
        } else if (adapterName.equals("ironsource")) {
            initIronSource(sdkKey);
        } else if (adapterName.equals("Unity_Ads")) {
            initUnityAds(sdkKey);
        } else if (adapterName.equals("Vungle")) {
            initVungle(sdkKey);
        } else {
            throw new IllegalStateException("AdapterBuilder initAdapter not matched by " + adapterName + " addAdapter");
        }
    }

    /**
     * Writes diagnostics only. In test mode it logs a banner and queries no SDK.
     */
    public static void checkAdapters() {
        if (testEnabled) {
            Log.i("SPXBase AdapterBuilder", "--------------- checkAdapter  --------------");
            Log.i("SPXBase AdapterBuilder", "--------------- TestEnabled  --------------");
            Log.i("SPXBase AdapterBuilder", "--------------- checkAdapter  --------------");
            return;
        }
        Log.i("SPXBase AdapterBuilder", "--------------- checkAdapter  --------------");
        Log.i("SPXBase AdapterBuilder", "checkAdapter Tapjoy:" + Tapjoy.isConnected());
        Log.i("SPXBase AdapterBuilder", "checkAdapter AppLovin:" + AppLovinSdk.getInstance(context).isEnabled());
        Log.i("SPXBase AdapterBuilder", "checkAdapter Facebook:" + AudienceNetworkAds.isInitialized(context));
        Log.i("SPXBase AdapterBuilder", "checkAdapter UnityAds:" + UnityAds.isInitialized());
        Log.i("SPXBase AdapterBuilder", "checkAdapter Vungle:" + Vungle.isInitialized());
        // AdMob status is read only when its application id is configured; only the entry keyed by
        // the MobileAds class is reported, and any exception is logged instead of thrown.
        if (BaseConfig.getConfigValue("com.google.android.gms.ads.APPLICATION_ID") != null) {
            try {
                Map<String, AdapterStatus> statusMap = MobileAds.getInitializationStatus().getAdapterStatusMap();
                for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                    AdapterStatus status = entry.getValue();
                    if (entry.getKey().equals("com.google.android.gms.ads.MobileAds")) {
                        Log.i("SPXBase AdapterBuilder", "checkAdapter AdMob:" + (status.getInitializationState() == AdapterStatus.State.READY));
                        break;
                    }
                }
            } catch (Exception e) {
                Log.i("SPXBase AdapterBuilder", "checkAdapter AdMob error:" + e.getMessage());
            }
        }
        Log.i("SPXBase AdapterBuilder", "checkAdapter IronSource:");
        // IronSource prints its own integration report, so only a header line is logged before it.
        IntegrationHelper.validateIntegration(activity);
        Log.i("SPXBase AdapterBuilder", "--------------- checkAdapter  --------------");
    }


    /**
     * Returns null when the named network's SDK is not started. TapJoy, applovin, facebook,
     * Unity_Ads and Vungle check the SDK's own state, while AdWords and ironsource check the local
     * flags. An unknown network throws IllegalStateException unless test mode is on.
     */
    public static AdapterController createAdapter(String adapterName, ControllerListener controllerListener) {
        AdapterController adapter = null;
        // For example, "TapJoy:video" gives adapterSdk "TapJoy" and adapterType "video"; in
        // "a:b:c" the third part is ignored.
        String[] adapterParts = adapterName.split(":");
        String adapterSdk = adapterParts[0];

        // A name with no colon has only one part, so this index throws
        // ArrayIndexOutOfBoundsException.
        String adapterType =  adapterParts[1];

        if (testEnabled) {
            Log.i("SPXBase AdapterBuilder", "TestEnabled createAdapter:" + adapterSdk + " type:" + adapterType);

            adapter = TestAdControllerFactory.create().createController(packageName, appKey, testDeviceId, testAdvertisingId, adapterName, adapterSdk, adapterType, activity, controllerListener);
        } else if (adapterSdk.equals("TapJoy")) {
            if (Tapjoy.isConnected() == false) {
                return null;
            }
            adapter = TapjoyAdControllerFactory.create().createController(adapterName, adapterType, activity, controllerListener);
        } else if (adapterSdk.equals("applovin")) {
            if (AppLovinSdk.getInstance(context).isEnabled() == false) {
                return null;
            }
            adapter = ApplovinAdControllerFactory.create().createController(adapterName, adapterType, activity, controllerListener);
        } else if (adapterSdk.equals("facebook")) {
            if (!AudienceNetworkAds.isInitialized(context)) {
                return null;
            }

            adapter = FacebookAdControllerFactory.create().createController(adapterName, adapterType, activity, controllerListener);
        } else if (adapterSdk.equals("AdWords")) {
            if (!adMobInitialized) {
                return null;
            }

            adapter = AdMobAdControllerFactory.create().createController(adapterName, adapterType, activity, controllerListener);
        } else if (adapterSdk.equals("ironsource")) {
            if (ironSourceInitialized == false) {
                return null;
            }
            adapter = IronSourceAdControllerFactory.create().createController(adapterName, adapterType, activity, controllerListener);

        } else if (adapterSdk.equals("Unity_Ads")) {

            if (UnityAds.isInitialized() == false) {
                return null;
            }
            adapter = UnityAdControllerFactory.createFactory().createController(adapterName, adapterType, activity, controllerListener);

        } else if (adapterSdk.equals("Vungle")) {

            if (Vungle.isInitialized() == false) {
                return null;
            }
            adapter = VungleAdControllerFactory.createFactory().createController(adapterName, adapterType, activity, controllerListener);
        } else {
            throw new IllegalStateException("AdapterBuilder createAdapter not matched by " + adapterSdk + " controller");
        }

        return adapter;
    }
}
