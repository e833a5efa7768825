/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): a plain replacement so the library runs without the real SDK. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private static volatile boolean initialized;
    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    // Always succeeds; the SDK reports READY as soon as this returns.
    public static void initialize(Context context) {
        initialized = true;
    }

    // Kept for the requests that follow; this stand-in's ads don't tell test devices apart.
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        MobileAds.requestConfiguration = requestConfiguration;
    }

    public static InitializationStatus getInitializationStatus() {
        if (!initialized) {
            throw new IllegalStateException("MobileAds.initialize() must be called before getInitializationStatus()");
        }
        final Map<String, AdapterStatus> statusMap = Collections.<String, AdapterStatus>singletonMap(
                "com.google.android.gms.ads.MobileAds", new AdapterStatus() {
                    @Override
                    public State getInitializationState() {
                        return State.READY;
                    }
                });
        return new InitializationStatus() {
            @Override
            public Map<String, AdapterStatus> getAdapterStatusMap() {
                return statusMap;
            }
        };
    }
}
