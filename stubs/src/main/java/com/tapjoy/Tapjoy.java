/* Stand-in for the Tapjoy SDK (com.tapjoy): a plain replacement so the library runs without the real SDK. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * connect succeeds later on the main thread, and isConnected turns true with that callback.
 * Placements come from getPlacement; see TJPlacement for how they load and show.
 */
public class Tapjoy {

    /** Lifecycle state, so a test can see onActivityStart/onActivityStop reach the SDK. */
    public static boolean started;

    private static boolean connected;
    private static boolean debugEnabled;
    private static Activity activity;
    private static final AtomicInteger tokenCounter = new AtomicInteger();

    /**
     * The key, context and flags are ignored and the connection always succeeds, while the real
     * SDK can report onConnectFailure.
     */
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> connectFlags,
                               final TJConnectListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnectSuccess();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setActivity(Activity activity) {
        Tapjoy.activity = activity;
    }

    public static void onActivityStart(Activity activity) {
        started = true;
    }

    public static void onActivityStop(Activity activity) {
        started = false;
    }

    /** Safe to call from any thread; each call gives a new non-empty token. */
    public static String getUserToken() {
        return "tapjoy-user-token-" + tokenCounter.incrementAndGet();
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // The balance is always 0 "coins" here, while the real SDK reports the user's
                // balance from its servers.
                listener.onGetCurrencyBalanceResponse("coins", 0);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
