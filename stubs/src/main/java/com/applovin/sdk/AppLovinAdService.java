/* Stand-in for the AppLovin SDK (com.applovin.sdk / com.applovin.adview): a plain replacement so the library runs without the real SDK. */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public class AppLovinAdService {
    // AppLovin's no-fill error code.
    private static final int NO_FILL = 204;

    private final String packageName;
    private final AtomicInteger bidTokenCount = new AtomicInteger();

    AppLovinAdService(String packageName) {
        this.packageName = packageName;
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        load(zoneId, listener);
    }

    public void loadNextAdForAdToken(String adToken, AppLovinAdLoadListener listener) {
        load(adToken, listener);
    }

    // Safe to call from any thread.
    public String getBidToken() {
        // Each call gives a new string made from the package name and a count starting at 1, while
        // AppLovin's token is opaque.
        return "applovin_" + packageName + "_" + bidTokenCount.incrementAndGet();
    }

    // A non-empty id gets an ad, an empty one fails with no fill; either way later on the main thread.
    private void load(final String id, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null || id.isEmpty()) {
                    listener.failedToReceiveAd(NO_FILL);
                } else {
                    listener.adReceived(new AppLovinAd());
                }
            }
        });
    }
}
