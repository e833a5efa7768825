/* Stand-in for the Unity Ads SDK (com.unity3d.ads): a plain replacement so the library runs without the real SDK. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Placements load on their own: the first state query for a placement starts its load. A
 * non-empty placement is WAITING, then READY later on the main thread with onUnityAdsReady; an
 * empty one is NO_FILL at once. Showing a READY placement reports onUnityAdsStart, then
 * onUnityAdsFinish with COMPLETED, and the placement is used up (the next query loads it again).
 */
public class UnityAds {

    public enum PlacementState {
        READY,
        NOT_AVAILABLE,
        WAITING,
        NO_FILL
    }

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    /** Passed through to listeners; this stand-in never reports an SDK error. */
    public enum UnityAdsError {
    }

    private static boolean initialized;
    private static boolean debugMode;
    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static final Map<String, PlacementState> placements = new HashMap<>();

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        // Starting always succeeds, and the caller gets no callback for it.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setDebugMode(boolean debugMode) {
        UnityAds.debugMode = debugMode;
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    /**
     * Any non-empty id fills here with no server asked, while the real SDK only knows the
     * placements set up for its game id.
     */
    public static PlacementState getPlacementState(final String placementId) {
        if (placementId == null) {
            return PlacementState.NOT_AVAILABLE;
        }
        PlacementState state = placements.get(placementId);
        if (state != null) {
            return state;
        }
        if (placementId.isEmpty()) {
            placements.put(placementId, PlacementState.NO_FILL);
            return PlacementState.NO_FILL;
        }
        placements.put(placementId, PlacementState.WAITING);
        post(new Runnable() {
            @Override
            public void run() {
                placements.put(placementId, PlacementState.READY);
                for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                    listener.onUnityAdsReady(placementId);
                }
            }
        });
        return PlacementState.WAITING;
    }

    public static boolean isReady(String placementId) {
        return getPlacementState(placementId) == PlacementState.READY;
    }

    public static void show(Activity activity, final String placementId) {
        if (placements.get(placementId) != PlacementState.READY) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                        listener.onUnityAdsFinish(placementId, FinishState.ERROR);
                    }
                }
            });
            return;
        }
        placements.remove(placementId);
        post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                    listener.onUnityAdsStart(placementId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                    listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
