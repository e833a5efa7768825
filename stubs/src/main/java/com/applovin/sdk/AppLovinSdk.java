/* Stand-in for the AppLovin SDK (com.applovin.sdk / com.applovin.adview): a plain replacement so the library runs without the real SDK. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

public class AppLovinSdk {
    // One instance per application context, so a new Application (e.g. a new Robolectric test) starts uninitialized.
    private static final Map<Context, AppLovinSdk> instances = new WeakHashMap<>();

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService;
    private volatile boolean enabled;

    private AppLovinSdk(Context appContext) {
        // Only the package name is kept and no SDK key is read, while AppLovin needs one.
        this.adService = new AppLovinAdService(appContext.getPackageName());
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppLovinSdk sdk = instances.get(appContext);
        if (sdk == null) {
            sdk = new AppLovinSdk(appContext);
            instances.put(appContext, sdk);
        }
        return sdk;
    }

    /**
     * Always succeeds. The SDK becomes enabled, and the listener is called, later on the main thread.
     */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdk.enabled = true;
                if (listener != null) {
                    listener.onSdkInitialized(new AppLovinSdkConfiguration());
                }
            }
        });
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
