/* Stand-in for the Vungle SDK (com.vungle.warren): a plain replacement so the library runs without the real SDK. */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

/**
 * init succeeds later on the main thread, and isInitialized turns true with that callback. A load
 * of a non-empty placement reports onAdLoad later; an empty one reports onError with code 1
 * (no ad served). Playing a loaded placement reports onAdStart, then onAdEnd as completed.
 */
public class Vungle {

    private static final int NO_SERVE = 1;
    private static final int AD_NOT_LOADED = 10;

    private static boolean initialized;
    private static final Set<String> loadedPlacements = new HashSet<>();

    /**
     * The app id is ignored and neither onError nor onAutoCacheAdAvailable is ever called, though
     * the real SDK can report both after init.
     */
    public static void init(String appId, Context context, final InitCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    callback.onError(placementId, new VungleException(NO_SERVE, "No advertisements are available"));
                    return;
                }
                loadedPlacements.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loadedPlacements.contains(placementId);
    }

    /**
     * The callers always pass null for the play settings, so they are taken as a plain Object.
     */
    public static void playAd(final String placementId, Object adConfig, final PlayAdCallback callback) {
        if (!loadedPlacements.remove(placementId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(placementId, new VungleException(AD_NOT_LOADED, "Ad is not loaded for the placement"));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdStart(placementId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdEnd(placementId, true, false);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
